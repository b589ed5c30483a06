/*
 * Decides where a URL opens. Any scheme other than http or https goes straight to an external app.
 * For web URLs the fragment decides. "askToOpen" shows a confirm dialog, "direct" opens
 * externally, and "inapp" or any other fragment stays in the app. dealWithUrl runs the caller's
 * in-app block only when shouldOpenUrlInApp returns true. openUrlByIntent catches launch failures
 * and reports them as false.
 */
package com.calvotro.clover_app.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.calvotro.clover_app.R

fun Context.shouldOpenUrlInApp(urlString: String): Boolean{
    val url = Uri.parse(urlString)
    return if (url == null){
        true
    }else{
        // A relative string such as "page.html" has a null scheme, so it is also handed to an
        // external app here.
        if (openByIntentIfNeeded(url)){
            return false
        }
        var openInApp = true
        when(url.fragment){
            "askToOpen" -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.cs_confirm_open_url)
                        .setPositiveButton(R.string.confirm) { _,_  ->
                            openUrlByIntent(url)
                        }
                        .setNegativeButton(R.string.cancel){_, _ -> }
                        .show()
                // Returns false at once; the external open happens later, and only if the user
                // confirms.
                return false
            }
            "direct" -> openInApp = false
            "inapp" -> openInApp = true
        }
        if (!openInApp){
            openUrlByIntent(url)
            false
        }else{
            true
        }
    }
}

fun Context.dealWithUrl(urlString: String,inAppBlock: ((String)->Unit)? = null){
    if (shouldOpenUrlInApp(urlString)){
        if (inAppBlock != null){
            inAppBlock(urlString)
        }else{
            // Without an in-app handler, even a URL meant for the app is sent to an external
            // viewer.
            openUrlByIntent(urlString)
        }
    }
}

fun Context.openByIntentIfNeeded(urlString: String): Boolean{
    val url = Uri.parse(urlString)
    return openByIntentIfNeeded(url)
}

fun Context.openByIntentIfNeeded(url: Uri): Boolean{
    val scheme = url.scheme
    // Only web schemes return false; everything else, including a null scheme, is opened by
    // intent.
    when (scheme) {
        "http", "https" -> return false
    }
    openUrlByIntent(url)
    return true
}

fun Context.openUrlByIntent(urlString: String): Boolean{
    val url = Uri.parse(urlString)
    return openUrlByIntent(url)
}

fun Context.openUrlByIntent(url: Uri): Boolean{
    return try{
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = url
        if (this !is Activity) {
            //not start from activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        true
    }catch (e: Exception){
        // A missing handler app or a rejected launch is only logged, and the caller gets false.
        Log.d("openUrlByIntent","error",e)
        false
    }
}
