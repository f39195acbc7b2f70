/*
 * Turns location job messages into notifications for the job service. Code 4097 with a city either
 * starts a weather fetch for that city or, on a manual locate, ends the job; in both cases it
 * notifies with code 1000 and the city. Code 4097 without a city notifies with no city and ends
 * the job. Codes 4098 and 4100 notify with -1003, 4099 notifies with 1000, and any other code does
 * nothing.
 */
package com.bravimex.weathergo;

import android.os.Handler;
import android.os.Message;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;

class LocationJobHandler extends Handler {
    final LocationUpdateJobService service;

    LocationJobHandler(LocationUpdateJobService s) {
        service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4097:
                if (null != msg.obj) {
                    Logger.debug(LocationUpdateJobService.TAG, "[handleMessage]located success");
                    CityInfo city = (CityInfo) msg.obj;
                    if (!service.manualLocate) {
                        Logger.debug(LocationUpdateJobService.TAG, "[handleMessage]mIsManualLocated:false, update weather");
                        service.cityLocator.queryForecast2(city.getCityId(), service);
                    } else {
                        service.finishOrStop();
                    }

                    service.sendNotification(1000, city);
                    Logger.debug(LocationUpdateJobService.TAG, "[handleMessage]located success, sendBroadcast");
                    // The break skips the branch below, so that branch runs only when msg.obj is
                    // null.
                    break;
                }

                service.sendNotification(1000, null);
                service.finishOrStop();
                Logger.debug(LocationUpdateJobService.TAG, "[handleMessage]located success, but city is null, sendBroadcast");
                break;

            case 4098:
            case 4100:
                service.sendNotification(-1003, null);
                Logger.debug(LocationUpdateJobService.TAG, "[handleMessage]located failed, sendBroadcast");
                break;

            case 4099:
                service.sendNotification(1000, null);
                Logger.debug(LocationUpdateJobService.TAG, "[handleMessage]update weather success, sendBroadcast");
                break;

            default:
                break;
        }
        // Runs after every message, unknown codes included, so the manual locate flag lasts for
        // one handled message only.
        service.manualLocate = false;
    }
}
