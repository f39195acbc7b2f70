/*
 * Persists ad values from the remote config in one private SharedPreferences file and reads them
 * back for AdManager. Writes use apply, which updates the in-memory copy at once, so a read right
 * after a save already sees the new value. The update interval and the phone-state flag are
 * constants that ignore their context.
 */
package com.bravimex.weathergo.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravimex.weathergo.config.NWConfigsData;

/**
 * Ad and update settings, as the remote config last gave them.
 */
public class AdSettings {
    static final String PREFS = "ad_config";
    static final String KEY_SHOW_ADS = "show_ads";
    static final String KEY_LUCK_AD_URL = "luck_ad_url";
    static final String KEY_LUCK_AD_TEXT = "luck_ad_text";

    /**
     * 4 hours: the auto-update period.
     */
    static final long UPDATE_INTERVAL = 4L * 60L * 60L * 1000L;

    /**
     * Every key lives in this one file, so the key names must stay distinct.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps whether ads are shown; a config without that element leaves the stored value.
     */
    public static void saveConfig(Context context, NWConfigsData data) {
        // Missing means the element was absent from the config, not that ads are off; the previous
        // flag survives.
        if (data.getIsShowAds() != null) {
            prefs(context).edit().putBoolean(KEY_SHOW_ADS, data.getIsShowAds().getValue()).apply();
        }
    }

    /**
     * False until a config turns ads on.
     */
    public static boolean isAdsEnabled(Context context) {
        // The false default means a fresh install shows no splash ad until a config has set the
        // flag.
        return prefs(context).getBoolean(KEY_SHOW_ADS, false);
    }

    /**
     * Stores the luck-ad link under its own key, replacing the previous one.
     */
    public static void saveLuckAdUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_LUCK_AD_URL, url).apply();
    }

    /**
     * The luck-ad icon's label.
     */
    public static void saveLuckAdText(Context context, String text) {
        prefs(context).edit().putString(KEY_LUCK_AD_TEXT, text).apply();
    }

    /**
     * How long weather and location stay fresh before the receivers update them, in ms.
     */
    public static long getUpdateInterval(Context context) {
        return UPDATE_INTERVAL;
    }

    /**
     * No ad SDK that reads the phone state runs, so the permission is not asked for.
     */
    public static boolean isPhoneStateRequired(Context context) {
        return false;
    }
}
