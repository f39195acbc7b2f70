/*
 * A static no-op statistics hook; the private constructor prevents instances.
 */
package com.bravimex.weathergo.stats;

import android.app.Activity;

/**
 * Page statistics; nothing is collected or sent in this build.
 */
public class StatsReporter {

    private StatsReporter() {
    }

    /**
     * Called from each screen's onResume.
     */
    public static void reportResume(Activity activity) {
    }
}
