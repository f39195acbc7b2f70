/*
 * Deferred resume work that unblocks resume, marks a refresh as needed, reloads weather for the
 * current page, then updates the notification and attaches the ad view.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.settings.CommonUtils;

class ResumeRunnable implements Runnable {
    final DetailActivityMain main;

    ResumeRunnable(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.resumeBlocked = false;
        CommonUtils.setRefreshNeeded(main, true);
        main.loadWeather(main.currentPosition, false, false, true);
        main.sendNotificationUpdate();
        main.attachAdsViewToLayout();
        if (main.weatherPagerAdapter != null) {
        }
    }
}
