/*
 * Static readers and one writer over the default SharedPreferences, each pairing a key with its
 * default. The temperature helpers read the unit list value and convert stored Celsius strings
 * only when that value is "1". With nothing stored, the boolean getters return true for
 * notifications, auto update, tips and auto locate, and false for Wi-Fi update and voice. The
 * resolve methods read no preferences and map a flag string to a name.
 */
package com.bravimex.weathergo.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravimex.weathergo.R;

/**
 * The user's settings as the app reads them from the default preferences: the temperature unit
 * and temperatures shown in it, the update, notification, reminder and voice switches, and the
 * general network flags. Stored temperatures are Celsius.
 */
public class TemperatureFormatter {
    private static final String KEY_TEMPERATURE_UNIT = "settings_temperature_unit";
    private static final String KEY_NOTIFICATION = "settings_notification";
    private static final String KEY_WIFI_UPDATE = "settings_wifi_update";
    private static final String KEY_AUTO_UPDATE = "settings_auto_update";
    private static final String KEY_TIPS = "settings_tips";
    private static final String KEY_AUTO_LOCATE = "settings_auto_locate";
    private static final String KEY_VOICE = "settings_voice";

    /** Values of the temperature unit list. */
    private static final String UNIT_CELSIUS = "0";
    private static final String UNIT_FAHRENHEIT = "1";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A Celsius value in the chosen unit, without the degree sign: Celsius as given, Fahrenheit
     * rounded to a whole number. Text that is not a number is returned unchanged.
     */
    public static String formatTemperature(String celsius, Context context) {
        // Celsius needs no conversion, so the text comes back as stored, untrimmed; null also
        // passes through.
        if (celsius == null || !isFahrenheit(context)) {
            return celsius;
        }
        try {
            // Example: "21.4" gives 21.4 * 9 / 5 + 32 = 70.52, rounded to "71", and "-40" gives
            // "-40". Text such as "--" fails to parse and is returned as is.
            float c = Float.parseFloat(celsius.trim());
            return String.valueOf(Math.round(c * 9 / 5 + 32));
        } catch (NumberFormatException e) {
            return celsius;
        }
    }

    /**
     * The unit shown after temperatures: "°C" or "°F".
     */
    public static String format(Context context) {
        // Callers that need only the letter take substring(1), which relies on the degree sign
        // being the single first character.
        return isFahrenheit(context) ? "\u00b0F" : "\u00b0C";
    }

    /**
     * The stored unit value, UNIT_CELSIUS unless Fahrenheit was chosen.
     */
    public static String getTemperatureUnit(Context context) {
        return prefs(context).getString(KEY_TEMPERATURE_UNIT, UNIT_CELSIUS);
    }

    public static boolean isFahrenheit(Context context) {
        // Any stored value other than "1", including a missing one, counts as Celsius.
        return UNIT_FAHRENHEIT.equals(getTemperatureUnit(context));
    }

    public static String getUnitSummary(Context context) {
        return formatUnitSummary(context, getTemperatureUnit(context));
    }

    /**
     * The name of the unit with this list value.
     */
    public static String formatUnitSummary(Context context, String value) {
        return context.getString(UNIT_FAHRENHEIT.equals(value)
                ? R.string.settings_unit_fahrenheit : R.string.settings_unit_celsius);
    }

    /**
     * Changes whenever the way temperatures are shown changes.
     */
    public static String getCityKey(Context context) {
        // Only the unit is read, so the key takes just the values "0" and "1", and it differs only
        // when the unit changes.
        return getTemperatureUnit(context);
    }

    /**
     * Takes the preferences from the caller instead of a Context; defaults to on.
     */
    public static boolean isNotificationEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_NOTIFICATION, true);
    }

    public static boolean isWifiUpdateEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_WIFI_UPDATE, false);
    }

    public static boolean isAutoUpdateEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_UPDATE, true);
    }

    /**
     * True while automatic updates or tips are on; the forecast reminder runs then.
     */
    public static boolean isAnyReminderEnabled(Context context) {
        // Auto update is checked first, and the tips key is read only when auto update is off.
        // With neither key stored, this returns true.
        return isAutoUpdateEnabled(context) || prefs(context).getBoolean(KEY_TIPS, true);
    }

    /**
     * No screen changes it, so it stays on.
     */
    public static boolean isAutoLocateEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_LOCATE, true);
    }

    public static void setVoiceEnabled(Context context, boolean enabled) {
        // apply updates the in-memory value at once, so isVoiceEnabled sees it immediately, and
        // writes to disk in the background.
        prefs(context).edit().putBoolean(KEY_VOICE, enabled).apply();
    }

    public static boolean isVoiceEnabled(Context context) {
        return prefs(context).getBoolean(KEY_VOICE, false);
    }

    /**
     * "1" is http, anything else https.
     */
    public static String resolveScheme(Context context, String flag) {
        // Only the exact string "1" matches; null, "0" and " 1" all give https.
        return "1".equals(flag) ? "http" : "https";
    }

    /**
     * "1" is GET, anything else POST (ApiRequest.HttpMethod names).
     */
    public static String resolveMethod(Context context, String flag) {
        return "1".equals(flag) ? "GET" : "POST";
    }

    /**
     * "1" is the OkHttp client, anything else the Apache one.
     */
    public static String resolveNetwork(Context context, String flag) {
        return "1".equals(flag) ? "okhttp" : "apache";
    }
}
