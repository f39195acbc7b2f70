/*
 * Handles each location fix for the job service. A null fix ends the job, and a server error stops
 * the client and posts a system-location fallback. A fix with a Double.MIN_VALUE coordinate counts
 * as failed: early failures only raise retryCount, and later ones take the same fallback. Any
 * other fix stops the client and then either starts a city lookup from converted coordinates or,
 * when isSameCity matches and manualLocate is off, reuses the cached city.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.GeoConverter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

class BaiduLocationListener implements BDLocationListener {
    final LocationUpdateJobService service;

    BaiduLocationListener(LocationUpdateJobService s) {
        service = s;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Logger.debug(LocationUpdateJobService.TAG, "[onReceiveLocation]BDLocation listener, retry time:%d", service.retryCount);
        if (null == location) {
            service.finishOrStop();
            return;
        }

        int locationType = location.getLocType();
        Logger.info(LocationUpdateJobService.TAG, "[onReceiveLocation]location type:%d", locationType);
        if (locationType != BDLocation.TypeServerError) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Logger.debug(LocationUpdateJobService.TAG, "[onReceiveLocation]latitude = " + lat + "; longitude = " + lng);
            // A coordinate exactly equal to Double.MIN_VALUE, the smallest positive double, is
            // treated as no fix; any other value passes this check.
            if (lat == Double.MIN_VALUE || lng == Double.MIN_VALUE) {
                // Each failed fix raises retryCount by one while it is below 2; once it reaches
                // 2, updates stop and system location takes over. Returns either way, so no city
                // lookup runs.
                if (service.retryCount < 2) {
                    service.retryCount = service.retryCount + 1;
                    Logger.debug(LocationUpdateJobService.TAG, "[onReceiveLocation]BDLocated failed and retry, retry time:%d", service.retryCount);
                } else {
                    if (null != service.locationClient) {
                        service.locationClient.stop();
                    }

                    // Posted rather than run inline, so locateCity runs on the handler's thread
                    // after this callback returns.
                    service.handler.post(new SystemLocateFallbackRunnable(this));
                }
                return;
            } else {
                // Stopping the client here means no further fixes arrive for this job once a
                // usable one is in hand.
                if (null != service.locationClient) {
                    service.locationClient.stop();
                }
            }

            StringBuilder sb = new StringBuilder("[BDLocationListener.onReceiveLocation]");
            sb.append("country:").append(location.getCountry()).append(", province:").append(location.getProvince());
            sb.append(", city:").append(location.getCity()).append(", district:").append(location.getDistrict());
            sb.append(", street:").append(location.getStreet()).append(", addr:").append(location.getAddrStr());
            sb.append(", coorType:").append(location.getCoorType());
            sb.append(", countryCode:").append(location.getCountryCode());
            sb.append(", LocationWhere:").append(location.getLocationWhere());
            Logger.info(LocationUpdateJobService.TAG, sb.toString());
            sb.append(", latitude:").append(location.getLatitude()).append(", longitude:").append(location.getLongitude());
            Logger.debug(sb.toString());

            // manualLocate forces a fresh lookup even when isSameCity reports a match.
            if (!service.isSameCity(location) || service.manualLocate) {
                service.bdLocation = location;
                // GeoConverter turns the fix into the coordinate pair that the lookup receives;
                // both values are passed as decimal strings through String.valueOf.
                GeoConverter.GeoPoint coordinate = GeoConverter.convert(location);
                Logger.debug(LocationUpdateJobService.TAG, "[onReceiveLocation]BDLocated Success and get city by GEO, covert latitude:" + coordinate);
                // backgroundRun picks queryCityByLocation2 over queryCityByLocation; both take the
                // service as the callback, and the returned task is kept in locationTask.
                if (service.backgroundRun) {
                    service.locationTask = service.cityLocator.queryCityByLocation2(String.valueOf(coordinate.getLatitude()), String.valueOf(coordinate.getLongitude()), service);
                } else {
                    service.locationTask = service.cityLocator.queryCityByLocation(String.valueOf(coordinate.getLatitude()), String.valueOf(coordinate.getLongitude()), service);
                }
            } else {
                // Same city: no lookup runs; the location time is refreshed and the cached
                // CityInfo is sent with code 1000 before the job ends.
                CommonUtils.saveLocationTime(service.context, System.currentTimeMillis());
                CityInfo cityInfo = CommonUtils.loadCityInfo(service.context);
                service.sendNotification(1000, cityInfo);
                Logger.debug("[BDLocationListener.onReceiveLocation], isSameCityAsCache.");
                service.finishOrStop();
            }
        } else {
            if (null != service.locationClient) {
                service.locationClient.stop();
            }
            Logger.debug("[BDLocationListener.onReceiveLocation], baidu location error, locType:" + locationType);
            // A server error skips the retry count and goes straight to system location.
            service.handler.post(new SystemLocateErrorRunnable(this));
        }
    }
}
