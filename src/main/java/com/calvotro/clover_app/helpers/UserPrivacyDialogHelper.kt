package com.calvotro.clover_app.helpers

import android.app.Activity
import android.view.Gravity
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
        // The popup's own decor dismisses it on the back key: only the two buttons close it.
        val popupWindow = object : CSPopupWindow(activity) {
            override fun dismiss() {}
            fun close() = super.dismiss()
        }
        val contentView = LayoutInflater.from(activity).inflate(R.layout.cs_dialog_user_privacy, null)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.contentView = contentView
        // Focusable so that the back key goes to the prompt, not to the activity below.
        popupWindow.isFocusable = true
        contentView.findViewById<View>(R.id.text_privacy_user_agent).click {
            listener.onUserAgentClick(it, activity)
        }
        contentView.findViewById<View>(R.id.text_privacy_policy).click {
            listener.onPrivacyClick(it, activity)
        }
        contentView.findViewById<View>(R.id.button_privacy_cancel).click {
            popupWindow.close()
            listener.onCancelClick(it, activity)
        }
        contentView.findViewById<View>(R.id.button_privacy_confirm).click {
            CSAppSharedPreferencesHelper.setConfirmPrivacy(activity, true)
            popupWindow.close()
            listener.onConfirmClick(it, activity)
        }
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}
