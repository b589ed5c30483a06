/*
 * Model for the "text" style, whose name goes to the base model; each field is mutable and starts
 * with a default value.
 */
package com.calvotro.clover_app.models.presentaion

class CSHybridTextView : CSAdBaseHybridModel("text") {
    companion object {
        const val STYLE_NAME = "text"
    }

    var text: String? = null
    var font_size: Int = 16
    var text_color: String = "FFFFFF"
    var align: Int = 0
    var lines: Int = 1
    var min_scale: Double = 1.0
    var font_weight: Int = 4
    var font_name: String? = null
}
