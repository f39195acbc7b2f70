/*
 * When run, logs and then starts a location update through CommonUtils from the refresh task's
 * activity, with the flag set to false.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.settings.CommonUtils;

class RelocatedCityRunnable implements Runnable {
    final DetailActivityMain.WeatherRefreshTask parent;

    RelocatedCityRunnable(DetailActivityMain.WeatherRefreshTask task) {
        parent = task;
    }

    @Override
    public void run() {
        Logger.info("DetailActivityMain", "relocated city~~~");
        CommonUtils.startLocationUpdate(parent.activity, false);
    }
}
