/*
 * Writes through apply, which updates the in-memory preferences at once and saves to disk in the
 * background, so a following AppConfig.getLong already sees the new value.
 */
package com.bravimex.weathergo.config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stores the smart forecast notification interval that AppConfig.getLong reads.
 */
public class NotificationConfig {
    static final String KEY_NEWS_REMINDER_TIME = "news_reminder_time";

    public static void updateNewsReminderTime(Context context, long millis) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(KEY_NEWS_REMINDER_TIME, millis).apply();
    }
}
