package com.calvotro.clover_app.helpers

import android.app.Activity
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calvotro.clover_app.CSPopupWindow
import com.calvotro.clover_app.R

/**
 * The privacy prompt: a dimmed popup over the activity with links to the user agreement and the
 * privacy policy, and the buttons Disagree and Agree. It closes only through these buttons.
 */
object UserPrivacyDialogHelper {

    interface OnPrivacyClickListener {
        fun onPrivacyClick(v: View, activity: Activity)

        fun onUserAgentClick(v: View, activity: Activity)

        fun onCancelClick(v: View, activity: Activity)

        fun onConfirmClick(v: View, activity: Activity)
    }

    /**
     * Shows the prompt whether or not the user agreed before.
     */
    @JvmStatic
    fun forceShowPrivacyDialog(activity: Activity, anchor: View, listener: OnPrivacyClickListener) {
        val popupWindow = CSPopupWindow(activity)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.cs_dialog_user_privacy, null)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.contentView = contentView
        // Focusable so that the back key reaches the content, which keeps the prompt open.
        popupWindow.isFocusable = true
        contentView.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        contentView.findViewById<View>(R.id.text_privacy_user_agent).click {
            listener.onUserAgentClick(it, activity)
        }
        contentView.findViewById<View>(R.id.text_privacy_policy).click {
            listener.onPrivacyClick(it, activity)
        }
        contentView.findViewById<View>(R.id.button_privacy_cancel).click {
            popupWindow.dismiss()
            listener.onCancelClick(it, activity)
        }
        contentView.findViewById<View>(R.id.button_privacy_confirm).click {
            CSAppSharedPreferencesHelper.setConfirmPrivacy(activity, true)
            popupWindow.dismiss()
            listener.onConfirmClick(it, activity)
        }
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}
