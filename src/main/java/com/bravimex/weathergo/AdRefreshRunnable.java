/*
 * Reloads weather for the current page with all three options off, then reloads the ad unless the
 * ad loader or the ads manager is already showing one.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;

class AdRefreshRunnable implements Runnable {
    final DetailActivityMain activity;

    AdRefreshRunnable(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.loadWeather(activity.currentPosition, false, false, false);

        if (!activity.adLoader.isShowing()) {
            // adsManager may be null, so it is checked before isShowing is called.
            if (activity.adsManager != null && activity.adsManager.isShowing()) {
                Logger.debug("DetailActivityMain", "not refresh ad");
            } else {
                activity.reloadAd();
            }
        }
    }
}
