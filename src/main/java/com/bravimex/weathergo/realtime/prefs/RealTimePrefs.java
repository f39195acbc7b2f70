/*
 * Writes one boolean to a private preferences file of its own, separate from the default settings
 * preferences.
 */
package com.bravimex.weathergo.realtime.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the real-time screen: whether its entry still carries the "new" mark, which is
 * cleared once the screen has been opened.
 */
public class RealTimePrefs {
    private static final String PREFS_NAME = "realtime_prefs";
    private static final String KEY_NEW_TIP = "key_realtime_new_tip";

    public static void setNewTip(Context context, boolean newTip) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes in the background; later reads of this file see the value at once.
        prefs.edit().putBoolean(KEY_NEW_TIP, newTip).apply();
    }
}
