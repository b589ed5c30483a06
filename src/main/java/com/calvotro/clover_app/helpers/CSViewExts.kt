/*
 * View and screen helpers that throttle clicks, convert dp and sp with system display metrics,
 * read screen size, and load an asset as text.
 */
package com.calvotro.clover_app.helpers

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

fun View.click(block:((View) -> Unit)?){
    click(300L, block)
}

// Disables the view for delay ms after each click to avoid repeated clicks
fun View.click(delay: Long,block:((View) -> Unit)?){
    if (block == null){
        this.setOnClickListener(null)
    }else this.setOnClickListener{
        block(it)
        // The block runs first, then the view is disabled and re-enabled after delay ms, so taps
        // in that window are ignored.
        this.isEnabled = false
        this.postDelayed(
                {
                    this.isEnabled = true
                }, delay)
    }
}

fun getDp(value: Int): Int{
    // The result is truncated, not rounded: 15 at density 1.5 gives 22.
    return (value * Resources.getSystem().displayMetrics.density).toInt()
}

fun getSp(value: Int): Int{
    val scaledDensity = Resources.getSystem().displayMetrics.scaledDensity
    return (value * scaledDensity).toInt()
}

fun Activity.screenHeight(): Int {
    val metric = DisplayMetrics()
    // Reports the default display's size in pixels.
    windowManager.defaultDisplay.getMetrics(metric)
    return metric.heightPixels
}

fun Activity.screenWidth(): Int {
    val metric = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metric)
    return metric.widthPixels
}

fun Context.getJsonAsset(path: String): String {
    val stringBuilder = StringBuilder()
    try {
        val inputStream: InputStream? = assets?.open(path)
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        var line: String? = bufferedReader.readLine()
        while (line != null) {
            // readLine drops line breaks, so the lines are joined without separators.
            stringBuilder.append(line)
            line = bufferedReader.readLine()
        }
        bufferedReader.close()
    } catch ( ignored: IOException) {
    }
    return stringBuilder.toString()
}
