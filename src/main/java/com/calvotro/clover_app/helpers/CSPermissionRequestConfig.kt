/*
 * Bundles optional permission-request settings: a seconds limit plus banner and dialog titles,
 * text and icons, all defaulting to null.
 */
package com.calvotro.clover_app.helpers

import android.graphics.Bitmap

data class CSPermissionRequestConfig(
    val limitSeconds:Long? = null,
    val bannerTitle:String? = null,
    val bannerSubTitle:String? = null,
    val bannerIcon:Bitmap? = null,
    var dialogIcon:Bitmap? = null,
    val dialogTitle:String? = null,
    val dialogContent:String? = null
) {
}
