/*
 * Wraps one location client, built with a fixed set of options, so callers can register listeners
 * and start or stop location updates. The client is created in the constructor. start and stop
 * check its running state under a shared lock, so repeated calls neither restart it nor stop it
 * twice.
 */
package com.bravimex.weathergo.services;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private LocationClient client = null;
    private LocationClientOption options;
    private Object lock = new Object();

    public LocationHelper(Context context) {
        synchronized(lock) {
            if(this.client == null) {
                this.client = new LocationClient(context);
                this.client.setLocOption(this.getDefaultOption());
            }
        }
    }

    /**
     * Returns false and registers nothing for a null listener.
     */
    public boolean addListener(BDLocationListener listener) {
        boolean successFlag = false;
        if(listener != null) {
            this.client.registerLocationListener(listener);
            successFlag = true;
        }

        return successFlag;
    }

    public void removeListener(BDLocationListener listener) {
        if(listener != null) {
            this.client.unRegisterLocationListener(listener);
        }
    }

    /**
     * Builds the options once and caches them, so later calls return the same object. Updates come
     * every 3000 ms with a 60000 ms timeout and include address, location description and nearby
     * POI list, with caching disabled.
     */
    public LocationClientOption getDefaultOption() {
        if(options == null) {
            options = new LocationClientOption();
            options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            options.setScanSpan(3000);
            options.setTimeOut(60000);
            options.setIsNeedAddress(true);
            options.setNeedDeviceDirect(false);
            options.setLocationNotify(false);
            options.setIgnoreKillProcess(true);
            options.setIsNeedLocationDescribe(true);
            options.setIsNeedLocationPoiList(true);
            options.SetIgnoreCacheException(false);
            options.disableCache(true);
        }

        return options;
    }

    public void start() {
        synchronized(this.lock) {
            if (client != null && !this.client.isStarted()) {
                this.client.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (this.client != null && this.client.isStarted()) {
                this.client.stop();
            }
        }

    }
}
