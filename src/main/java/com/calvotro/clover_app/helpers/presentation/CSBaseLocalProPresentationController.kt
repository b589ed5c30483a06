/*
 * Defines a single presentation item, localPro, and shows it as a top banner through
 * showBannerPopup when the presentation manager picks it. Subclasses supply the banner view and
 * the id of its close view. The companion keeps the banner on screen and the manager's completion
 * in shared static state. This lets the banner be removed from outside the activity, as on
 * sign-in, or when an AppCompatActivity is destroyed. Each removal path nulls currentContentView,
 * so the other paths find nothing left to do.
 */
package com.calvotro.clover_app.helpers.presentation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.calvotro.clover_app.helpers.DIRECTION
import com.calvotro.clover_app.helpers.dismissPopup
import com.calvotro.clover_app.helpers.showBannerPopup
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationConditionsModel
import com.calvotro.clover_app.models.presentaion.CSPresentationHistoryModel
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel

abstract class CSBaseLocalProPresentationController(context: Application) :
    CSBasePresentationController(context) {

    companion object {
        /**
         * Acts only while a banner is showing: it removes the banner without animation and then
         * reports completion to the manager.
         */
        private fun dismissCurrentContentView(context: Context) {
            currentContentView?.also {
                context.dismissPopup(it)
                currentContentView = null
                currentCompletion?.invoke()
            }
        }

        /**
         * Shared by all instances; it holds the banner while it is on screen and is null
         * otherwise.
         */
        var currentContentView: View? = null

        // The manager's completion for the banner on screen.
        private var currentCompletion: (() -> Unit)? = null

        fun clearHistory(context: Context) {
            CSPresentationHistoryModel.deleteModelByName(context, "localPro")
        }

        /**
         * Deletes the stored localPro history and removes any banner currently on screen.
         */
        fun onUserSigned(context: Context) {
            clearHistory(context)
            dismissCurrentContentView(context)
        }

        fun tryToTriggerLocalProPresentation(activity: Activity) {
            CSPresentationManager
                .tryToShowOnCustomTrigger(activity, "TRIGGER_TYPE_LOCAL_PRO")
        }

    }

    /**
     * Fires on app launch or on the custom trigger, with priority 10000. Its one condition set
     * holds from_install_max_show_times 2 and requires local_pro among the global variables.
     */
    private val presentationItem = CSPresentationItemModel("localPro").also {
        it.triggers = arrayListOf("app_launch", "TRIGGER_TYPE_LOCAL_PRO")
        it.priority = 10000
        val conditionsModel = CSPresentationConditionsModel()
        conditionsModel.from_install_max_show_times = 2
        conditionsModel.contains_in_global_variables = arrayListOf("local_pro")
        it.raw_conditions = arrayListOf(conditionsModel)
    }

    override fun createItemList(currentAppStartInfo: CSAppStartInfoModel): List<CSPresentationItemModel> {
        return arrayListOf(presentationItem)
    }

    override fun showPresentation(
        activity: Activity,
        item: CSPresentationItemModel,
        completion: (() -> Unit)?,
        showCompletion: (() -> Unit)?
    ) {
        // showCompletion runs before the banner is added. completion runs after the close
        // animation ends, or when the banner is removed on sign-in or activity destroy.
        showCompletion?.invoke()
        currentCompletion = completion
        // Placed at the top with y 0 and no timer duration, so this banner closes only through its
        // close view, on sign-in or on activity destroy.
        currentContentView = showBannerPopup(activity.window, generateContentView(), getCloseViewId(),
            DIRECTION.TOP, 0, function = {
                completion?.invoke()
                currentContentView = null
            })

        (activity as? AppCompatActivity)?.also {
            // This removes the banner when the activity is destroyed without a close. Only
            // AppCompatActivity gets this observer.
            it.lifecycle?.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {

                    // After a normal close, the callback has already nulled currentContentView, so
                    // this does nothing and completion is not called twice.
                    currentContentView?.also {
                        activity.dismissPopup(it)
                        currentContentView = null
                        completion?.invoke()
                    }

                }
            })
        }
    }

    abstract fun generateContentView(): View
    abstract fun getCloseViewId(): Int

}
