/*
 * Offers a built-in privacy consent item and shows it with UserPrivacyDialogHelper over the
 * activity's decor view, passing each button click to the subclass's abstract hooks. Only a
 * confirm runs the queue callbacks, so dismissCallback fires only once the user agrees.
 */
package com.calvotro.clover_app.helpers.presentation

import android.app.Activity
import android.app.Application
import android.view.View
import com.calvotro.clover_app.helpers.UserPrivacyDialogHelper
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationConditionsModel
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel

/***
 * 抽象的自定义隐私对话框
 */
abstract class CSUserPrivacyPresentationController(context: Application) :
    CSBasePresentationController(context) {
    private val userPrivacyItem: CSPresentationItemModel = CSPresentationItemModel("user.privacy").apply {
        groups = arrayListOf("walkthrough")
        remove_groups_in_queue = arrayListOf("ad")
        triggers = arrayListOf("app_launch")
        // Highest of the built-in priorities, so on app_launch this item is tried before the user
        // guide (9999).
        priority = 10000
        raw_conditions = arrayListOf(CSPresentationConditionsModel().apply {
            from_install_max_show_times = 1
            // isConditionValid matches this against Locale.getDefault().language, so a device set
            // to en-US skips the item; the show limit of 1 fails once times_from_install reaches
            // 1.
            locales = arrayListOf("zh")
        })
    }

    override fun createItemList(currentAppStartInfo: CSAppStartInfoModel): List<CSPresentationItemModel> {
        return arrayListOf(userPrivacyItem)
    }


    override fun showPresentation(
        activity: Activity,
        item: CSPresentationItemModel,
        dismissCallback: (() -> Unit)?,
        confirmCallback: (() -> Unit)?
    ) {
        UserPrivacyDialogHelper.forceShowPrivacyDialog(
            activity,
            activity.window.decorView,
            object : UserPrivacyDialogHelper.OnPrivacyClickListener {
                override fun onPrivacyClick(v: View, activity: Activity) {
                    openPrivacy(v, activity)
                }

                override fun onUserAgentClick(v: View, activity: Activity) {
                    openUserAgent(v, activity)
                }

                // Cancel reaches only the subclass hook; neither callback runs.
                override fun onCancelClick(v: View, activity: Activity) {
                    onCancel(v, activity)
                }

                override fun onConfirmClick(v: View, activity: Activity) {
                    // Both callbacks have run before the subclass's onConfirm does its own
                    // handling.
                    confirmCallback?.invoke()
                    dismissCallback?.invoke()
                    onConfirm(v, activity)
                }

            }
        )
    }

    abstract fun openPrivacy(view: View, activity: Activity)

    abstract fun openUserAgent(view: View, activity: Activity)

    /**
     * 拒绝回调
     */
    abstract fun onCancel(view: View, activity: Activity)

    /**
     * 同意隐私条款回调
     */
    abstract fun onConfirm(view: View, activity: Activity)

    companion object
}
