package com.calvotro.clover_cloud.helpers

/**
 * Listener that can be set on CSRouter.routerListener.
 */
interface CSRouterListener
