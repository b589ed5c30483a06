/*
 * Tracks pending permission callbacks by request code and settles them when results arrive. The
 * activity's own result handler has to forward each result to onRequestPermissionsResult, because
 * nothing else reads permissionMap. A denied result whose rationale is not shown is stored as
 * forbidden, so later requests skip the custom dialog. Any banners are closed after each tracked
 * result.
 */
package com.calvotro.clover_app.helpers

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.Gravity
import androidx.core.app.ActivityCompat
import com.calvotro.clover_app.CSBannerNotification
import com.calvotro.clover_app.R

object PermissionManager {
    /**
     * Filled by requestPermissionsWithCallback; an entry stays until a result with its code
     * arrives.
     */
    val permissionMap = HashMap<Int, _Permission>()

    @JvmStatic
    fun closeRequestPermissionsBanner(activity: Activity) {
        // Closes every banner for the activity, not only the permission banner.
        CSBannerNotification.dismissAll(activity)
    }

    @JvmStatic
    fun showRequestPermissionsBanner(
        activity: Activity,
        bitmap: Bitmap?,
        title: String,
        subTitle: String? = null
    ) {
        CSBannerNotification.show(
            activity,
            "CATEGORY_DEFAULT",
            false,
            true,
            R.layout.cs_include_banner_notification,
            bitmap,
            title,
            subTitle,
            10000,
            Gravity.TOP,
            false,
            null,
            null,
            false
        )
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Codes not in the map, such as requests made elsewhere, are ignored entirely, including
        // the banner dismissal.
        if (permissionMap.containsKey(requestCode)) {
            val permission = permissionMap.remove(requestCode) ?: return

            // 检查权限是否被拒绝
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (permissions.isNotEmpty()) {
                    // Checked only for the first permission, so a denial is recorded as forbidden
                    // only under that name.
                    val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        permissions[0]
                    )
                    // 如果用户选择了“不再询问”或第一次拒绝后不再显示提示
                    if (!showRationale) {
                        CSAppSharedPreferencesHelper.saveForbiddenPermission(
                            activity,
                            permissions[0]
                        )
                    }
                }
                // Only grantResults[0] decides; an empty array, as when the request is
                // interrupted, takes the else branch and reports false without marking it forbidden.
                permission.granted?.invoke(false)
            } else {
                permission.granted?.invoke(grantResults.isNotEmpty())
            }

            // Runs after both granted and denied results, so the banner never outlives the system
            // prompt it accompanied.
            closeRequestPermissionsBanner(activity)
        }
    }

}
