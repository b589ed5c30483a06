/*
 * Turns a JSON ad config into presentation items and shows each one as a popup centered over the
 * activity. At construction it reads the "banner_popups" string from the cached honored JSON and
 * parses it as a list. loadConfig and loadConfigList both clear the shared itemList before filling
 * it, so only the most recent load is kept. createItemList hands that list to the base class,
 * which checks each item's conditions before calling showPresentation here. When the popup is
 * dismissed, the finish callback runs and then CSPresentationManager.finishAllAnimator is called.
 */
package com.calvotro.clover_app.helpers.presentation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvotro.clover_app.CSPopupWindow
import com.calvotro.clover_app.R
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper
import com.calvotro.clover_app.models.presentaion.CSAdBaseHybridModel
import com.calvotro.clover_app.models.presentaion.CSAdItemModel
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class CSAdPresentationController(context: Application) : CSBasePresentationController(context) {
    init {
        // This runs after the base constructor, so context and itemList are already set when the
        // cached config is parsed.
        reloadCachedConfig()
    }

    private fun showPopupByWindow(
        activity: Activity,
        cConfig: CSAdBaseHybridModel,
        deeplink: String?,
        onFinish: (() -> Unit)?
    ) {
        val popupWindow = CSPopupWindow(activity)
        val v = CSAdBaseHybridModel.generateHybridView(cConfig, deeplink) {
            popupWindow.dismiss()
        }
        popupWindow.width = v.layoutParams.width
        popupWindow.height = v.layoutParams.height
        popupWindow.contentView = v
        popupWindow.setOnDismissListener {
            onFinish?.invoke()
        }
        val close = cConfig.close
        if (close != null) {
            // close_with_bg drives both flags together, so a popup is either focusable and
            // outside-touchable or neither.
            if (close.close_with_bg) {
                popupWindow.isFocusable = true
                popupWindow.isOutsideTouchable = true
            } else {
                popupWindow.isFocusable = false
                popupWindow.isOutsideTouchable = false
            }
            // A countdown of 0 or 1 starts no timer, and the close view stays as inflated.
            if (close.countdown > 1) {
                val closeVG = v.findViewById<ViewGroup>(R.id.view_close)
                val countDownTV = v.findViewById<TextView>(R.id.text_countdown)
                // For actions 1 and 2 the close view is disabled until the timer ends; action 0
                // leaves it usable during the countdown.
                if (close.countdown_action == 1 || close.countdown_action == 2) {
                    closeVG.isEnabled = false
                }
                object : CountDownTimer(close.countdown * 1000L, 1000L) {
                    override fun onFinish() {
                        // Actions 0 and 1 close the popup when time runs out, and action 2
                        // re-enables the close view and hides the counter. Any other value does
                        // nothing when the timer ends.
                        when (close.countdown_action) {
                            0 -> popupWindow.dismiss()
                            1 -> popupWindow.dismiss()
                            2 -> {
                                closeVG.isEnabled = true
                                countDownTV.visibility = View.GONE
                            }
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // Shows the seconds left, rounded up. With a countdown of 5, 4999 ms left
                        // shows 5 and 1 ms left shows 1.
                        countDownTV.text = (millisUntilFinished / 1000 + 1).toString()
                    }
                }.start()
            }
        }
        popupWindow.showAtLocation(
            activity.window.decorView,
            Gravity.CENTER,
            0,
            0
        )
    }

    /**
     * The start info is ignored. The same list object that the load methods clear and refill is
     * returned.
     */
    override fun createItemList(currentAppStartInfo: CSAppStartInfoModel): List<CSPresentationItemModel> {
        return itemList
    }

    override fun showPresentation(
        activity: Activity,
        item: CSPresentationItemModel,
        onFinish: (() -> Unit)?,
        onShown: (() -> Unit)?
    ) {
        // Items without a hybrid config are not shown, and neither callback is called; the showing
        // flag the base set for them is cleared.
        if (item.hybrid != null) {
            // A link is passed only when the item is a CSAdItemModel; other items get null.
            showPopupByWindow(
                activity,
                item.hybrid!!,
                (item as? CSAdItemModel)?.link,
            ) {
                onFinish?.invoke()
                CSPresentationManager.finishAllAnimator()
            }
            // Called right after the popup is shown, not when it closes; the base uses it to
            // record presentation history.
            onShown?.invoke()
        } else {
            CSPresentationManager.isShowingPresentation = false
        }
    }

    fun loadConfig(configString: String) {
        // Clearing first means a failed or null parse leaves no items at all, instead of keeping
        // the previous ones.
        itemList.clear()
        val gson = CSPresentationManager.gson
        val result: CSAdItemModel? = try {
            gson.fromJson(configString, object : TypeToken<CSAdItemModel>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
        if (result != null) {
            // ad_key becomes the name that the base uses to look up and record this item's
            // history.
            result.presentationName = result.ad_key
            if (result.triggers == null) {
                // Items that give no triggers default to app launch and app foreground.
                result.triggers = listOf("app_launch", "app_foreground")
            }
            itemList.add(result)
        }
    }

    fun loadConfigList(configString: String) {
        itemList.clear()
        val gson = CSPresentationManager.gson
        val result: List<CSAdItemModel>? = try {
            gson.fromJson(configString, object : TypeToken<List<CSAdItemModel>>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
        // A JSON null or an empty array adds nothing, leaving the list empty.
        if (result != null && result.isNotEmpty()) {
            result.forEach {
                it.presentationName = it.ad_key
                if (it.triggers == null) {
                    it.triggers = listOf("app_launch", "app_foreground")
                }
                itemList.add(it)
            }
        }
    }

    fun reloadCachedConfig() {
        val configString = getCachedConfig(context)
        if (configString != null) {
            loadConfigList(configString)
        }
    }

    companion object {
        /**
         * Returns null when no honored JSON is cached or when "banner_popups" is missing or blank,
         * since optString gives "" for a missing key. A malformed honored JSON makes the
         * JSONObject constructor throw.
         */
        fun getCachedConfig(context: Context): String? {
            val honoredJson = CSAppSharedPreferencesHelper.getHonoredJson(context) ?: return null
            val cache = JSONObject(honoredJson)
            val cacheString = cache.optString("banner_popups")
            if (cacheString.isBlank()) {
                return null
            }
            return cacheString
        }
    }
}
