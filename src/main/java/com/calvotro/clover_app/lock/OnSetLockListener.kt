package com.calvotro.clover_app.lock

/**
 * What a lock fragment tells its host: the lock is done (unlocked in state 0, cleared in 3, new
 * password saved in 4), the user chose the password instead of the fingerprint, or asked for a
 * forgotten password.
 */
interface OnSetLockListener {
    fun onLockSucceed(state: Int)

    fun onUsePassword()

    fun onForgotPassword()
}
