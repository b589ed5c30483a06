/*
 * Wraps the CLHaze calls so that response bodies can be decoded to strings or bytes and request
 * bodies can be encoded, returning null instead of throwing. Decoding runs CLHaze.decode with a
 * salt from CLHaze.getApiSalt(params), then CLHaze.Inflate. The header-aware variant decodes only
 * bodies marked "clhaze". Encoding can run CLHaze.Deflate first, then CLHaze.encode.
 */
package com.calvotro.clover_app.helpers

import com.calvotro.clhaze.CLHaze
import okhttp3.Headers
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets

/**
 * Returns null when any CLHaze step throws. Otherwise the resulting bytes are read as UTF-8 text.
 */
fun decodeData(data: ByteArray, decodeKey: String, params: Int): String? {
    var decodedData: String? = null
    val returnBytes = try {
        CLHaze.Inflate(
            CLHaze.decode(
                decodeKey, data, CLHaze.getApiSalt(params)
            )
        )
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    if (returnBytes != null) {
        try {
            decodedData = String(returnBytes, StandardCharsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }
    return decodedData
}

fun decodeDataToBytes(data: ByteArray, decodeKey: String, params: Int): ByteArray? {
    return try {
        CLHaze.Inflate(
            CLHaze.decode(
                decodeKey, data, CLHaze.getApiSalt(params)
            )
        )
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun decodeDataToBytesWithHeaders(
    data: ByteArray,
    decodeKey: String,
    headers: Headers,
    headerField: String
): ByteArray? {
    // A body whose Content-Type is missing or lacks "clhaze" is returned unchanged, not null.
    val contentType = headers.get("Content-Type")
    CSLogHelper.debugLog("haze") { "decodeDataToBytesWithHeaders: contentType:$contentType" }
    if (contentType != null) {
        if (contentType.contains("clhaze")) {
            val saltValue = headers.get(headerField)
            // A header that is present must parse as an Int, or toInt throws out of this function
            // uncaught. When the header is absent, the current Unix time in seconds is used
            // instead.
            var saltInt = if (saltValue != null) {
                saltValue.toInt()
            } else {
                (System.currentTimeMillis() / 1000).toInt()
            }
            return decodeDataToBytes(data, decodeKey, saltInt)
        }
    }
    return data
}

fun encodeData(data: String, decodeKey: String?, params: Long, enableGZip: Boolean): ByteArray? {
    return try {
        // The !! turns a null from Deflate into an exception, which the catch below converts to a
        // null result.
        val bytes = if (enableGZip) CLHaze.Deflate(data.toByteArray())!! else data.toByteArray()
        encodeData(bytes, decodeKey, params)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun encodeData(byteArray: ByteArray, decodeKey: String?, params: Long): ByteArray? {
    return try {
        // params is passed as its decimal text, so 42L becomes "42".
        CLHaze.encode(decodeKey, byteArray, params.toString())
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
