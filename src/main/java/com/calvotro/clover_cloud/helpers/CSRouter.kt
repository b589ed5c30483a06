/*
 * Routes URL strings that pass the scheme check to in-app handlers. init must run first: it stores
 * the Application and custom scheme and loads the page-path-to-Activity map by reflection.
 * navigateTo then parses the URL and dispatches on its host, either starting a matching Activity
 * in a new task or calling a listener keyed by the URL path. Only a started Activity makes
 * navigateTo return true.
 */
package com.calvotro.clover_cloud.helpers

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.calvotro.clover_app.helpers.CSLogHelper
import com.calvotro.clover_app.helpers.CSRouterUrlCollector
import com.calvotro.clover_app.helpers.presentation.CSPresentationManager

/**
 * 路由处理类
 */
object CSRouter {
    private const val tag = "CSRouter"
    var scheme: String? = null
    private var pageActivities: Map<String, Class<*>>? = null
    var cloudPagePathListener: Map<String, ((url: Uri) -> Unit)>? = null // 事件监听列表
    var routerListener: CSRouterListener? = null

    var innerPathListener = mutableMapOf<String, ((url: Uri) -> Unit)>() // 事件监听列表

    lateinit var application: Application // Application



    fun init(application: Application, scheme: String) {
        this@CSRouter.application = application
        this@CSRouter.scheme = scheme
        try {
            // If this class is absent, the exception is swallowed and pageActivities stays null,
            // so open_page URLs launch nothing.
            val collector = Class.forName("com.calvotro.clover_app.helpers.CSRouterUrlCollectorImpl").newInstance() as CSRouterUrlCollector
            pageActivities = collector.pageActivities
        } catch (ignored: ClassNotFoundException) {
        }
    }

    fun navigateTo(url: String): Boolean {
        CSLogHelper.debugLog(tag) { "navigateTo :$url" }
        var isNavigated = false
        if (url.isNotBlank() && shouldProcessByRouter(url)) {
            val uri = Uri.parse(url)
            val host = uri.host
            val path = uri.path
            when (host) {
                "open_page" -> {
                    when (path) {
                        "/cs_upgrade_dialog" -> {
                            // Nothing is launched for this path: with a current activity it
                            // returns early, and otherwise it falls through to the final false.
                            if (CSPresentationManager.getCurrentActivity() != null) {
                                return false
                            }
                        }
                        else -> {
                            // Each entry whose key equals the path is started.
                            // FLAG_ACTIVITY_NEW_TASK is required because the launch uses the
                            // Application context, not an Activity.
                            pageActivities?.forEach {
                                if (it.key == path) {
                                    Intent(application, it.value).apply {
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }.run {
                                        application.startActivity(this)
                                        isNavigated = true
                                    }
                                }
                            }
                        }
                    }
                }

                "local_action" -> {
                }
                "cl_op" -> {//云端接口转发
                    // Listener calls do not set isNavigated, so a handled cl_op or inner_action
                    // URL still returns false.
                    cloudPagePathListener?.get(path)?.invoke(uri)
                }

                "inner_action" -> {
                    innerPathListener[path]?.invoke(uri)
                }
            }
        }
        return isNavigated
    }

    fun shouldProcessByRouter(url: String): Boolean {
        val builtInScheme = "clover"
        val scheme = Uri.parse(url).scheme
        return scheme == builtInScheme || (this.scheme != null && scheme == this.scheme)
    }
}
