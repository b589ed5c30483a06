/*
 * Keeps one show-history record per presentationName and stores it through
 * CSAppSharedPreferencesHelper. getModelByName returns the stored record, or a new one with every
 * counter at zero, so callers never get null. onPresent and onDismiss change the fields in place
 * and then save the whole record. Fields changed directly are stored only when one of these
 * methods or saveModel runs.
 */
package com.calvotro.clover_app.models.presentaion

import android.content.Context
import android.util.Log

import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper
import com.calvotro.clover_app.helpers.presentation.CSPresentationManager

data class CSPresentationHistoryModel (
    val presentationName: String,
    var last_present: Long = 0,
    var last_dismiss: Long = 0,
    var last_dismiss_app_launch_times: Int = 0,
    var times_from_update: Int = 0,
    var times_from_install: Int = 0,
    var last_show_version: Int = 0,
    var foreground_times_while_presenting: Int = 0,
) {
    companion object {
        fun getModelByName(context: Context, presentationName: String): CSPresentationHistoryModel {
            val model = CSAppSharedPreferencesHelper.getPresentationHistory(context, presentationName) ?: CSPresentationHistoryModel(presentationName)
            Log.d("PresentationHistory", "getHistoryModel: $model");
            return model
        }

        fun saveModel(context: Context, model: CSPresentationHistoryModel) {
            CSAppSharedPreferencesHelper.savePresentationHistory(context, model)
        }

        fun deleteModelByName(context: Context, presentationName: String) {
            CSAppSharedPreferencesHelper.deletePresentationHistory(context, presentationName)
        }

        fun clearAll(context: Context) {
            CSAppSharedPreferencesHelper.clearPresentationHistory(context)
        }
    }

    fun onDismiss(context: Context) {
        this.last_dismiss = System.currentTimeMillis()
        this.last_dismiss_app_launch_times = CSPresentationManager.instance.currentAppStartInfo.appInstallLaunchTimes
        saveModel(context, this)
    }

    /**
     * Takes the start info from the CSPresentationManager singleton; the overload below takes it
     * as an argument.
     */
    fun onPresent(context: Context) {
        this.onPresent(context, CSPresentationManager.instance.currentAppStartInfo)
    }

    fun onPresent(context: Context, currentAppStartInfo: CSAppStartInfoModel) {
        this.last_present = System.currentTimeMillis()
        // last_dismiss is also set at show time, so it holds the show time even if onDismiss never
        // follows.
        this.last_dismiss = System.currentTimeMillis()
        this.last_show_version = currentAppStartInfo.lastVersionCode
        this.last_dismiss_app_launch_times = currentAppStartInfo.appInstallLaunchTimes
        // Each show adds one to both counters; nothing in this class resets them.
        this.times_from_update += 1
        this.times_from_install += 1
        saveModel(context, this)
    }
}
