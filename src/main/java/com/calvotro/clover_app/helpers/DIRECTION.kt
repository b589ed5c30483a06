package com.calvotro.clover_app.helpers

/**
 * The screen edge a banner popup slides in from.
 */
enum class DIRECTION {
    TOP, BOTTOM
}
