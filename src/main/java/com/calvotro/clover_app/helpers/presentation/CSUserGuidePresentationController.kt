/*
 * Supplies one built-in user guide item and shows it through the activity that subclasses open in
 * showUserGuideActivity. Which item is due is decided by the base controller and
 * CSPresentationManager.
 */
package com.calvotro.clover_app.helpers.presentation

import android.app.Activity
import android.app.Application
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel
import com.calvotro.clover_app.models.presentaion.CSPresentationConditionsModel

abstract class CSUserGuidePresentationController(context: Application) :
    CSBasePresentationController(context) {
    private val userGuideItem: CSPresentationItemModel = CSPresentationItemModel("user.guide").apply {
        groups = arrayListOf("walkthrough")
        remove_groups_in_queue = arrayListOf("ad")
        triggers = arrayListOf("app_launch")
        // Just below the privacy item's 10000, so on app_launch the queue, sorted by descending
        // priority, tries privacy first and the guide next.
        priority = 9999
        raw_conditions = arrayListOf(
            CSPresentationConditionsModel().apply {
                from_install_max_show_times = 1
            }
        )
    }

    override fun createItemList(currentAppStartInfo: CSAppStartInfoModel): List<CSPresentationItemModel> {
        return arrayListOf(userGuideItem)
    }

    abstract fun showUserGuideActivity(callback: (() -> Unit)?)
    override fun showPresentation(
        activity: Activity,
        item: CSPresentationItemModel,
        callback: (() -> Unit)?,
        dismissCallback: (() -> Unit)?
    ) {
        showUserGuideActivity(callback)
        // Runs right after the guide is started, not when the guide closes.
        dismissCallback?.invoke()
    }

    companion object
}
