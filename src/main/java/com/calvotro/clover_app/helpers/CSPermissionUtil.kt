/*
 * Extension functions that ask for storage, location and notification permissions and report the
 * outcome through an optional Boolean callback. Storage and notification requests are skipped,
 * reporting true, where the running API level does not need them. Location and storage requests go
 * through requestPermissionsWithConfig, which may throttle repeats, show a custom dialog first,
 * then a banner, and finally the system prompt. Every system prompt goes through
 * requestPermissionsWithCallback, which parks the callback in PermissionManager.permissionMap
 * under a fresh request code. The callback fires only after
 * PermissionManager.onRequestPermissionsResult receives that code.
 */
@file:JvmName("CSPermissionUtilKt")

package com.calvotro.clover_app.helpers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calvotro.clover_app.CSPopupWindow
import com.calvotro.clover_app.R
import com.calvotro.clover_app.databinding.CsPermissionDialogBinding

fun Activity.externalStoragePermission(callback: ((Boolean) -> Unit)? = null) {
    // No dialog or throttling here: either the permission is already covered or the system prompt
    // is shown directly.
    if (hasStoragePermission()) {
        callback?.invoke(true)
    } else {
        requestPermissionsWithCallback(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            callback
        )
    }
}

fun Activity.hasStoragePermission(): Boolean {
    // Outside the range checked by needStoragePermission this is always true, so the manifest
    // permission is not checked there.
    return !needStoragePermission() ||
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
}

@JvmOverloads
fun Activity.locationCoarsePermission(
    config: CSPermissionRequestConfig,
    callback: ((Boolean) -> Unit)? = null
) {
    // The default icon is written into the caller's config object, so a reused config keeps this
    // bitmap on later calls.
    if (config.dialogIcon == null) {
        config.dialogIcon =
            BitmapFactory.decodeResource(resources, R.drawable.cs_ic_location)
    }
    requestPermissionsWithConfig(
        config,
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
        callback
    )
}

@JvmOverloads
fun Activity.locationPermission(
    config: CSPermissionRequestConfig,
    callback: ((Boolean) -> Unit)? = null
) {
    if (config.dialogIcon == null) {
        config.dialogIcon =
            BitmapFactory.decodeResource(resources, R.drawable.cs_ic_location)
    }
    // requestPermissionsWithConfig treats the request as satisfied if any one permission is
    // granted, so coarse alone granted reports true without asking for fine.
    requestPermissionsWithConfig(
        config,
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ),
        callback
    )
}

fun needStoragePermission(): Boolean {
    // True only for API 23 through 28 inclusive, because the range excludes Q (29).
    return Build.VERSION.SDK_INT in Build.VERSION_CODES.M..<Build.VERSION_CODES.Q
}

fun Activity.notificationPermission(
    callback: ((Boolean) -> Unit)? = null
) {
    // Below API 33 there is no runtime notification permission, so the else branch reports true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        requestPermissionsWithCallback(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            callback
        )
    } else {
        callback?.invoke(true)
    }
}

