/*
 * Keeps one lazily created AppConfig for the process and offers a static read of the notification
 * interval from the default shared preferences, under the same key NotificationConfig writes.
 */
package com.bravimex.weathergo.config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * App-wide settings: the build's debug flag and the smart forecast notification interval.
 */
public class AppConfig {
    private static AppConfig instance;

    private AppConfig() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; the context
     * argument is not used.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * A release build: the release wallpaper list is read.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * The smart forecast notification interval in ms, as NotificationConfig stored it, else def.
     */
    public static long getLong(Context context, long def) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(NotificationConfig.KEY_NEWS_REMINDER_TIME, def);
    }
}
