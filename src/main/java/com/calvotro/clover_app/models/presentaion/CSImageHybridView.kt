package com.calvotro.clover_app.models.presentaion

class CSImageHybridView : CSAdBaseHybridModel(STYLE_NAME) {
    companion object {
        const val STYLE_NAME = "image"
    }

    var url: String? = null

    /**
     * Width in dp; 0 or less takes the base width of the whole ad.
     */
    var width: Int = 0
}
