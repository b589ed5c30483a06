/*
 * File and content helpers that choose a cache directory, read whole files or streams into byte
 * arrays, check whether a document Uri allows deletion, and append text to a file that may not
 * exist yet.
 */
package com.calvotro.clover_app.helpers

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

val Context.diskCacheDir:String get() {
    // External cache is preferred when storage is mounted or built in, but externalCacheDir can
    // still be null, so internal cacheDir is the fallback.
    val cachePath = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
        externalCacheDir ?: this.cacheDir
    } else {
        cacheDir
    }
    return cachePath.path
}

@Throws(IOException::class)
fun File.readBytes(): ByteArray? {
    // Returns null for a missing file, which keeps "absent" apart from an empty file's empty
    // array.
    if (!exists()) return null
    return FileInputStream(this).use { fileInputStream->
         fileInputStream.readBytes()
    }
}


@Throws(IOException::class)
fun InputStream.readBytes(): ByteArray {
    val bytes = ByteArrayOutputStream(1024)
    val buff = ByteArray(1024)
    var len = 0
    // Reads in 1024-byte chunks until read returns -1, writing only the len bytes actually filled,
    // since the last chunk is usually partial.
    while (read(buff).also { len = it } != -1) {
        bytes.write(buff, 0, len)
    }
    val result = bytes.toByteArray()
    bytes.close()
    return result
}

fun Uri.supportDelete(context: Context): Boolean{
    val projection = arrayOf(
        DocumentsContract.Document.COLUMN_FLAGS
    )
    context.contentResolver.query(this, projection, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val flags = cursor.getInt(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS))
            // Tests the delete bit of the flags bitmask; a null cursor or an empty result falls
            // through to false.
            return flags and DocumentsContract.Document.FLAG_SUPPORTS_DELETE != 0
        }
    }
    return false
}

/**
 * Appends the text, first creating the parent directories and the file when they do not exist.
 */
@Throws(IOException::class)
fun File.appendTextOrCreate(text: String) {
    parentFile?.mkdirs()
    if (!exists()) createNewFile()
    appendText(text)
}
