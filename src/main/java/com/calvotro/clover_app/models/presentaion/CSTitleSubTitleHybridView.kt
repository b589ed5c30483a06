/*
 * Sets the title_subtitle style by passing STYLE_NAME to the base constructor. It gives layout
 * defaults (height 50, left and right 40) and colors as six-digit hex strings without a leading #.
 */
package com.calvotro.clover_app.models.presentaion

class CSTitleSubTitleHybridView: CSAdBaseHybridModel(CSTitleSubTitleHybridView.STYLE_NAME) {
    companion object {
        const val STYLE_NAME = "title_subtitle"
    }

    var title: String? = null
    var subtitle: String? = null
    var insets: List<Int>? = null
    var main_container: CSContainerHybridView? = null
    var bottom_container: CSContainerHybridView? = null
    var header: String? = null
    var height: Int = 50
    var left: Int = 40
    var right: Int = 40
    var title_color: String = "000000"
    var title_size: Int = 20
    var subtitle_color: String = "808080"

    var subtitle_size: Int = 15
}
