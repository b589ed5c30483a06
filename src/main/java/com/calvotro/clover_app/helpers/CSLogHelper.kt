/*
 * Gates all logging behind the shared LOG_ENABLE switch, which starts false, so every method does
 * nothing until a caller turns it on. Output goes to logcat at debug or error level, or to a file
 * through appendTextOrCreate, followed by a debug note naming that file.
 */
package com.calvotro.clover_app.helpers

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.LocalDate

/**
 * CSLogHelper is Generic Debug Purpose Tooling Helper
 */
object CSLogHelper {
    @JvmStatic
    var LOG_ENABLE:Boolean = false

    @JvmStatic
    fun debugLog(tag:String,message:String ) {
        if ( LOG_ENABLE == true  ) {
            Log.d(tag,message)
        }
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun logToFile(context: Context,tag:String,text:String,filePath:String?=null) {
        if ( LOG_ENABLE == true  ) {
            val currentDate = Instant.now().toString()
            val logFile:File
            if ( filePath != null ) {
                logFile = File(filePath)
            }
            else {
                // Without filePath, the name is the ISO local date joined directly to log.txt in
                // the cache directory, giving one file per day.
                val logFileName = LocalDate.now().toString() + "log.txt"
                logFile = File(context.cacheDir, logFileName)
            }

            logFile.appendTextOrCreate("$currentDate - $tag - $text\n")
            debugLog(tag,"logToFile - file: " +  logFile.path + " text: " + text)
        }
    }

    fun debugLog(tag:String,message:String, tr:Throwable ) {
        if ( LOG_ENABLE == true  ) {
            Log.e(tag,message,tr)
        }
    }

    /**
     * The lambda runs only when logging is on, so the message is never built otherwise.
     */
    fun debugLog(tag:String, message:() -> String ) {
        if ( LOG_ENABLE == true  ) {
            Log.d(tag, message())
        }
    }
}
