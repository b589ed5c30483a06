package com.calvotro.clover_app.analytics

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs an error (e.g. a failed request: exception class name and request path) to Firebase
 * Analytics as an "error_event" with the name, the path and the extra params. Nothing is sent
 * while Firebase is not set up.
 */
fun logErrorEvent(name: String, path: String, params: Map<String, String>?) {
    val app = try {
        FirebaseApp.getInstance()
    } catch (e: IllegalStateException) {
        return
    }
    val bundle = Bundle()
    bundle.putString("name", name)
    bundle.putString("path", path)
    params?.forEach { bundle.putString(it.key, it.value) }
    FirebaseAnalytics.getInstance(app.applicationContext).logEvent("error_event", bundle)
}
