/*
 * Turns a server timestamp into a Date, or null when the text is null or does not fit. The offset
 * is first rewritten into a form the pattern accepts, and then a strict, US-locale
 * SimpleDateFormat parses the result.
 */
package com.bravimex.weathergo.core.service.remote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the ISO-8601 times the weather server sends, such as 2026-12-15T07:31:00+08:00 or
 * 2026-12-14T23:31:00Z. The offset is rewritten to the RFC 822 form (+0800) first, because
 * SimpleDateFormat reads the ISO form (XXX) only from API 24 on.
 */
public class DateParser {
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        int length = value.length();
        if (value.endsWith("Z")) {
            value = value.substring(0, length - 1) + "+0000";
        } else if (length > 6 && value.charAt(length - 3) == ':'
                && (value.charAt(length - 6) == '+' || value.charAt(length - 6) == '-')) {
            // A colon offset loses its colon. For example, 2026-12-15T07:31:00-05:30 has length
            // 25, with ':' at index 22 and '-' at index 19, so it becomes
            // 2026-12-15T07:31:00-0530.
            value = value.substring(0, length - 3) + value.substring(length - 2);
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over
        // into the next year.
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
