/*
 * Formats epoch millis into sortable date and time strings in a given zone or the default zone,
 * and normalises sunrise and sunset text from the server to "HH:mm". Every output goes through
 * format. formatTime's parsing loop first tries each input form in order and keeps the first
 * strict match.
 */
package com.bravimex.weathergo.time;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time strings that callers compare with each other: "yyyy-MM-dd" dates and "HH:mm"
 * times, zero-padded, so that string order is time order.
 */
public class DateUtil {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "HH:mm";

    /**
     * Server times come as epoch millis or as text starting in one of these forms (seconds and
     * an ISO offset after them are ignored, so the clock time is kept as written).
     */
    private static final String[] INPUT_PATTERNS = {
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm",
            "h:mm a",
            "HH:mm"
    };

    private static String format(String pattern, String timeZone, long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.ENGLISH keeps the digits ASCII, so the strings compare in time order.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (!TextUtils.isEmpty(timeZone)) {
            // An unknown zone ID falls back to GMT instead of failing.
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(millis));
    }

    /**
     * The day of millis in the default zone, as "yyyy-MM-dd".
     */
    public static String formatDate(long millis) {
        return format(DATE_PATTERN, null, millis);
    }

    /**
     * The day of millis in timeZone (the default zone when empty), as "yyyy-MM-dd".
     */
    public static String formatDateInZone(String timeZone, long millis) {
        return format(DATE_PATTERN, timeZone, millis);
    }

    /**
     * The time of millis in timeZone (the default zone when empty), as "HH:mm".
     */
    public static String formatTimeInZone(String timeZone, long millis) {
        return format(TIME_PATTERN, timeZone, millis);
    }

    /**
     * A sunrise or sunset time as "HH:mm". Digits are epoch millis, shown in the default zone;
     * text is read as written. Input that can't be read is returned unchanged.
     */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        String text = time.trim();
        // A blank string trims to "", which isDigitsOnly accepts, so parseLong throws and the
        // input comes back unchanged; the same happens to a digit run too long for a long.
        if (TextUtils.isDigitsOnly(text)) {
            try {
                return format(TIME_PATTERN, null, Long.parseLong(text));
            } catch (NumberFormatException e) {
                return time;
            }
        }
        // The order matters: "h:mm a" is tried before "HH:mm" because parse ignores trailing text,
        // so "6:45 PM" would otherwise read as 06:45 instead of 18:45.
        for (String pattern : INPUT_PATTERNS) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as "25:00" instead of rolling
            // them over into the next day.
            parser.setLenient(false);
            try {
                Date date = parser.parse(text);
                // Read and written in the same zone, so the clock time stays as written.
                return new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).format(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return time;
    }
}
