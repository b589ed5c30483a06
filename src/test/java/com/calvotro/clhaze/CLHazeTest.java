/*
 * Checks CLHaze the way the Retrofit converter uses it: deflate, then encode with key "imoney" and
 * the salt as decimal text. Decoding with the salt that getApiSalt derives from the same number
 * must give back the original UTF-8 bytes, non-ASCII text included.
 * HazeGsonConverterFactory.decodeData is expected to return null, not text, for a damaged body, a
 * mismatched salt or a short body.
 */
package com.calvotro.clhaze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.calvotro.imoney.net.HazeGsonConverterFactory;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The response encoding as the app's Retrofit converter uses it: key "imoney", salt id from the
 * cl-time header.
 */
public class CLHazeTest {
    private static final String JSON = "{\"base\":\"USD\",\"rates\":{\"USD\":1.0,\"CNY\":7.24},\"name\":\"人民币\"}";
    private static final int SALT = 1700000000;

    private static byte[] encoded() {
        return CLHaze.encode("imoney", CLHaze.Deflate(JSON.getBytes(StandardCharsets.UTF_8)), String.valueOf(SALT));
    }

    @Test
    public void decodeUndoesEncode() {
        byte[] deflated = CLHaze.Deflate(JSON.getBytes(StandardCharsets.UTF_8));
        byte[] encoded = encoded();
        // Encoding must change the deflated bytes, so a pass-through encoder would fail here.
        assertFalse(Arrays.equals(deflated, encoded));
        assertArrayEquals(JSON.getBytes(StandardCharsets.UTF_8),
                CLHaze.Inflate(CLHaze.decode("imoney", encoded, CLHaze.getApiSalt(SALT))));
        assertEquals(JSON, HazeGsonConverterFactory.decodeData(encoded, SALT, "imoney"));
    }

    @Test
    public void corruptBodyOrWrongSaltDecodesToNothing() {
        byte[] corrupt = encoded();
        // Flips a single bit in the middle byte, leaving the length intact.
        corrupt[corrupt.length / 2] ^= 0x40;
        assertNull(HazeGsonConverterFactory.decodeData(corrupt, SALT, "imoney"));
        assertNull(HazeGsonConverterFactory.decodeData(encoded(), SALT + 1, "imoney"));
        // Keeps only the first 10 bytes of a valid body.
        assertNull(HazeGsonConverterFactory.decodeData(Arrays.copyOf(encoded(), 10), SALT, "imoney"));
    }
}
