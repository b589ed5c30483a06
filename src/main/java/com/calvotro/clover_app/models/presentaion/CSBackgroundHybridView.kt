/*
 * A background node of the hybrid ad, whose only own setting is its colour.
 */
package com.calvotro.clover_app.models.presentaion

class CSBackgroundHybridView : CSAdBaseHybridModel(STYLE_NAME) {
    companion object {
        const val STYLE_NAME = "background"
    }

    /**
     * Hex digits with no leading '#'.
     */
    var bg_color: String = "FFFFFF"
}
