/*
 * Maps many static names onto Log levels: debug, log, d, debugFormat, logFormat and logDebug write
 * at debug; info, i and record write at info; error and warn write at their own levels; trace
 * writes at verbose. The one-argument forms use the fixed tag. The tagged forms go through format,
 * except logDebug, which logs msg as given.
 */
package com.bravimex.weathergo.core.service.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Static logging front for the whole app, written to android.util.Log. A message is formatted with
 * String.format only when arguments are given, so a text holding '%' and no arguments is logged as
 * it is; a format that does not fit its arguments is logged raw as well.
 */
public class Logger {
    private static final String DEFAULT_TAG = "WeatherGo";

    /**
     * Private so that no instance is made; every method is static.
     */
    private Logger() {
    }

    public static void debug(String msg) {
        // Logged unformatted, so "50% done" passes through as written.
        Log.d(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void log(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void debugFormat(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void logFormat(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void record(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void trace(String msg) {
        Log.v(DEFAULT_TAG, msg);
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return fmt;
        }
    }
}
