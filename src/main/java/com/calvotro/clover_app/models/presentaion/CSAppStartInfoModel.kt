/*
 * Tracks launch counters and timestamps across app starts, stored in shared preferences.
 * getAppStartInfoModel loads the stored model, or creates one at the current version. It then
 * calls onAppStart, which resets the update counter on a version increase, bumps both counters and
 * saves the model back.
 */
package com.calvotro.clover_app.models.presentaion

import android.content.Context
import android.util.Log
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper

data class CSAppStartInfoModel(
	var lastVersionCode: Int = 0,
	var appUpdateLaunchTimes: Int = 0,
	var appInstallLaunchTimes: Int =0,
	var appInstallTimeStamp: Long = System.currentTimeMillis(),
	var appLastUpdateTimeStamp: Long = 0L
){
	companion object{
		fun saveModel(context: Context, model: CSAppStartInfoModel){
			CSAppSharedPreferencesHelper.saveAppStartInfo(context, model)
		}
		fun getAppStartInfoModel(context: Context, currentVersionCode: Int): CSAppStartInfoModel{
			// On a first run the model starts at the current version code, so the update branch is
			// skipped and both counters end at 1.
			val model = CSAppSharedPreferencesHelper.getAppStartInfoModel(context) ?: CSAppStartInfoModel(lastVersionCode = currentVersionCode)
			Log.d("PresentationHistory", "getAppStartInfoModel: $model")
			model.onAppStart(context, currentVersionCode)
			return model
		}
	}
	fun onAppStart(context: Context, lastVersionCode: Int){
		// Only a strictly higher code counts as an update. For example, stored 5 and current 6
		// resets appUpdateLaunchTimes to 0, and the increment below makes it 1.
		if(lastVersionCode > this.lastVersionCode){
			this.lastVersionCode = lastVersionCode
			appUpdateLaunchTimes = 0
			appLastUpdateTimeStamp = System.currentTimeMillis()
		}
		appInstallLaunchTimes++
		appUpdateLaunchTimes++
		saveModel(context, this)
	}
}
