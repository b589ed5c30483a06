/*
 * Provides AES helpers that convert between strings, raw bytes, uppercase hex text and streams.
 * String keys pass through deriveKey, which asks InsecureSHA1PRNGKeyDerivator for 16 key bytes.
 * The ByteArray overloads use the given bytes as the key directly. Block calls use
 * AES/ECB/ZeroBytePadding and return hex via encodeByteArray, which decodeString reverses. The
 * stream helpers use AES/CBC/PKCS5Padding.
 */
package com.calvotro.clover_app.helpers

import java.io.InputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CSEncryptHelper {
    private fun appendHexPair(bt: Byte, stringBuffer: StringBuffer) {
        // Infix calls evaluate left to right, so this is (bt shr 4) and 0x0F. The mask removes
        // sign extension: byte -1 becomes int -1, shifting keeps it -1, and masking gives 15, so
        // the character is 'F'.
        val high = "0123456789ABCDEF"[bt.toInt() shr 4 and 0x0F]
        val low = "0123456789ABCDEF"[bt.toInt() and 0x0F]
        stringBuffer.apply {
            append(high)
            append(low)
        }
    }

    fun encodeByteArray(byteArray: ByteArray?): String {
        if (byteArray == null) {
            // A null array yields an empty string rather than throwing.
            return ""
        }
        // Each byte becomes two characters, so the capacity is exact. For example, bytes 0x1A and
        // -1 give "1AFF".
        val stringBuffer = StringBuffer(byteArray.size * 2)
        for (bt in byteArray) {
            appendHexPair(bt, stringBuffer)
        }

        return stringBuffer.toString()
    }

    @Throws(Exception::class)
    fun encrypt(key: String, cleartext: String): String {
        val rawKey = getRawKey(key)
        // toByteArray here and String(result) in decrypt both default to UTF-8.
        val result = encrypt(rawKey, cleartext.toByteArray())
        return encodeByteArray(result)
    }

    @Throws(Exception::class)
    fun decrypt(key: String, encrypted: String): String {
        val enc = decodeString(encrypted)
        val rawKey = getRawKey(key)
        val result = decrypt(rawKey, enc)
        return String(result)
    }

    fun getRawKey(key: String): SecretKeySpec {
        return deriveKey(key, 16)
    }

    @Throws(Exception::class)
    fun encrypt(raw: SecretKeySpec?, clear: ByteArray?): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding")
        cipher.init(Cipher.ENCRYPT_MODE, raw)
        return cipher.doFinal(clear)
    }

    @Throws(Exception::class)
    fun decrypt(raw: SecretKeySpec?, encrypted: ByteArray?): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding")
        cipher.init(Cipher.DECRYPT_MODE, raw)
        return cipher.doFinal(encrypted)
    }

    fun decodeString(source: String): ByteArray {
        // Expects even-length hex. An odd trailing character is dropped by the integer division,
        // and a non-hex pair throws NumberFormatException. For example, "1AFF" gives 26, then 255,
        // which toByte stores as -1.
        val result = ByteArray(source.length / 2)
        for (i in result.indices) {
            val index = i * 2
            val j = source.substring(index, index + 2).toInt(16)
            result[i] = j.toByte()
        }
        return result
    }

    private fun deriveKey(seed: String, keyLength: Int): SecretKeySpec {
        val key = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed.toByteArray(), keyLength)
        return SecretKeySpec(key, "AES")
    }

    //for ByteArray as key
    @Throws(Exception::class)
    fun encrypt(byteArray: ByteArray, cleartext: String): String {
        // The array length must be 16, 24 or 32 bytes, or cipher.init throws when encrypt runs.
        val secretKeySpec = SecretKeySpec(byteArray, "AES")
        val cleartextByteArray = cleartext.toByteArray()
        val result = encrypt(secretKeySpec, cleartextByteArray)
        return encodeByteArray(result)
    }

    @Throws(Exception::class)
    fun decrypt(byteArray: ByteArray, encrypted: String): String {
        val secretKeySpec = SecretKeySpec(byteArray, "AES")
        val encrypted = decodeString(encrypted)
        val result = decrypt(secretKeySpec, encrypted)
        return String(result)
    }

    @Throws(Exception::class)
    fun encryptInputStreamByKeySpec(secretKeySpec: SecretKeySpec, inputStream: InputStream): CipherInputStream {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Both stream helpers create the same new 16-byte IV, so a stream from
        // encryptInputStreamByKeySpec only decrypts with decryptInputStreamByKeySpec and the same
        // key.
        val iv = ByteArray(16)
        val ips = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ips)
        // The returned stream transforms bytes as they are read, and closing it also closes
        // inputStream.
        return CipherInputStream(inputStream, cipher)
    }

    @Throws(Exception::class)
    fun decryptInputStreamByKeySpec(secretKeySpec: SecretKeySpec, inputStream: InputStream): CipherInputStream {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv = ByteArray(16)
        val ips = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ips)
        return CipherInputStream(inputStream, cipher)
    }
}
