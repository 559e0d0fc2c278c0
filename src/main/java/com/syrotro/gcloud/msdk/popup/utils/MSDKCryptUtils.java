/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, packing each result into
 * one string: a one-digit key-type id, the Base64 of a random 16-byte IV, then the Base64
 * ciphertext. Encryption takes an AES key from the Android Keystore and falls back to a key kept
 * in an app-private file when the Keystore yields none. Decryption reads the id back and fetches
 * the matching key. It also accepts a third type whose AES key sits in SharedPreferences, wrapped
 * by a Keystore RSA pair. Keys are created on first use and reused afterwards, and failures are
 * logged and returned as an empty string or null instead of exceptions.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class MSDKCryptUtils {

    /**
     * Transformation used for every AES encrypt and decrypt. The separate block-mode and padding
     * names must match it, because the Keystore key is generated allowing only those.
     */
    private final static String AES_MODE = "AES/CBC/PKCS7Padding";
    private final static String AES_BLOCK_MODES = "CBC";
    private final static String AES_ENCRYPTION_PADDINGS = "PKCS7Padding";

    private final static String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private final static String RSA_BLOCK_MODES = "ECB";
    private final static String RSA_ENCRYPTION_PADDINGS = "PKCS1Padding";

    private final static String ALGORITHM_AES = "AES";
    private final static String ALGORITHM_RSA = "RSA";
    private final static String KEY_ALIAS_AES = "MSDKPopupAESKey";
    private final static String KEY_ALIAS_RSA = "MSDKPopupRSAKey";
    private final static String AndroidKeyStore = "AndroidKeyStore";

    private final static String POPUP_SP = "POPUP_SP";
    private final static String AES_UUID = "AES_UUID";

    /**
     * Called by decrypt with the plaintext bytes when the content was made with a key type other
     * than KEYSTORE_AES.
     */
    public interface OnUpdateEncryptionListener {
        void onUpdate(byte[] obj);
    }

    /**
     * IV length in bytes, equal to the AES block size; getIvDataBase64Len works from this same 16.
     */
    private final static int ivLen = 16;

    public static String decrypt(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return decrypt(context, content.getBytes(), null);
    }

    public static String decrypt(Context context, String content, OnUpdateEncryptionListener listener) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return decrypt(context, content.getBytes(), listener);
    }

    public static String encrypt(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return encrypt(context, content.getBytes());
    }

    /**
     * Null or empty input, and a missing key, give "". An exception during encryption gives null,
     * so callers must handle both.
     */
    public static String encrypt(Context context, byte[] content) {
        if (context == null || (content == null || content.length <= 0)) {//内容必须不能为空
            return "";
        }

        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            KeyEntry keyEntry = getKey(context);
            // getKey only reports KEYSTORE_AES or SIMPLE, so encrypt never produces the
            // KEYSTORE_RSA id.
            if (keyEntry.key == null || keyEntry.type == KeyEntry.Type.UNKNOWN) {
                return "";
            }

            // A fresh IV per call makes two encryptions of the same text differ, and it travels in
            // the output because decrypt needs it.
            byte[] ivData = getRandomIVData();
            // With Base64.DEFAULT the 16 IV bytes encode to 24 characters plus a trailing newline,
            // a fixed 25 characters that decrypt counts on.
            String saltFragmentData = Base64.encodeToString(ivData, Base64.DEFAULT);

            //第一块，类型
            String resultData = keyEntry.type.id + saltFragmentData;
            //第二块，AES加密数据
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivData);
            // The caller-supplied IV is accepted for the Keystore key only because that key was
            // generated without requiring randomized encryption.
            cipher.init(Cipher.ENCRYPT_MODE, keyEntry.key, ivParameterSpec);
            byte[] plainFragmentData = cipher.doFinal(content);
            resultData += Base64.encodeToString(plainFragmentData, Base64.DEFAULT);

            return resultData;
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    public static String decrypt(Context context, byte[] content) {
        return  decrypt(context, content, null);
    }

    /**
     * Expects the layout encrypt produces: byte 0 is the type digit, the next 25 bytes are the
     * Base64 IV, and the rest is the Base64 ciphertext. Any parse, key or cipher failure returns
     * "".
     */
    public static String decrypt(Context context, byte[] content, OnUpdateEncryptionListener listener) {
        if (context == null || (content == null || content.length <= 1)) {
            return "";
        }

        Key key;
        int type;
        try {
            // Only the first byte is parsed, so the type id must be a single digit; a non-digit
            // first byte returns "" here.
            type = Integer.valueOf(new String(content, 0, 1));
        } catch (Exception e) {
            return "";
        }
        try {
            // An id with no matching Type maps to UNKNOWN and returns "", so content starting with
            // "7" ends here.
            switch (KeyEntry.Type.valueOf(type)) {
                case KEYSTORE_AES:
                    key = getKeyFromKeyStore();
                    break;
                case KEYSTORE_RSA:
                    key = getKeyByRSA(context);
                    break;
                case SIMPLE:
                    key = getSimpleKey(context);
                    break;
                case UNKNOWN:
                default:
                    return "";
            }
            if (key == null) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(AES_MODE);

            // For the 16-byte IV the segment spans bytes 1 to 25, and the ciphertext starts at
            // offset 26 and takes content.length - 26 bytes.
            int saltDataLen = getIvDataBase64Len();
            //第一块，类型，占一个字节
            int offset = 1;
            //第二块，IV数据
            byte[] ivData = Base64.decode(content, offset, saltDataLen, Base64.DEFAULT);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivData);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            //第三块，加密数据
            offset += saltDataLen;
            byte[] b = Base64.decode(content, offset, (content.length - 1 - saltDataLen), Base64.DEFAULT);
            byte[] deFragmentData = cipher.doFinal(b);

            // Ids 2 and 3 already pass the first test, so the listener fires for KEYSTORE_RSA and
            // SIMPLE content and never for KEYSTORE_AES.
            if (listener != null) {
                if (type > KeyEntry.Type.KEYSTORE_AES.id) {
                    listener.onUpdate(deFragmentData);
                } else if (type > KeyEntry.Type.KEYSTORE_RSA.id) {
                    listener.onUpdate(deFragmentData);
                }
            }

            // The plaintext is rebuilt with the platform default charset, the same one
            // String.getBytes used in encrypt.
            return new String(deFragmentData);
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return "";
    }

    // Length of the Base64 (DEFAULT flags) encoding of the IV, including line breaks
    private static int getIvDataBase64Len() {
        // Worked value: 16 / 3 is about 5.33, whose ceiling 6 times 4 gives 24 characters. 24 / 76
        // adds no inner line breaks, and + 1 counts the trailing newline, giving 25.
        double div = 16.0 / 3;
        int base = ((int) Math.ceil(div)) * 4;
        return base + base / 76 + 1;
    }

    /**
     * Prefers the Keystore AES key and falls back to the file-based key, tagging the entry with
     * the type that decrypt later uses to pick the same key. If both fail, key is null and encrypt
     * returns "".
     */
    private static KeyEntry getKey(Context context) {
        KeyEntry keyEntry = new KeyEntry();
        Key key = getKeyFromKeyStore();
        keyEntry.type = KeyEntry.Type.KEYSTORE_AES;
        if (key == null) {
            key = getSimpleKey(context);
            keyEntry.type = KeyEntry.Type.SIMPLE;
        }
        keyEntry.key = key;
        return keyEntry;
    }

    /**
     * Returns the RSA pair under KEY_ALIAS_RSA, generating it on first use with a self-signed
     * certificate valid for ten years. On an error, or when the stored key is not a private key,
     * it returns null.
     */
    private static KeyPair getKeyPairFromKeyStore(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS_RSA)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 10);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS_RSA)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS_RSA))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA, AndroidKeyStore);
                kpGenerator.initialize(spec);
                return kpGenerator.generateKeyPair();
            } else {
                Key key = keyStore.getKey(KEY_ALIAS_RSA, null);
                if (key instanceof PrivateKey) {
                    Certificate certificate = keyStore.getCertificate(KEY_ALIAS_RSA);
                    return new KeyPair(certificate.getPublicKey(), (PrivateKey) key);
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    /**
     * Builds an AES key from a 16-character string stored in SharedPreferences encrypted with the
     * RSA public key. The first call creates and stores the string, and later calls decrypt it
     * with the private key. Any RSA failure returns null, which decrypt turns into "".
     */
    private static Key getKeyByRSA(Context context) {
        KeyPair keyPair = getKeyPairFromKeyStore(context);
        if (keyPair != null) {
            SharedPreferences sp = context.getSharedPreferences(POPUP_SP, Context.MODE_PRIVATE);
            String encAesUUID = null;
            if (sp.contains(AES_UUID)) {
                encAesUUID = sp.getString(AES_UUID, "");
            }
            String AesStr = null;
            if (TextUtils.isEmpty(encAesUUID)) {
                // A UUID without dashes is 32 hex characters; the first 16 give 16 bytes, an
                // AES-128 key.
                AesStr = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                try {
                    String encAesData = encryptByRSA(AesStr, keyPair);
                    // commit writes synchronously, so the stored value is in place before the key
                    // is returned.
                    sp.edit().putString(AES_UUID, encAesData).commit();
                }catch (Exception e){
                    MSDKPopupLog.e(e.toString());
                    return null;
                }
            }else {
                try {
                    AesStr = decryptByRSA(encAesUUID, keyPair);
                }catch (Exception e) {
                    MSDKPopupLog.e(e.toString());
                    return null;
                }
            }
            if (!TextUtils.isEmpty(AesStr)) {
                return new SecretKeySpec(AesStr.getBytes(), ALGORITHM_AES);
            }
        }
        return null;
    }


    /**
     * Inverse of encryptByRSA: Base64-decodes, decrypts with the private key and rebuilds the
     * string.
     */
    private static String decryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] dec = cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
        return new String(dec);
    }

    /**
     * Encrypts with the public key and returns Base64 with DEFAULT flags, the form decryptByRSA
     * decodes.
     */
    private static String encryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        byte[] enc = cipher.doFinal(content.getBytes());
        return Base64.encodeToString(enc, Base64.DEFAULT);
    }

    /**
     * Returns the existing Keystore AES key or generates it on first use; any exception yields
     * null, so getKey falls back to the file key.
     */
    @SuppressLint("WrongConstant")
    private static Key getKeyFromKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
            if (keyStore != null) {
                keyStore.load(null);

                if (keyStore.containsAlias(KEY_ALIAS_AES)) {
                    return keyStore.getKey(KEY_ALIAS_AES, null);
                } else {

                    KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
                    // The key is limited to encrypting and decrypting with CBC and PKCS7Padding.
                    // Randomized encryption is not required, so encrypt may pass its own IV.
                    keyGen.init(new KeyGenParameterSpec.Builder(KEY_ALIAS_AES,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(AES_BLOCK_MODES)
                            .setEncryptionPaddings(AES_ENCRYPTION_PADDINGS)
                            .setUserAuthenticationRequired(false)
                            .setRandomizedEncryptionRequired(false)
                            .build());
                    return keyGen.generateKey();
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
        }
        return null;
    }

    /**
     * Keeps a 16-character key in a file under the app files directory, bit-flipped and
     * Base64-encoded. The first call creates the file, and later calls only read it. Any exception
     * or failed file step returns null.
     */
    private static Key getSimpleKey(Context context) {
        try {
            final String fileName = ".MSDKPopupConfig/.MSDKPopupConfig";
            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        return null;
                    }
                }
                if (!file.createNewFile()) {
                    return null;
                }
                String simpleKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                String localEncryData = simpleEncrypt(simpleKey);
                if (!FileUtils.write(file.getAbsolutePath(), localEncryData.getBytes())) {
                    return null;
                }
                // Once the key is stored, the write permission is cleared for every user.
                file.setWritable(false, false);
            }
            String localSimpleEncryData = new String(FileUtils.read(file));
            String simpleKey = simpleDecrypt(localSimpleEncryData);
            return new SecretKeySpec(simpleKey.getBytes(), ALGORITHM_AES);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * XOR with 0xFFFFFFFF inverts every bit of each byte, so applying it twice restores the input,
     * which is what simpleDecrypt does.
     */
    private static String simpleEncrypt(String data) {
        byte[] encryptArray = data.getBytes();
        for (int i = 0; i < encryptArray.length; ++i) {
            encryptArray[i] ^= 0xFFFFFFFF;
        }
        return Base64.encodeToString(encryptArray, Base64.DEFAULT);
    }

    private static String simpleDecrypt(String data) {
        byte[] decryptArray = Base64.decode(data, Base64.DEFAULT);
        for (int i = 0; i < decryptArray.length; ++i) {
            decryptArray[i] ^= 0xFFFFFFFF;
        }
        return new String(decryptArray);
    }

    /**
     * Draws 16 bytes from a new SecureRandom on each call.
     */
    private static byte[] getRandomIVData() {
        byte[] ivData = new byte[ivLen];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(ivData);
        return ivData;
    }

    /**
     * Pairs a key with the type id written as the first character of the encrypted output.
     */
    private static class KeyEntry {
        public enum Type {
            UNKNOWN(-1),
            KEYSTORE_AES(0x1),
            KEYSTORE_RSA(0x2),
            SIMPLE(0x3);

            public int id;

            Type(int type) {
                id = type;
            }

            /**
             * Linear search over the constants by id; an id that matches none, such as 0 or 4,
             * gives UNKNOWN instead of throwing.
             */
            public static Type valueOf(int type) {
                for (Type s : Type.values()) {
                    if (type == s.id) {
                        return s;
                    }
                }
                return UNKNOWN;
            }
        }

        public Type type;
        public Key key;
    }

}
