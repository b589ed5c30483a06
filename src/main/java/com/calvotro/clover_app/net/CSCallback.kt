/*
 * Base Retrofit callback in which subclasses handle responses and failures. After doOnFailure
 * runs, each failure is also reported through logErrorEvent.
 */
package com.calvotro.clover_app.net

import com.calvotro.clover_app.analytics.logErrorEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class CSCallback<T> : Callback<T> {
    abstract override fun onResponse(call: Call<T>, response: Response<T>)

    abstract fun doOnFailure(call: Call<T>, t: Throwable)

    override fun onFailure(call: Call<T>, t: Throwable) {
        doOnFailure(call, t)

        val path = call.request().url.encodedPath
        val className = t.javaClass.name
        // This is null when the throwable has no localized message, so no parameter map is passed
        // in that case.
        val params = t.localizedMessage?.let {
            mapOf(
                "message" to it
            )
        }
        logErrorEvent(className, path, params)
    }
}
