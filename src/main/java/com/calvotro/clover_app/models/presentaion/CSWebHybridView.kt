/*
 * A web node of the hybrid ad, holding nothing but its url.
 */
package com.calvotro.clover_app.models.presentaion

class CSWebHybridView : CSAdBaseHybridModel(STYLE_NAME) {
    companion object {
        const val STYLE_NAME = "web"
    }

    var url: String? = null
}
