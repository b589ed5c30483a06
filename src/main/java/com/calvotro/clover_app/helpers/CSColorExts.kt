/*
 * Parses a color string, adding a missing leading "#" so "ff0000" parses as "#ff0000"; unparseable
 * input yields white.
 */
package com.calvotro.clover_app.helpers

import android.graphics.Color

fun String.asColor(): Int {
    var colorString = this
    if (!colorString.startsWith("#")) {
        colorString = "#$colorString"
    }
    return try {
        Color.parseColor(colorString)
    } catch (e: Exception) {
        //parse error
        Color.WHITE
    }
}
