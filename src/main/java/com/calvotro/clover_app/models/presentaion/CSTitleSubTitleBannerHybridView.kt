/*
 * Model for the "title_subtitle_banner" style: the title, subtitle and pretitle each carry their
 * own text, size and color, with optional nested containers for the main and bottom areas.
 */
package com.calvotro.clover_app.models.presentaion

class CSTitleSubTitleBannerHybridView : CSAdBaseHybridModel("title_subtitle_banner") {
    companion object {
        const val STYLE_NAME = "title_subtitle_banner"
    }

    var title: String? = null
    var title_size: Int = 19
    var title_color: String = "000000"
    var subtitle: String? = null
    var subtitle_size: Int = 16
    var subtitle_color: String = "FFFFFF"
    var pretitle: String? = null
    var pretitle_size: Int = 18
    var pretitle_color: String = "FFFFFF"
    var info_stars: Int? = null
    var overlay_shadow: Boolean? = false
    var main_container: CSContainerHybridView? = null
    var bottom_container: CSContainerHybridView? = null
    /**
     * This field is nullable, yet it defaults to a list of four values rather than null.
     */
    var insets: List<Int>? = listOf(12, 0, 20, 0)
    var dismissButtonHidden = false
}
