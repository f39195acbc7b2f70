/*
 * Reads and writes the default SharedPreferences: a new-wallpaper flag, and the time of the last
 * wallpaper request, which decides whether another request is due.
 */
package com.bravimex.weathergo.wallpaper.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WallpaperPrefs {

    public static void setNewWallpaper(Context context, boolean hasNew) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("new_wallpaper", hasNew);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void setRequestTime(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("wallpaper_request_time", time);
        editor.commit();
    }

    public static long getRequestTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when never saved, which makes isRequestDue return true.
        return preferences.getLong("wallpaper_request_time", 0);
    }

    public static boolean isRequestDue(Context context) {
        long lastTime = getRequestTime(context);
        // abs treats a stored time in the future the same as one in the past; the threshold is
        // 24*60*60*1000 = 86,400,000 ms.
        long duration = Math.abs(System.currentTimeMillis() - lastTime);
        return duration >= (24 * 60 * 60 * 1000);
    }

}
