package com.calvotro.clover_app.models.presentaion

/**
 * One ad of the cached "banner_popups" list. The no-arg constructor lets Gson keep the defaults of
 * the item (priority 10 and so on); presentationName is filled from ad_key after parsing.
 */
class CSAdItemModel : CSPresentationItemModel("") {
    var ad_key: String = ""

    /**
     * Opened when the ad card is tapped.
     */
    var link: String? = null

    /**
     * Every image must be in the cache (or downloadable) before the ad may show.
     */
    var pre_download_image_urls: List<String>? = null
}
