/*
 * Describes a container element's shadow; radius, offset and color stay null unless set, and
 * opacity defaults to 1.
 */
package com.calvotro.clover_app.models.presentaion

class CSContainerHybridView : CSAdBaseHybridModel(STYLE_NAME) {
    companion object{
        const val STYLE_NAME = "container"
    }
    var shadow_raduis: Int? = null
    var shadow_offset: List<Int>? = null
    var shadow_Color: String? = null
    var shadow_opacity = 1
}
