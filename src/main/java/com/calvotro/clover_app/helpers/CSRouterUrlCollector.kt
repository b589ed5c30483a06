package com.calvotro.clover_app.helpers

/**
 * The routes of the app's pages: path (as in clover://open_page/<path>, with its leading "/")
 * → Activity class. CSRouter.init loads the implementation
 * com.calvotro.clover_app.helpers.CSRouterUrlCollectorImpl by name and takes this map.
 */
interface CSRouterUrlCollector {
    val pageActivities: Map<String, Class<*>>
}
