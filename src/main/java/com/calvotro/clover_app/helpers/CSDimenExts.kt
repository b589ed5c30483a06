package com.calvotro.clover_app.helpers

/**
 * dp to px with the system density, e.g. 414.dp.
 */
val Int.dp: Int
    get() = DimenHelper.dp2px(this.toFloat())
