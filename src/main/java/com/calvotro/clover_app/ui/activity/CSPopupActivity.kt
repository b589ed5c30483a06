/*
 * Shows a popup ad screen built from a hybrid model that the caller hands over through static
 * companion fields; only the link travels in the intent. start must run before the activity is
 * created, because onCreate reads hybridModel and adds nothing to the container when it is null.
 * When the model has close settings, onCreate applies tap-outside dismissal and may run a
 * countdown whose end either closes the screen or unlocks the close control. Closing through
 * finish stops the timer and fires the stored dismiss callback.
 */
package com.calvotro.clover_app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calvotro.clover_app.R
import com.calvotro.clover_app.models.presentaion.CSAdBaseHybridModel

class CSPopupActivity : AppCompatActivity() {
    var timer: CountDownTimer? = null
    /**
     * Calls onDismiss whenever finish runs, including from the hybrid view's close callback and
     * from the countdown.
     */
    override fun finish() {
        timer?.cancel()
        onDismiss?.invoke()
        super.finish()
    }

    // A recreated popup starts its own timer, so this one must not outlive the old activity.
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    var link: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cspopup)
        if(intent !=null){
         link =   intent.getStringExtra("PARAM_LINK")
        }

        hybridModel?.let { it ->
            var hybridView = CSAdBaseHybridModel.generateHybridView(
                it,
                link
            ) {
                finish()
            }
            findViewById<FrameLayout>(R.id.container).addView(hybridView)
            it.close?.let {


                setFinishOnTouchOutside(it.close_with_bg)
                // A countdown of 0 or 1 starts no timer, so the close view keeps its default
                // enabled state.
                if (it.countdown > 1) {
                    var viewClose = hybridView.findViewById<ViewGroup>(R.id.view_close)
                    var textCountDown = hybridView.findViewById<TextView>(R.id.text_countdown)
                    // Actions 1 and 2 lock the close view until the timer ends, while action 0
                    // leaves it usable the whole time.
                    if (it.countdown_action == 1 || it.countdown_action == 2) {
                        viewClose.isEnabled = false
                    }
                    val countDownTimer = object :
                        CountDownTimer(it.countdown * 1000L, 999) {
                        override fun onTick(p0: Long) {
                            Log.d("CountDownTimer", "onTick: $p0")
                            // Rounds the remaining time up for display, so 4200 ms left gives 4 +
                            // 1 = 5.
                            var time = (p0 / 1000) + 1
                            textCountDown.text = time.toString()
                        }

                        override fun onFinish() {
                            Log.d("CountDownTimer", "onFinish")
                            // Actions 0 and 1 both close the popup, action 2 keeps it open with
                            // close re-enabled and the counter hidden, and any other value does
                            // nothing.
                            when (it.countdown_action) {
                                0 -> {
                                    finish()
                                }
                                1 -> {
                                    finish()
                                }
                                2 -> {
                                    viewClose.isEnabled = true
                                    textCountDown.visibility = View.GONE
                                }
                            }
                        }
                    }
                    // Kept so that finish and onDestroy can cancel it.
                    timer = countDownTimer.start()

                }

            }

        }

    }
    companion object {
         var hybridModel: CSAdBaseHybridModel? = null
        var  onDismiss: (()->Unit)? = null
        @JvmStatic
        fun start(
            context: Context,
            hybridView: CSAdBaseHybridModel,
            link: String?,
            onDismiss: (()->Unit)?
        ) {
             // These are static, so each call replaces whatever an earlier popup set.
             this.onDismiss = onDismiss
             this.hybridModel = hybridView
            val extras = Bundle()
            extras.putString("PARAM_LINK", link)
            val intent = Intent(context, CSPopupActivity::class.java)
            // A context that is not an activity needs a new task to start one.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtras(extras)
            context.startActivity(intent)
        }
    }


}
