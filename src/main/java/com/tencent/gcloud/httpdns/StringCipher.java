/*
 * Converts strings to and from an encoded cipher text through the native SafeJni.encryptPayload,
 * whose last argument selects the direction: 1 when encrypting and 0 when decrypting. Both methods
 * return an empty string for an empty src or seed, or on any exception.
 */
package com.tencent.gcloud.httpdns;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.nio.charset.Charset;

/**
 * String crypto utils.
 */
public final class StringCipher {
    /**
     * Decodes src with CodecUtils first, then runs mode 0 and reads the bytes as UTF-8; a null
     * native result also yields an empty string.
     */
    public static String decrypt(String src, String seed) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(seed)) {
            return "";
        }

        try {
            byte[] keyed = CodecUtils.decode(src);
            byte[] data = SafeJni.encryptPayload(keyed, seed, 0);
            if (data == null) {
                return "";
            }
            return new String(data, Charset.forName("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reverse path of decrypt: the UTF-8 bytes of src go through mode 1, and the result is encoded
     * with CodecUtils.
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String src, String seed) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(seed)) {
            return "";
        }

        try {
            byte[] byteSrc = src.getBytes("utf-8");
            byte[] encryptedKey = SafeJni.encryptPayload(byteSrc, seed, 1);
            return CodecUtils.encode(encryptedKey);
        } catch (Exception e) {
            return "";
        }
    }
}
