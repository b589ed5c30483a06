package com.calvotro.clover_app.models.presentaion

class CSVideoPlayerHybridView : CSAdBaseHybridModel(STYLE_NAME) {
    companion object {
        const val STYLE_NAME = "video"
    }

    /**
     * The video address; its query may hold autorepeat, mute, gravity (0/1/2) and control.
     */
    var url: String? = null
}
