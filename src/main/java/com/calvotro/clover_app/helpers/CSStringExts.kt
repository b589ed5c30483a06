/*
 * Matching is exact and case-sensitive, so "TRUE" or " 1" give false.
 */
package com.calvotro.clover_app.helpers

fun String.asBoolean(): Boolean{
    ///"1","true":true
    ///anything else:false
    return this == "1" || this == "true"
}
