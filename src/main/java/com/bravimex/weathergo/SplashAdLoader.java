/*
 * Creates the splash ad inside the activity's splash container, with its skip view, and stores it
 * on the activity.
 */
package com.bravimex.weathergo;

import com.qq.e.ads.splash.SplashAD;

class SplashAdLoader implements Runnable {
    final DetailActivity activity;

    SplashAdLoader(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.splashAD = new SplashAD(activity, activity.splashContainer, activity.skipView, "YOUR_GDT_APP_ID",
                "YOUR_GDT_SPLASH_POS_ID", activity, 0);
    }
}
