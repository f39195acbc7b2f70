/*
 * Receives Baidu location results for the location update service and picks the next step. A
 * server error, or an invalid fix after the retries are used up, stops the client and posts a
 * fallback runnable that starts the system city lookup. A valid fix in the cached city, outside a
 * manual locate, saves the time, sends a notification and stops the service. Otherwise the fix is
 * kept in bdLocation, converted through GeoConverter and queried by coordinates. A null result
 * stops the service.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.GeoConverter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

class LocationReceiveListener implements BDLocationListener {
    final LocationUpdateService service;

    LocationReceiveListener(LocationUpdateService service) {
        this.service = service;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Logger.debug(LocationUpdateService.TAG, "[onReceiveLocation]BDLocation listener, retry time:%d",
                service.retryCount);
        if (location != null) {
            int locationType = location.getLocType();

            Logger.info(LocationUpdateService.TAG, "[onReceiveLocation]location type:%d", locationType);
            // 百度定位出错（locType 167），改用系统定位
            if (locationType == BDLocation.TypeServerError) {
                if (service.locationClient != null) {
                    service.locationClient.stop();
                }
                Logger.log("[BDLocationListener.onReceiveLocation], baidu location error, locType:" + locationType);
                // The fallback runs through the service handler rather than inside this callback,
                // so locateCity is called on the handler's thread.
                service.handler.post(new BaiduErrorFallback(this));
            } else {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                Logger.debug(LocationUpdateService.TAG,
                        "[onReceiveLocation]latitude = " + latitude + "; longitude = " + longitude);
                // Double.MIN_VALUE in either coordinate counts as no fix and sends control to the
                // retry path below.
                if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                    if (service.locationClient != null) {
                        service.locationClient.stop();
                    }

                    StringBuilder sb = new StringBuilder();

                    sb.append("[BDLocationListener.onReceiveLocation]");
                    sb.append("country:").append(location.getCountry())
                            .append(", province:").append(location.getProvince());
                    sb.append(", city:").append(location.getCity())
                            .append(", district:").append(location.getDistrict());
                    sb.append(", street:").append(location.getStreet())
                            .append(", addr:").append(location.getAddrStr());
                    sb.append(", coorType:").append(location.getCoorType());
                    sb.append(", countryCode:").append(location.getCountryCode());
                    sb.append(", LocationWhere:").append(location.getLocationWhere());
                    Logger.info(LocationUpdateService.TAG, sb.toString());
                    // Coordinates are appended only after the info log, so they reach Logger.log
                    // but not the tagged info entry.
                    sb.append(", latitude:").append(location.getLatitude())
                            .append(", longitude:").append(location.getLongitude());

                    Logger.log(sb.toString());
                    // For the same city as cached, the stored CityInfo is reused for notification
                    // 1000 instead of a new lookup, and the service ends itself.
                    if (service.isSameCity(location) && !service.manualLocate) {
                        CommonUtils.saveLocationTime(service.context, System.currentTimeMillis());
                        CityInfo cityInfo = CommonUtils.loadCityInfo(service.context);
                        service.sendNotification(1000, cityInfo);
                        Logger.log("[BDLocationListener.onReceiveLocation], " + "isSameCityAsCache.");
                        service.stopSelf();
                    } else {
                        // bdLocation keeps the raw Baidu fix, while the city query uses the point
                        // converted by GeoConverter.
                        service.bdLocation = location;
                        GeoConverter.GeoPoint point = GeoConverter.convert(location);
                        Logger.debug(LocationUpdateService.TAG,
                                "[onReceiveLocation]BDLocated Success and get city by GEO, covert latitude:" + point);
                        // foregroundRun picks queryCityByLocation or queryCityByLocation2. Either
                        // way the task is kept in locationTask and the service is passed in to
                        // receive the result.
                        if (service.foregroundRun) {
                            service.locationTask = service.cityLocator.queryCityByLocation(
                                    String.valueOf(point.getLatitude()),
                                    String.valueOf(point.getLongitude()), service);
                        } else {
                            service.locationTask = service.cityLocator.queryCityByLocation2(
                                    String.valueOf(point.getLatitude()),
                                    String.valueOf(point.getLongitude()), service);
                        }
                    }
                } else {
                    // Each invalid fix raises retryCount until it reaches 2; the next invalid fix
                    // stops the client and falls back to system location.
                    if (service.retryCount < 2) {
                        service.retryCount++;
                        Logger.debug(LocationUpdateService.TAG,
                                "[onReceiveLocation]BDLocated failed and retry, retry time:%d", service.retryCount);
                    } else {

                        if (service.locationClient != null) {
                            service.locationClient.stop();
                        }
                        service.handler.post(new BaiduFailureFallback(this));
                    }
                }
            }
        } else {
            // A null location ends the service without any fallback lookup.
            service.stopSelf();
        }
    }
}
