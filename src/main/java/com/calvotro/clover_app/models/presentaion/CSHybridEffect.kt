package com.calvotro.clover_app.models.presentaion

/**
 * An effect of a node: "interpolating" (moves with the device tilt by range_h / range_v dp),
 * "rotation" (one turn per duration seconds) or "translation" (scrolls the image along axis_h /
 * axis_v, -1, 0 or 1, once per duration seconds).
 */
class CSHybridEffect {
    var name: String? = null
    var range_h: Int = 0
    var range_v: Int = 0
    var clockwise: Boolean? = null
    var duration: Int = 0
    var axis_h: Int = 0
    var axis_v: Int = 0
}
