/*
 * When run, starts a system-location city search for the listener's service, passing the service
 * as the callback and true, and keeps the task in searchTask.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;

class SystemLocateErrorRunnable implements Runnable {
    final BaiduLocationListener listener;

    SystemLocateErrorRunnable(BaiduLocationListener l) {
        listener = l;
    }

    @Override
    public void run() {
        Logger.debug(LocationUpdateJobService.TAG, "[onReceiveLocation]BDLocated failed and use system located service");
        listener.service.searchTask = listener.service.cityLocator.locateCity(listener.service.context, listener.service, true);
    }
}
