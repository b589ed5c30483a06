/*
 * Supplies one fixed presentation item that asks for notification permission. The item is tied to
 * the app_launch trigger and the walkthrough group, and is limited to one showing since install.
 * Showing it starts the permission request and then fires both callbacks at once.
 */
package com.calvotro.clover_app.helpers.presentation

import android.app.Activity
import android.app.Application
import com.calvotro.clover_app.helpers.notificationPermission
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationConditionsModel
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel

class CSNotificationPresentationController(context: Application) : CSBaseNotInViewPresentationController(context) {

    private val notificationItem: CSPresentationItemModel

    init {
        // Built once per controller instance, so every call to createItemList returns this same
        // object.
        notificationItem = CSPresentationItemModel("permission.notification")
        notificationItem.apply {
            groups = arrayListOf("walkthrough")
            // Listing "ad" here marks ad items for removal from the queue when this item is
            // queued.
            remove_groups_in_queue = arrayListOf("ad")
            triggers = arrayListOf("app_launch")
            priority = 9998
            raw_conditions = listOf(CSPresentationConditionsModel().apply {
                // Allows at most one showing counted from install.
                from_install_max_show_times = 1
            })
        }
    }

    override fun createItemList(currentAppStartInfo: CSAppStartInfoModel): List<CSPresentationItemModel> {
        // The app start info is ignored, so the list is the same on every launch.
        return arrayListOf(notificationItem)
    }

    override fun showPresentation(
        activity: Activity,
        item: CSPresentationItemModel,
        successCallback: (() -> Unit)?,
        failureCallback: (() -> Unit)?
    ) {
        // Both callbacks below run right after the request is made, failure first, without waiting
        // for the user's answer.
        activity.notificationPermission(null)
        failureCallback?.invoke()
        successCallback?.invoke()
    }

    companion object
}
