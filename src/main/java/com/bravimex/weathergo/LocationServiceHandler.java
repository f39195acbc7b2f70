/*
 * Maps location service messages to notifications and follow-up work for the service. With code
 * 4097 and a city, it fetches weather for that city unless manualLocate is set, in which case the
 * service stops itself; either way it then notifies with code 1000 and the city. Without a city it
 * notifies with no city and stops. Codes 4098 and 4100 notify with -1003, 4099 with 1000, and any
 * other code does nothing.
 */
package com.bravimex.weathergo;

import android.os.Handler;
import android.os.Message;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;

class LocationServiceHandler extends Handler {
    final LocationUpdateService service;

    LocationServiceHandler(LocationUpdateService s) {
        service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4097:
                if (null != msg.obj) {
                    Logger.debug(LocationUpdateService.TAG, "[handleMessage]located success");
                    CityInfo cityInfo = (CityInfo) msg.obj;
                    if (!service.manualLocate) {
                        Logger.debug(LocationUpdateService.TAG, "[handleMessage]mIsManualLocated:false, update weather");
                        // foregroundRun chooses the weather fetch variant.
                        if (service.foregroundRun) {
                            service.cityLocator.queryForecast(cityInfo.getCityId(), service);
                        } else {
                            service.cityLocator.queryForecast2(cityInfo.getCityId(), service);
                        }
                    } else {
                        // On a manual locate no weather fetch starts; the service stops but still
                        // sends the notification below.
                        service.stopSelf();
                    }
                    service.sendNotification(1000, cityInfo);
                    Logger.debug(LocationUpdateService.TAG, "[handleMessage]located success, sendBroadcast");
                    break;
                }

                service.sendNotification(1000, null);
                service.stopSelf();
                Logger.debug(LocationUpdateService.TAG, "[handleMessage]located success, but city is null, sendBroadcast");
                break;

            case 4098:
            case 4100:
                service.sendNotification(-1003, null);
                Logger.debug(LocationUpdateService.TAG, "[handleMessage]located failed, sendBroadcast");
                break;

            case 4099:
                service.sendNotification(1000, null);
                Logger.debug(LocationUpdateService.TAG, "[handleMessage]update weather success, sendBroadcast");
                break;

            default:
                break;
        }
        // Reset after every message, unknown codes included, so manualLocate affects at most one
        // handled message.
        service.manualLocate = false;
    }
}
