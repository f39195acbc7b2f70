/*
 * Hashes a string to a fixed 64-character hex string. The same input always gives the same output.
 */
package com.bravimex.weathergo.core.service.util;

import java.nio.charset.Charset;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature: lowercase hex SHA-256 of the UTF-8 bytes, safe to send as a header value.
 */
public class SignatureDigest {

    public static String digest(String text) throws DigestException {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked lookup failure into the DigestException that the method declares.
            throw new DigestException(e);
        }
        StringBuilder builder = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte gives two hex digits, high nibble first. The masks remove sign extension,
            // so byte -1 (0xff) becomes "ff", and forDigit yields lowercase letters.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
