/*
 * Turns a string into Base64 text that can travel in a URL or a header without escaping.
 */
package com.bravimex.weathergo.core.service.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the client uuid for the x-uuid header and the whitelist request: URL-safe Base64 of the
 * UTF-8 bytes, without padding or line breaks.
 */
public class UuidCodec {

    public static String encode(String text) {
        // NO_WRAP keeps the output on one line, and NO_PADDING drops the trailing '=' characters.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
