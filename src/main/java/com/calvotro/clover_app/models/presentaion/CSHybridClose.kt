/*
 * Holds close-button settings for a hybrid ad: title, countdown, background flag and margins.
 */
package com.calvotro.clover_app.models.presentaion

import com.google.gson.annotations.SerializedName

class CSHybridClose {
    var title = "关闭广告"
    var countdown = 0
    var close_with_bg = false
    var countdown_action = 0
    var top = 10
    var right = 20
    /**
     * Gson accepts either "Bottom" or "bottom" when reading, but writes this field as "Bottom".
     */
    @SerializedName(value = "Bottom", alternate = ["bottom"])
    var bottom = 10
}
