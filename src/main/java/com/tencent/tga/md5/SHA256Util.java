/*
 * Hashes text with SHA-256 and renders the 32-byte digest as 64 lower-case hex digits, two per
 * byte.
 */
package com.tencent.tga.md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {
    /** The SHA-256 of the text's UTF-8 bytes, as lower-case hex. */
    public static String getSHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x keeps the leading zero, so byte 0x0a gives "0a" rather than "a", and a
                // negative byte such as -1 prints as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
