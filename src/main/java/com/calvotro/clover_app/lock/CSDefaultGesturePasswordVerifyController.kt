/*
 * Stores and checks a gesture pattern as a comma-joined string of point numbers in one private
 * SharedPreferences file, under a custom key or the default one. Checking a pattern and testing
 * whether one exists both read through getPassword, and saving writes through resetPassWord.
 */
package com.calvotro.clover_app.lock

import android.content.Context

private const val password = "password"

class CSDefaultGesturePasswordVerifyController(val context: Context) :
    CSPasswordVerifyController() {

    val sharedPreferenceName: String
        get() = "com.calvotro.clover_app.views.CSLocusPassWordView"
    val key
        get() = customKey ?: password

    var customKey: String? = null

    override fun verifyStoredPassword(rawPassWord: List<Int>): Boolean {
        // With nothing stored, any pattern passes. Otherwise [2,5,8] must match the stored "2,5,8"
        // exactly, and an empty list becomes null, which never equals a stored string.
        return !isPassWordExist()||
                 getPassword(context) == rawPassWord.toPasswordString()
    }

    // 以逗号连接各点序号，空列表返回 null
    private fun List<Int>.toPasswordString():String? {
        if(isNotEmpty()){
            val buffer=StringBuffer()
            forEach {
                buffer.append(",")
                buffer.append(it)
            }
            // For example, [1,4,7] builds ",1,4,7", and dropping the first character leaves
            // "1,4,7".
            return buffer.deleteCharAt(0).toString()
        }
        return null
    }

    fun getPassword(context: Context,key:String=this.key):String? {
        val sp = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        return sp.getString(key, "")
    }

    override fun isPassWordExist(): Boolean {
        val savedPw = getPassword(context)
        // A missing key reads back as "" through the default value, so both null and empty mean no
        // password.
        return if (savedPw == null) {
            false
        } else !(savedPw.isEmpty())
    }

    override fun savePassWord(rawPassWord: List<Int>) {
        resetPassWord(context,key,rawPassWord.toPasswordString())
    }

    fun resetPassWord(context: Context,key: String=this.key,gesturePassword:String?){
        val sp = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, gesturePassword)
        editor.commit()
    }
}
