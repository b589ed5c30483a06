/*
 * Picks a device identifier by trying the Android ID first, then a DRM unique ID, then an install
 * token read through CSAppSharedPreferencesHelper. The Android ID is read from settings once per
 * process and cached in a top-level variable. The file also builds short device description
 * strings.
 */
package com.calvotro.clover_app.helpers

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import java.io.IOException
import java.util.UUID

val Context.deviceId: String
    get() = this.getCSDeviceId()

@Throws(IOException::class)
fun ByteArray.toHexString()
= joinToString("") { "%02x".format(it) }

fun Context.getCSDeviceId() : String {

    val csDeviceId = try {
        // Each later source is asked only when the earlier one returns null. Any exception from
        // the chain yields the fixed "00000001".
        getAndroidId(this) ?: getDrmUniqueId() ?: getInstallToken()
    } catch (e: Exception) {
        "00000001"
    }

    return csDeviceId
}

fun getDrmUniqueId(): String? {

    val wideVineuuid = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    var mediaDrm: MediaDrm? = null
    var wvId: String? = null
    try {
        mediaDrm = MediaDrm(wideVineuuid)
        val wvIdByteArray = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
        // Hex doubles the length, so the first 32 characters cover the first 16 bytes. A shorter
        // array makes substring throw, and the catch leaves the result null.
        wvId = wvIdByteArray.toHexString().substring(0, 32)
    } catch (e: Exception) {
        // ignore
    } finally {
        mediaDrm?.release()
    }
    return wvId
}

private var cachedAndroidId: String? = null


private fun getAndroidId(context: Context): String? {
    CSLogHelper.debugLog("CSDeviceIdHelper") { "getAndroidId cachedAndroidId:$cachedAndroidId" }

    if (cachedAndroidId == null) {
        cachedAndroidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            // Returning here skips the assignment, so nothing is cached and the next call tries
            // the read again.
            return null
        }
    }

    CSLogHelper.debugLog("CSDeviceIdHelper") { "getAndroidId result:$cachedAndroidId" }
    return if (cachedAndroidId?.isValidAndroidId() == true) cachedAndroidId else null
}

fun String.isValidAndroidId() : Boolean {
    // Rejects an empty string and any string made only of zeros, such as "0000".
    return this.isNotEmpty() && !Regex("[0]+").matches(this)
}

fun getDeviceSystemVersion() = "android-" + Build.VERSION.SDK_INT

val deviceModel: String
    get() = Build.BRAND + " " + Build.MODEL

fun Context.getInstallToken(): String {
    return CSAppSharedPreferencesHelper.getInstallToken(this)
}
