/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The key is rebuilt from
 * the seed on each call, so the same seed always gives the same key. encrypt returns UTF-8 text as
 * single-line Base64 and decrypt expects exactly that form; both may throw on bad input.
 */
package com.selnelia.histor.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of stored passwords: the key is derived from the seed (SHA-256, first 16 bytes), the text is
 * kept as Base64.
 */
public class AESEncryptor {

    private static SecretKeySpec key(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        byte[] raw = new byte[16];
        // 16 bytes give a 128-bit AES key; the other 16 bytes of the 32-byte hash are dropped.
        System.arraycopy(hash, 0, raw, 0, 16);
        return new SecretKeySpec(raw, "AES");
    }

    public static String encrypt(String seed, String clearText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(seed));
        // NO_WRAP keeps the Base64 on one line, and decrypt must decode with the same flag.
        return Base64.encodeToString(cipher.doFinal(clearText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(seed));
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }
}
