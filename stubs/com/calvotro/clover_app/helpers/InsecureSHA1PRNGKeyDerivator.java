// STAND-IN: replaces the outside helper InsecureSHA1PRNGKeyDerivator, which is not on Maven Central.
// Written from its one caller (CSEncryptHelper.deriveKey); it derives a key of the asked length
// from the seed, always the same for the same seed. It does NOT reproduce the old
// SecureRandom("SHA1PRNG", "Crypto") output, so keys made by old app versions will not match.
package com.calvotro.clover_app.helpers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InsecureSHA1PRNGKeyDerivator {

    private InsecureSHA1PRNGKeyDerivator() {
    }

    /**
     * SHA-1 blocks of (seed, block counter), joined and cut to keySizeInBytes.
     */
    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] key = new byte[keySizeInBytes];
            int counter = 0;
            for (int offset = 0; offset < keySizeInBytes; offset += 20, counter++) {
                sha1.update(seed);
                sha1.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                byte[] block = sha1.digest();
                System.arraycopy(block, 0, key, offset, Math.min(20, keySizeInBytes - offset));
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
