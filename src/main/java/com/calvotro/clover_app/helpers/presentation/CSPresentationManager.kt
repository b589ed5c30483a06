package com.calvotro.clover_app.helpers.presentation

import com.calvotro.clover_app.helpers.AppPackageHelper
import com.calvotro.clover_app.helpers.millsToSeconds
import com.calvotro.clover_app.models.presentaion.CSPresentationConditionsModel
import com.calvotro.clover_app.models.presentaion.CSPresentationHistoryModel
import java.util.Locale
import java.util.TimeZone

//验证条件是否有效
fun CSPresentationConditionsModel.isConditionValid(history:CSPresentationHistoryModel):Boolean
{

    //安装以来 最大显示次数
    this.from_install_max_show_times?.let {
       // A limit of 1 allows exactly one showing, because the check fails once the count reaches
       // the limit.
       if(history.times_from_install >= it)
           return false//不满足要求 无法显示
    }

    //更新以来 最大显示次数
    this.from_update_max_show_times?.let {
        if(history.times_from_update >= it)
            return false//不满足要求 无法显示
    }

    //最后一次关闭以来 最少应用启动次数
    this.from_last_dismiss_launch_times?.let {
        // Launches since the last dismiss. Example: 10 launches now, dismissed at launch 7,
        // minimum 5 gives 3 < 5, so the item is hidden.
        if((CSPresentationManager.instance.currentAppStartInfo.appInstallLaunchTimes - history.last_dismiss_app_launch_times) < it)
            return false//不满足要求 无法显示
    }
    //各组最后一次关闭以来 最少应用启动次数
    this.from_last_dismiss_groups_launch_times?.let {
        for((k,v) in it)
        {
            // Each key is a group name and is checked against that group's own history, not this
            // item's history.
            val h = CSPresentationManager.instance.getHistory(k)
            if((CSPresentationManager.instance.currentAppStartInfo.appInstallLaunchTimes - h.last_dismiss_app_launch_times) < v)
                return false//不满足要求 无法显示
        }
    }
    //各组最后一次关闭以来 最小间隔（s）
    this.from_last_dismiss_groups_interval?.let {
        for((k,v) in it) {
            val h = CSPresentationManager.instance.getHistory(k)
            val intervalToLastDismiss =
                millsToSeconds(System.currentTimeMillis() - h.last_dismiss)
            // Values are in seconds. The item is hidden while fewer seconds than v have passed
            // since that group was last dismissed.
            if (v > intervalToLastDismiss) {
                return false//不满足要求 无法显示
            }
        }
    }

    //从安装到现在可显示最小时间间隔（s）
    this.from_install_interval?.let {
        if (it > millsToSeconds(
                System.currentTimeMillis() - CSPresentationManager.instance.currentAppStartInfo.appInstallTimeStamp
            ))
            return false//不满足要求 无法显示
    }
    //最后一次关闭到现在可显示最小时间间隔
    this.from_last_dismiss_interval?.let {
        if (it > millsToSeconds(System.currentTimeMillis() - history.last_dismiss))
            return false//不满足要求 无法显示
    }
    //从最后一次更新到现在可显示最小时间间隔
    this.from_update_interval?.let {
        if (it > millsToSeconds(
                System.currentTimeMillis() - CSPresentationManager.instance.currentAppStartInfo.appLastUpdateTimeStamp
            ))
            return false//不满足要求 无法显示
    }
    //安装以后应用可显示最小启动次数
    this.from_install_launch_times?.let {
        if (CSPresentationManager.instance.currentAppStartInfo.appInstallLaunchTimes < it)
            return false//不满足要求 无法显示
    }
    //更新以后应用可显示最小启动次数
    this.from_update_launch_times?.let {
        if (CSPresentationManager.instance.currentAppStartInfo.appUpdateLaunchTimes < it)
            return false//不满足要求 无法显示
    }

    //显示于以下构建版本
    this.on_bundle_versions?.let {
        // The version code is compared as a string, so the list must hold plain decimal version
        // codes.
        if (!it.contains(CSPresentationManager.instance.currentAppStartInfo.lastVersionCode.toString()))
            return false//不满足要求 无法显示
    }
    // 显示于构建版本从**或之后**
    this.bundle_version_gt_or_eq?.let {
        // A bound that does not parse as an Int is ignored, and the check passes.
        val v = it.toIntOrNull()
        if (v != null)
            if (CSPresentationManager.instance.currentAppStartInfo.lastVersionCode < v)
                return false//不满足要求 无法显示
    }
    //显示于构建版本从**或之前**
    this.bundle_version_lt_or_eq?.let {
        val v = it.toIntOrNull()
        if (v != null)
            if (CSPresentationManager.instance.currentAppStartInfo.lastVersionCode > v)
                return false//不满足要求 无法显示
    }
    //不安装以下应用可显示
    this.ignore_schemes?.let {
        for(s in it)
            if(AppPackageHelper.isAppInstalled(CSPresentationManager.instance.context,s))
                return false//不满足要求 无法显示
    }

    //安装以下应用可显示
    this.schemes?.let {
        for(s in it)
            if(!AppPackageHelper.isAppInstalled(CSPresentationManager.instance.context,s))
                return false//不满足要求 无法显示
    }

    //时区偏移量（s）
    this.timezones?.let {
       val zone =  TimeZone.getDefault()
        // rawOffset is in milliseconds and leaves out daylight saving. UTC+8 gives 28800 seconds,
        // so the list must hold standard offsets in seconds.
        if(!it.contains(( zone.rawOffset / (1000)).toLong()))
            return false//不满足要求 无法显示
    }

    this.contains_in_global_variables?.let {
        // At least one value must be shared with the user's variants.
        if (it.intersect(CSPresentationManager.instance.appStateInfo.user_varient).isEmpty())
            return false//不满足要求 无法显示
    }

    //本地化相关
    this.locales?.let {
        // An empty list places no locale limit.
        if(it.isNotEmpty())
        {
            val locale = Locale.getDefault()
            val language = locale.language
            // Only the language is compared, so the country is ignored.
            if(!it.any {  language == Locale(it).language })
                return false//不满足要求 无法显示
        }
    }
    //设备相关
    this.devices?.let {
        if(!it.contains("android"))
            return false
    }
    //允许展示的时间范围
    this.avaliable_to?.let {
        // The time bounds are epoch seconds, and both ends are inclusive.
        if(it < System.currentTimeMillis() / 1000)
            return false
    }

    this.avaliable_from?.let {
        if(it > System.currentTimeMillis() / 1000)
            return false
    }

    // Every condition that is set has passed. Null fields are skipped.
    return true
}
