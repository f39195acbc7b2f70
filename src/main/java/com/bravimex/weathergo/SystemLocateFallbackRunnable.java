/*
 * When run, asks the service's city locator to find the city through system location, with the
 * service as the callback and the flag true, and stores the task in searchTask.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;

class SystemLocateFallbackRunnable implements Runnable {
    final BaiduLocationListener listener;

    SystemLocateFallbackRunnable(BaiduLocationListener l) {
        listener = l;
    }

    @Override
    public void run() {
        Logger.debug(LocationUpdateJobService.TAG, "[onReceiveLocation]BDLocated failed and use system located service");
        listener.service.searchTask = listener.service.cityLocator.locateCity(listener.service.context, listener.service, true);
    }
}
