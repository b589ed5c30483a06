/*
 * Builds the user-variant tags and language sent as app state. generateModel always adds exactly
 * one of pro or free, with icity placed before it and debug after it.
 */
package com.calvotro.clover_app.models.presentaion

import java.util.Locale

data class CSAppStateInfoModel(
    var user_varient: List<String>,
    var locale: String
){
    companion object{
        const val USER_VARIENT_FREE = "free"
        const val USER_VARIENT_PRO_AD = "pro_ad"
        const val USER_VARIENT_PRO = "pro"
        const val USER_VARIENT_ICITY = "icity"
        const val USER_VARIENT_DEBUG = "debug"

        fun generateModel(icity: Boolean, pro: Boolean = false, debug: Boolean = false, locale: Locale): CSAppStateInfoModel{
            val userList = mutableListOf<String>().also {
                if(icity) it.add(USER_VARIENT_ICITY)

                // Pro needs icity as well: pro=true with icity=false gives [free], and both true
                // gives [icity, pro].
                if(pro && icity) it.add(USER_VARIENT_PRO)
                else it.add(USER_VARIENT_FREE)
                if(debug) it.add(USER_VARIENT_DEBUG)
            }
            // Only the language code is kept, so any country part of the locale is dropped.
            val localeStr = locale.language
            return CSAppStateInfoModel(userList, localeStr)
        }
    }
}
