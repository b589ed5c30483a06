/*
 * Decides whether a presentation item may be shown and keeps its history. Subclasses supply the
 * items and the way one is displayed. generatePresentationItem attaches to each item a lambda that
 * checks it can be shown, displays it, and returns whether it did. An item shows only if all its
 * pre-download images are available, no other presentation is showing, and its conditions hold
 * against the history stored under its presentationName. Showing records a present for the item
 * and each of its groups. Finishing clears the shared showing flag, queues the item's remove
 * groups as skipped, records dismissals, and after one second asks the manager to retry the last
 * trigger.
 */
package com.calvotro.clover_app.helpers.presentation

import android.app.Activity
import android.app.Application
import com.calvotro.clover_app.helpers.CSAppImageLoader
import com.calvotro.clover_app.models.presentaion.CSAdItemModel
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel

abstract class CSBasePresentationController(context: Application) {
    val context: Application = context
    val itemList = mutableListOf<CSPresentationItemModel>()

    fun init() {}

    protected abstract fun createItemList(currentAppStartInfo: CSAppStartInfoModel): List<CSPresentationItemModel>

    private fun dismissHistory(presentationName: String) {
        CSPresentationManager.getHistory(presentationName).onDismiss(context)
    }

    private fun presentHistory(presentationName: String, currentAppStartInfo: CSAppStartInfoModel) {
        CSPresentationManager.getHistory(presentationName).onPresent(context, currentAppStartInfo)
    }

    /**
     * The dismissal is recorded under the item's own name and under every group name it belongs
     * to, so group-level conditions see it too.
     */
    internal fun dismissItem(item: CSPresentationItemModel) {
        dismissHistory(item.presentationName)
        item.groups?.forEach { group ->
            dismissHistory(group)
        }
    }

    internal fun presentItem(item: CSPresentationItemModel, currentAppStartInfo: CSAppStartInfoModel) {
        presentHistory(item.presentationName, currentAppStartInfo)
        item.groups?.forEach { group ->
            presentHistory(group, currentAppStartInfo)
        }
    }

    fun generatePresentationItem(currentAppStartInfo: CSAppStartInfoModel): List<CSPresentationItemModel> {
        val newItemList = createItemList(currentAppStartInfo)
        newItemList.forEach { cItem ->
            cItem.showPresentation = showPresentation@{ activity, item ->
                var isPreDownloaded = true
                if (cItem is CSAdItemModel) {
                    val urls = cItem.pre_download_image_urls
                    if (urls != null) {
                        // There is no early exit, so every URL is requested even after one misses.
                        // A missing image loader instance also counts as not downloaded.
                        for (url in urls) {
                            val imgBitmap = CSAppImageLoader.getInstance()?.getImageFromCacheOrDownload(url)
                            if (imgBitmap == null) {
                                isPreDownloaded = false
                            }
                        }
                    }
                }
                val manager = CSPresentationManager
                // A presentation that is already showing blocks this one through the same flag
                // that missing images use.
                if (manager.isShowingPresentation) {
                    isPreDownloaded = false
                }
                // Every raw condition must hold, and an empty list passes. Without raw conditions,
                // the item's own check is used.
                var isCon = if (item.raw_conditions != null) {
                    item.raw_conditions!!.all { condition ->
                        condition.isConditionValid(manager.getHistory(item.presentationName))
                    }
                } else {
                    item.isConditionValid(manager.getHistory(item.presentationName))
                }
                isCon = isCon && isPreDownloaded
                if (isCon) {
                    // The flag is set before the subclass is called, so any subclass path that
                    // shows nothing must clear it itself, as the ad controller does.
                    manager.isShowingPresentation = true
                    showPresentation(
                        activity,
                        item,
                        {
                            manager.isShowingPresentation = false
                            item.remove_groups_in_queue?.forEach { group ->
                                manager.skippedGroups.add(group)
                            }
                            dismissItem(item)
                            // After one second, the manager retries the last trigger so that a
                            // queued item can show once this one is gone.
                            activity.window.decorView.postDelayed({
                                manager.tryToShowOnLastTrigger(activity)
                            }, 1000L)
                        },
                        {
                            presentItem(item, currentAppStartInfo)
                        }
                    )
                }
                // The lambda returns whether the item passed its checks and was handed to
                // showPresentation.
                isCon
            }
        }
        return newItemList
    }

    protected abstract fun showPresentation(
        activity: Activity,
        item: CSPresentationItemModel,
        onFinish: (() -> Unit)? = null,
        onShown: (() -> Unit)? = null,
    )
}
