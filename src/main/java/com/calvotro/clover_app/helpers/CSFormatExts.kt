/*
 * Converts milliseconds by integer division, so results truncate: 119999 ms gives 1 minute.
 */
package com.calvotro.clover_app.helpers

fun millsToSeconds(mills: Long): Long{
    return (mills / 1000)
}

fun millsToMinutes(mills: Long): Long{
    return (mills / 60000)
}
