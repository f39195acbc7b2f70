/*
 * Undoes the encryption applied to a Base64 string and returns the plaintext. The key bytes are
 * derived from a text key by hashing it.
 */
package com.bravimex.weathergo.core.service.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the uuid handed out by the whitelist request: AES/ECB/PKCS5Padding over standard Base64
 * text, with the key taken as the first 16 bytes of SHA-256 of the key text (UTF-8).
 */
public class CryptoUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String decrypt(String data, String key) throws Exception {
        // SHA-256 always gives 32 bytes. Keeping the first 16 yields an AES-128 key for any length
        // of key text, including an empty one.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        // ECB mode takes no IV, so init needs only the key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // A wrong key or altered text usually fails the padding check inside doFinal and throws,
        // and the exception reaches the caller.
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, UTF_8);
    }
}
