/*
 * Base for presentations that draw no view of their own, such as a system permission prompt.
 */
package com.calvotro.clover_app.helpers.presentation

import android.app.Application
import android.view.View
import com.calvotro.clover_app.models.presentaion.CSPresentationItemModel

/**
 * 不依赖于广告的插屏，比如弹出系统权限弹框
 */
abstract class CSBaseNotInViewPresentationController(context: Application): CSBasePresentationController(context) {

    /**
     * Always returns null, whatever the arguments, so these presentations never supply a view to a
     * container.
     */
    fun createView(container: View, item: CSPresentationItemModel, successCallback: (() -> Unit)?, failureCallback: (() -> Unit)?): View? {
        return null
    }
}
