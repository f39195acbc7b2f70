/*
 * Runnable posted to the location service's handler after a Baidu server error: it logs the
 * failure, starts the system city lookup and keeps the returned task in the service's searchTask.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;

class BaiduErrorFallback implements Runnable {
    final LocationReceiveListener receiver;

    BaiduErrorFallback(LocationReceiveListener receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Logger.debug(LocationUpdateService.TAG, "[onReceiveLocation]BDLocated failed and use system located service");

        receiver.service.searchTask = receiver.service.cityLocator.locateCity(
                receiver.service.context, receiver.service, true);
    }
}
