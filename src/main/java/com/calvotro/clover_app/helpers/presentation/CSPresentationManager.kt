package com.calvotro.clover_app.helpers.presentation

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.calvotro.clover_app.helpers.AppPackageHelper
import com.calvotro.clover_app.helpers.CSAppImageLoader
import com.calvotro.clover_app.helpers.millsToSeconds
import com.calvotro.clover_app.models.presentaion.CSAdItemModel
import com.calvotro.clover_app.models.presentaion.CSAppStartInfoModel
import com.calvotro.clover_app.models.presentaion.CSAppStateInfoModel
import com.calvotro.clover_app.models.presentaion.CSPresentationConditionsModel
import com.calvotro.clover_app.models.presentaion.CSPresentationHistoryModel
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.TimeZone

/**
 * Shows the app's presentations (privacy prompt, user guide, ads ...). init builds the controllers
 * and watches the app's activities: the first activity started in the process fires "app_launch",
 * every return from the background "app_foreground". On a trigger the items of every controller
 * that name it are tried from the highest priority down until one shows; when it is dismissed the
 * controller retries the last trigger, so the next item follows.
 */
class CSPresentationManager {
    companion object {
        private const val TRIGGER_APP_LAUNCH = "app_launch"
        private const val TRIGGER_APP_FOREGROUND = "app_foreground"

        val instance get() = this

        /**
         * The Application given to init.
         */
        lateinit var context: Context

        var currentVersionCode: Int = 0

        /**
         * Launch counters, loaded and counted up by init.
         */
        lateinit var currentAppStartInfo: CSAppStartInfoModel

        lateinit var appStateInfo: CSAppStateInfoModel

        private var openUrlCallback: ((String) -> Unit)? = null

        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(CSAdItemModel::class.java, CSPresentationConditionSerializer())
            .create()

        /**
         * True while a presentation is on screen; no other one starts meanwhile.
         */
        var isShowingPresentation = false

        var showingPresentation: Boolean
            get() = isShowingPresentation
            // Named apart from the setter of isShowingPresentation, which is setShowingPresentation on the JVM.
            @JvmName("setShowingPresentationFlag")
            set(value) {
                isShowingPresentation = value
            }

        /**
         * Groups that a dismissed item removed from the queue for the rest of this process.
         */
        val skippedGroups: MutableSet<String> = mutableSetOf()

        private val controllers = mutableListOf<CSBasePresentationController>()
        private val customControllers = mutableListOf<CSBasePresentationController>()
        private val animators = mutableListOf<ValueAnimator>()
        private var lastTrigger: String? = null
        private var currentActivityRef: WeakReference<Activity>? = null
        private var startedActivityCount = 0
        private var isChangingConfigurations = false
        private var isLaunched = false

        private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                startedActivityCount++
                // A restart for a configuration change is no return from the background.
                if (startedActivityCount == 1 && !isChangingConfigurations) {
                    val foreground = isLaunched
                    isLaunched = true
                    // Posted so the window is attached before anything is shown on it.
                    activity.window.decorView.post {
                        if (foreground) tryToShowOnAppForeground(activity) else tryToShowOnAppLaunch(activity)
                    }
                }
                isChangingConfigurations = false
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivityRef = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                isChangingConfigurations = activity.isChangingConfigurations
                startedActivityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivityRef?.get() === activity) {
                    currentActivityRef = null
                }
            }
        }

        fun init(
            application: Application,
            currentVersionCode: Int,
            appStateInfo: CSAppStateInfoModel,
            config: DefaultPresentationConfig,
            openUrl: (String) -> Unit
        ) {
            context = application
            this.currentVersionCode = currentVersionCode
            this.appStateInfo = appStateInfo
            openUrlCallback = openUrl
            isShowingPresentation = false
            skippedGroups.clear()
            lastTrigger = null
            currentAppStartInfo = CSAppStartInfoModel.getAppStartInfoModel(application, currentVersionCode)
            controllers.clear()
            customControllers.clear()
            controllers.add(config.generateUserGuidePresentationController())
            controllers.add(config.generateUserPrivacyPresentationController())
            controllers.add(CSAdPresentationController(application))
            controllers.forEach { it.init() }
            startedActivityCount = 0
            isChangingConfigurations = false
            isLaunched = false
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }

        /**
         * Adds controllers beside the built-in ones; a later call replaces the earlier ones.
         */
        fun loadCustomPresentations(controllers: List<CSBasePresentationController>) {
            customControllers.clear()
            customControllers.addAll(controllers)
            customControllers.forEach { it.init() }
        }

        /**
         * The items of all controllers, each ready to be shown.
         */
        val presentationList: List<CSPresentationItemModel>
            get() = (controllers + customControllers).flatMap { it.generatePresentationItem(currentAppStartInfo) }

        /**
         * The stored history of an item or a group; a fresh one when there is none.
         */
        fun getHistory(name: String): CSPresentationHistoryModel {
            return CSPresentationHistoryModel.getModelByName(context, name)
        }

        fun getCurrentActivity(): Activity? {
            return currentActivityRef?.get()
        }

        fun tryToShowOnAppLaunch(activity: Activity) {
            tryToShow(activity, TRIGGER_APP_LAUNCH)
        }

        fun tryToShowOnAppForeground(activity: Activity) {
            tryToShow(activity, TRIGGER_APP_FOREGROUND)
        }

        fun tryToShowOnCustomTrigger(activity: Activity, trigger: String) {
            tryToShow(activity, trigger)
        }

        /**
         * Runs the last trigger again; on the activity now in front if the given one has gone.
         */
        fun tryToShowOnLastTrigger(activity: Activity) {
            val trigger = lastTrigger ?: return
            val target = if (activity.isFinishing || activity.isDestroyed) getCurrentActivity() else activity
            if (target != null) {
                tryToShow(target, trigger)
            }
        }

        /**
         * Runs the trigger for the activity that holds the container; the window's root view has no
         * activity as its context, so then the activity in front is used.
         */
        fun tryToShowInView(container: FrameLayout, trigger: String) {
            (AppPackageHelper.getActivityByView(container) ?: getCurrentActivity())?.let { tryToShow(it, trigger) }
        }

        /**
         * Prepares the trigger's items without showing any: the images an ad needs before it may show
         * are fetched into the cache, so a later tryToShowInView finds them.
         */
        fun tryToPreShowInView(container: FrameLayout, trigger: String) {
            queueFor(trigger).forEach { item ->
                (item as? CSAdItemModel)?.pre_download_image_urls?.forEach { CSAppImageLoader.getInstance()?.getImageFromCacheOrDownload(it) }
            }
        }

        private fun queueFor(trigger: String) = presentationList.filter { item ->
            item.triggers?.contains(trigger) == true &&
                    (item.groups ?: emptyList()).none { skippedGroups.contains(it) }
        }.sortedByDescending { it.priority }

        private fun tryToShow(activity: Activity, trigger: String) {
            lastTrigger = trigger
            for (item in queueFor(trigger)) {
                if (item.showPresentation(activity)) {
                    return
                }
            }
        }

        /**
         * Opens a link of a presentation with the opener the app gave to init.
         */
        fun openUrl(url: String) {
            openUrlCallback?.invoke(url)
        }

        fun addAnimator(animator: ValueAnimator) {
            animators.add(animator)
        }

        /**
         * Stops the effects of the presentation that was closed.
         */
        fun finishAllAnimator() {
            animators.forEach { it.cancel() }
            animators.clear()
        }

        /**
         * Switches the "debug" user variant on or off; null only reads it.
         */
        fun appIsDebugCallback(value: Boolean?): Boolean {
            if (value != null) {
                val variants = appStateInfo.user_varient.filter { it != CSAppStateInfoModel.USER_VARIENT_DEBUG }.toMutableList()
                if (value) {
                    variants.add(CSAppStateInfoModel.USER_VARIENT_DEBUG)
                }
                appStateInfo.user_varient = variants
            }
            return appStateInfo.user_varient.contains(CSAppStateInfoModel.USER_VARIENT_DEBUG)
        }
    }
}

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
