/*
 * Describes a confirm-button element: its height, title, shadow size, and colors written as hex
 * strings without a leading '#'.
 */
package com.calvotro.clover_app.models.presentaion

class CSConfirmButtonHybridView : CSAdBaseHybridModel(STYLE_NAME) {
    companion object{
        const val STYLE_NAME = "confirm"
    }
    var height = 50
    var title = "了解更多"
    var title_color = "FFFFFF"
    var btn_color = "578EF4"
    var shadow_color = "1968E3"
    var shadow_height = 4
}
