package com.tortatix.sdk.core.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over UTF-8 text with a 16-character key: the protocol's encoding.
 */
public final class Codec {

    public static byte[] encrypt(String text, String key) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            Log2.error("Codec", "encrypt failed: " + e);
            return null;
        }
    }

    /**
     * Gives null when the data can't be decrypted.
     */
    public static String decrypt(byte[] data, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
        } catch (Exception e) {
            Log2.error("Codec", "decrypt failed: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
