/*
 * Draws the gesture-pattern lock screen for one of five numeric states passed in through
 * newInstance: unlock (0), draw a new map (1), draw the old pattern (2 and 3), and draw again (4).
 * onCreate reads the state and an optional storage key from the arguments, and setUpController
 * turns that key into a controller. onStateInit sets the title, hint and bottom buttons for the
 * state, and each drawn pattern goes to onPasswordInputFinished. Outcomes arrive in
 * onVerifySucceed and onVerifyFailed, which reset the hint, clear or mark the drawing, and show
 * toasts when they are enabled.
 */
package com.calvotro.clover_app.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.calvotro.clover_app.R
import com.calvotro.clover_app.databinding.CsFragmentLock2Binding
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper
import com.calvotro.clover_app.helpers.click
import com.calvotro.clover_app.views.CSLocusPassWordView2

class CSGestureLockFragment: CSBaseLockFragment(){

    lateinit var binding: CsFragmentLock2Binding

    lateinit var lockTitle: TextView

    lateinit var lockView: CSLocusPassWordView2

    private var currentKey:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, mState keeps its current value and currentKey stays null.
        if (arguments != null) {
            mState = requireArguments().getInt("state")
            currentKey = requireArguments().getString("current_key")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // lockTitle and lockView must be taken from the binding before initView, which registers
        // listeners on lockView.
        binding = CsFragmentLock2Binding.inflate(inflater)
        lockTitle=binding.lockTitle
        lockView=binding.lockView
        initView()
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    private fun initView(){
        lockView.setOnDrawCompleteListener {
            gesturePassword->
            onPasswordInputFinished(gesturePassword)
        }

        lockView.setOnTouchListener{ v, event ->
            binding.layoutContainer.requestDisallowInterceptTouchEvent(event.action!=MotionEvent.ACTION_UP)
            false
        }
    }

    private fun updateBottomButtons(showCancel: Boolean, showForgot: Boolean) {
        val cancelText = getString(R.string.cancel)
        val forgotText = getString(R.string.cs_forgot_password)

        // These local helpers let each branch bind the same click action to whichever TextView
        // shows that label.
        fun TextView.bindCancelButton() {
            click {
                activity?.finish()
            }
        }

        fun TextView.bindForgotButton() {
            click {
                mListener?.onForgotPassword()
            }
        }

        binding.textBottomButton.visibility = View.VISIBLE
        binding.textBottomHint.visibility = View.VISIBLE

        // When only one button is wanted, it always goes on textBottomButton and the hint is made
        // INVISIBLE, keeping its space. For example, showCancel=true and showForgot=false give a
        // Cancel button and a hidden hint. With neither flag set, the button becomes GONE.
        when {
            showCancel && showForgot -> {
                binding.textBottomButton.text = cancelText
                binding.textBottomHint.text = forgotText
                binding.textBottomButton.bindCancelButton()
                binding.textBottomHint.bindForgotButton()
            }
            showCancel -> {
                binding.textBottomButton.text = cancelText
                binding.textBottomHint.visibility = View.INVISIBLE
                binding.textBottomButton.bindCancelButton()
            }
            showForgot -> {
                binding.textBottomButton.text = forgotText
                binding.textBottomHint.visibility = View.INVISIBLE
                binding.textBottomButton.bindForgotButton()
            }
            else -> {
                binding.textBottomButton.visibility = View.GONE
                binding.textBottomHint.visibility = View.INVISIBLE
            }
        }
    }


    override fun onStateInit(state: Int) {
        val gestureHint = loadCustomHint?.invoke()
        binding.textHint.text = gestureHint ?: " "
        binding.imageIcon.visibility = View.GONE
        // Branches on mState from the arguments, not on the state parameter; a value outside 0 to
        // 4 leaves the title and buttons unchanged.
        when (mState) {
            0 -> {
                val gestureIconDrawable = loadCustomImage?.invoke()
                if (gestureIconDrawable != null) {
                    binding.imageIcon.visibility = View.VISIBLE
                    binding.imageIcon.setImageDrawable(gestureIconDrawable)
                }
                // 首次进入锁屏：显示标题，按钮按需求显示
                lockTitle.text = loadCustomTitle?.invoke() ?: getString(R.string.lock_draw_to_unlock)
                updateBottomButtons(
                    showCancel = false,
                    showForgot = isEnableForgotPassword   // 受开关控制
                )
            }
            1 -> {
                lockTitle.text = getString(R.string.lock_draw_map)
                updateBottomButtons(showCancel = true, showForgot = false)
            }
            2 -> {
                lockTitle.text = getString(R.string.lock_draw_old)
                updateBottomButtons(showCancel = true, showForgot = isEnableForgotPassword)
            }
            // Same title and buttons as state 2; the two states differ only in the toast shown on
            // success.
            3 -> {
                lockTitle.text = getString(R.string.lock_draw_old)
                updateBottomButtons(showCancel = true, showForgot = isEnableForgotPassword)
            }
            4 -> {
                lockTitle.text = getString(R.string.lock_draw_again)
                updateBottomButtons(showCancel = true, showForgot = false)
            }
        }
    }

    override fun onVerifySucceed(state: Int) {
        lockView.clearPassword(0)
        val gestureHint = loadCustomHint?.invoke()
        binding.textHint.text = gestureHint ?: " "
        // State 1 has no branch, so a success there only clears the drawing and resets the hint.
        when (mState) {
            0 -> {
                // 验证已有图案成功
                if (isEnableToast) {
                    Toast.makeText(
                        requireActivity().applicationContext,
                        getString(R.string.lock_confirm_ok),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            3 -> {
                if (isEnableToast) {
                    Toast.makeText(
                        requireActivity().applicationContext,
                        getString(R.string.lock_delete_ok),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            2 -> {
                // 旧图案验证成功，准备输入新图案
                if (isEnableToast) {
                    Toast.makeText(
                        requireActivity().applicationContext,
                        getString(R.string.lock_confirm_ok),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // After state 2 succeeds, the title switches to asking for the new pattern.
                lockTitle.text = getString(R.string.lock_draw_new)
            }

            4 -> {
                // 新图案设置成功
                CSAppSharedPreferencesHelper.setUseFinger(context,true)
                if (isEnableToast) {
                    Toast.makeText(
                        requireActivity().applicationContext,
                        getString(R.string.lock_set_ok),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onVerifyFailed(state: Int) {
        // A non-null hint from the controller for this state takes priority; otherwise state 1
        // gets the set-failed text and every other state gets the confirm-failed text.
        val errorHint = passwordVerifyControllerInner.getCustomErrorHint(state)
        val errorText = errorHint ?: if (state == 1) {
            getString(R.string.lock_set_failed)
        } else {
            getString(R.string.lock_confirm_failed)
        }
        binding.textHint.text = errorText
        lockView.markError()
        lockView.clearPassword()
    }

    companion object{
        /**
         * 生成实例
         */
        fun newInstance(state: Int,currentKey:String?): CSGestureLockFragment {
            // The keys "state" and "current_key" must match those read in onCreate and
            // setUpController; a null currentKey makes the controller fall back to its default
            // key.
            return CSGestureLockFragment().also {
                it.arguments = Bundle().apply {
                    putInt("state",state)
                    putString("current_key",currentKey)
                }
            }
        }
    }

    /**
     * Each fragment creates its own controller, for the key it was given (the default key when
     * none).
     */
    override fun setUpController(): CSPasswordVerifyController {
        // read here: the base calls this from onCreate before currentKey is read
        return CSDefaultGesturePasswordVerifyController(requireContext()).apply {
            customKey = arguments?.getString("current_key")
        }
    }
}