@JvmOverloads
fun Activity.requestPermissionsWithConfig(
    config: CSPermissionRequestConfig? = null,
    permissions: Array<String>,
    callback: ((Boolean) -> Unit)? = null
) {
    // Becomes true if any single permission is granted, not all of them.
    var isGranted = false
    if (permissions.isEmpty()) {
        callback?.invoke(true)
        return
    }
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true
        }
    }
    if (isGranted) {
        callback?.invoke(true)
    } else {
        val limitSeconds = config?.limitSeconds
        // Throttling applies only when a limit is set; the last request time is stored per first
        // permission only. Example: limitSeconds 60, last request 30 s ago gives 30000 < 60000, so
        // it returns without showing anything and without invoking the callback.
        if (limitSeconds != null) {
            val permissionRequestTime = CSAppSharedPreferencesHelper.getPermissionRequestTime(this,permissions.first())
            Log.d("permission","limitSeconds:$limitSeconds permissions:${permissions.first()} last:$permissionRequestTime")
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - permissionRequestTime < limitSeconds * 1000) {
                Log.d("permission",
                    "limitSeconds:" + limitSeconds + " last:" + permissionRequestTime + " not show"
                )
                return
            }
        }
        // The time is saved before any dialog appears, so a cancelled dialog still starts the
        // throttle window.
        permissions.firstOrNull()?.let {
            CSAppSharedPreferencesHelper.savePermissionRequestTime(this, it)
        }
        // With no dialog title, or once the first permission is stored as forbidden, the custom
        // dialog is skipped and the system prompt is requested directly.
        if (config?.dialogTitle == null || CSAppSharedPreferencesHelper.isPermissionForbidden(this, permissions.first())) {
            showBannerThenRequestPermissions(this, config, permissions, callback)
            return
        }

        val popup = CSPopupWindow(this)
        config.apply {
            val binding = CsPermissionDialogBinding.inflate(LayoutInflater.from(this@requestPermissionsWithConfig))
            dialogIcon?.let {
                binding.icon.setImageBitmap(it)
            }
            binding.title.text = dialogTitle
            binding.content.text = dialogContent
            binding.textConfirm.click {
                showBannerThenRequestPermissions(this@requestPermissionsWithConfig, config, permissions, callback)
                popup.dismiss()
            }
            // Cancel reports false but does not record the permission as forbidden.
            binding.textCancel.click {
                callback?.invoke(false)
                popup.dismiss()
            }
            // The dialog takes 90% of screen width, capped at dp2px(460f); a 1080 px screen gives
            // 972, kept unless the cap is smaller.
            val sw = (DimenHelper.getScreenWidth(this@requestPermissionsWithConfig) * 0.9).toInt()
            val width = if (sw > DimenHelper.dp2px(460f)) DimenHelper.dp2px(460f) else sw
            binding.container.layoutParams.width = width
            popup.contentView = binding.root

            popup.width = ViewGroup.LayoutParams.MATCH_PARENT
            popup.height = ViewGroup.LayoutParams.MATCH_PARENT
            popup.isTouchable = true
            popup.isFocusable = true
            popup.isOutsideTouchable = false
            popup.setBackGround(binding.background)
            popup.showAlpha = 0.3f
            popup.showAtLocation(this@requestPermissionsWithConfig.window.decorView, Gravity.CENTER, 0, 0)
        }
    }
}

@JvmOverloads
fun Activity.writeStoragePermission(
    config: CSPermissionRequestConfig,
    callback: ((Boolean) -> Unit)? = null
) {
    if (needStoragePermission()) {
        if (config.dialogIcon == null) {
            config.dialogIcon =
                BitmapFactory.decodeResource(resources, R.drawable.cs_ic_storage)
        }
        requestPermissionsWithConfig(
            config,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            callback
        )
    } else {
        callback?.invoke(true)
    }
}

/**
 * File-level counter shared by all activities; request codes stay unique only within the process
 * lifetime.
 */
private var nextRequestCode = 0

private fun requestPermissionsWithCallback(
    activity: Activity,
    permissions: Array<String>,
    callback: ((Boolean) -> Unit)?
) {
    // Codes start at 1 and rise with each call; the callback waits in permissionMap until
    // onRequestPermissionsResult receives the same code.
    nextRequestCode++
    val requestCode = nextRequestCode
    PermissionManager.permissionMap[requestCode] = _Permission(callback)
    ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

private fun showBannerThenRequestPermissions(
    activity: Activity,
    config: CSPermissionRequestConfig?,
    permissions: Array<String>,
    callback: ((Boolean) -> Unit)?
) {
    // A banner appears only when both config and its bannerTitle are non-null; the system request
    // is made either way.
    config?.run {
        bannerTitle?.let {
            PermissionManager.showRequestPermissionsBanner(
                activity,
                bannerIcon,
                it,
                bannerSubTitle
            )
        }
    }
    requestPermissionsWithCallback(activity, permissions, callback)
}
