/*
 * A process-wide singleton whose statistics hooks all do nothing, so callers can record events
 * without any checks.
 */
package com.bravimex.weathergo.stats;

import android.content.Context;

/**
 * Usage statistics of the app: launches, clicks, screens and themes. Nothing is collected or
 * sent in this build, so each record does nothing.
 */
public class AppHelper {
    /**
     * Created on the first getInstance call and never cleared.
     */
    private static AppHelper instance;

    private AppHelper() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance; the context argument is
     * neither used nor kept.
     */
    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public void initialize() {
    }

    /**
     * Where the app was started from: "launcher" unless a widget or notification says otherwise.
     */
    public void setLaunchOrigin(String origin) {
    }

    public void recordClick() {
    }

    public void onShareDialogShown() {
    }

    public void recordActivity(String activityName) {
    }

    public void recordUsage(Context context, String themeId) {
    }
}
