package com.calvotro.clhaze;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Response encoding ("haze"). A body is deflated (zlib) and then encoded with a key (the API name,
 * e.g. "imoney") and a salt (the number the server sends in the cl-time header). Decoding is the
 * exact inverse: decode with the same key and salt, then inflate.
 * <p>
 * Encoding: a key stream is made of HMAC-SHA256 blocks, keyed with SHA-256 of the key and fed
 * with the salt and a block counter; every byte is xored with the stream and with the previous
 * encoded byte, so a changed byte also garbles the one after it.
 */
public class CLHaze {

    private static final int BLOCK = 32;

    /**
     * The salt bytes for a salt id. Same bytes as encode() derives from the id's decimal text, so
     * encode(key, data, "123") is undone by decode(key, bytes, getApiSalt(123)).
     */
    public static byte[] getApiSalt(int saltId) {
        return getSalt(String.valueOf(saltId));
    }

    private static byte[] getSalt(String salt) {
        return sha256((salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A null key is an empty key.
     */
    public static byte[] encode(String key, byte[] data, String salt) {
        byte[] stream = keyStream(key, getSalt(salt), data.length);
        byte[] out = new byte[data.length];
        int prev = 0;
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ stream[i] ^ prev);
            prev = out[i];
        }
        return out;
    }

    public static byte[] decode(String key, byte[] data, byte[] salt) {
        byte[] stream = keyStream(key, salt, data.length);
        byte[] out = new byte[data.length];
        int prev = 0;
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ stream[i] ^ prev);
            prev = data[i];
        }
        return out;
    }

    public static byte[] Deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Throws IllegalArgumentException when the data is not a complete zlib stream.
     */
    public static byte[] Inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length * 4));
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("incomplete deflate data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * The body as text: decoded and inflated when the response has the header field (its value is
     * the salt id), otherwise as sent (charset from the headers, UTF-8 by default).
     */
    public static String DecodeAPI(String key, String headerField, NetworkResponse response) throws UnsupportedEncodingException {
        String saltValue = response.headers == null ? null : response.headers.get(headerField);
        if (saltValue == null) {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        }
        byte[] bytes = Inflate(decode(key, response.data, getApiSalt(Integer.parseInt(saltValue.trim()))));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] keyStream(String key, byte[] salt, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(sha256(keyBytes), "HmacSHA256"));
            byte[] stream = new byte[length];
            for (int block = 0; block * BLOCK < length; block++) {
                mac.update(salt);
                mac.update(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
                byte[] out = mac.doFinal();
                System.arraycopy(out, 0, stream, block * BLOCK, Math.min(BLOCK, length - block * BLOCK));
            }
            return stream;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
