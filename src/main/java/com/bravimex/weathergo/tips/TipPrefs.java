/*
 * Persists the last alert and forecast notification times in the private "tip_weather"
 * SharedPreferences file through one shared instance. The getters return 0 when nothing was
 * stored, and the callers treat that as epoch time.
 */
package com.bravimex.weathergo.tips;

import android.content.Context;
import android.content.SharedPreferences;

/** 通知持久化保存
 * @function TipPrefs
 */
public class TipPrefs {
    /** 通知预警时间 KEY */
    private static final String KEY_LAST_SMART_ALERT = "key_dirty_smart_alert";
    /** 通知预报时间 KEY */
    private static final String KEY_LAST_SMART_FORECAST = "key_dirty_smart_forecast";

    /**
     * Built from the first caller's context. Later getInstance arguments are ignored.
     */
    private static TipPrefs instance = null;
    private static final String TAG = TipPrefs.class.getName();

    private Context context;
    private SharedPreferences prefs;

    public static TipPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new TipPrefs(context);
        }
        return instance;
    }

    private TipPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("tip_weather", Context.MODE_PRIVATE);
    }

    public void setAlertTime(long time) {
        putLong(KEY_LAST_SMART_ALERT, time);
    }

    public long getAlertTime() {
        return getLong(KEY_LAST_SMART_ALERT, 0);
    }

    public void setForecastTime(long time) {
        putLong(KEY_LAST_SMART_FORECAST, time);
    }

    public long getForecastTime() {
        return getLong(KEY_LAST_SMART_FORECAST, 0);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getLong already sees the new value.
        editor.apply();
    }
}
