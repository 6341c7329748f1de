/*
 * Hashes text encoded as UTF-8 with MD5 or SHA-1 and returns the digest as lower-case hex.
 */
package com.syvetor.biwho.utils;

import java.security.MessageDigest;

/** Lower-case hex digests of UTF-8 text. */
public class MD5 {

    public static String getMD5(String s) {
        return digest("MD5", s);
    }

    public static String encryptToSHA(String s) {
        return digest("SHA-1", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"))) {
                // Each byte is masked to 0..255 and written as two digits, e.g. -1 gives "ff" and
                // 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions come back as an unchecked one, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
