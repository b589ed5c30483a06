package com.calvotro.clover_app.models.presentaion

/**
 * Placement of a node inside its container, all values in dp. A missing side is not fixed.
 */
class CSHybridLayout {
    /**
     * An inside image takes the height of the main container instead of its own.
     */
    var inside: Boolean? = null
    var left: Int? = null
    var top: Int? = null
    var right: Int? = null
    var bottom: Int? = null
    var width: Double? = null
    var height: Double? = null
}
