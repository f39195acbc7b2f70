/*
 * Reacts to two system broadcasts. After boot it schedules the location service. On a connectivity
 * change where the active network is connected, it refreshes hot-city data, and if no located city
 * is stored yet it also triggers a location request. On Android O and later both actions go
 * through the CommonUtils schedule helpers; below O the start helpers are called directly.
 */
package com.bravimex.weathergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.settings.CommonUtils;

public class BootupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("BootupReceiver", "action=" + action);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            CommonUtils.scheduleLocationService(context);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            QueryOptions locatedCity = WeatherDataManager.getInstance().getLocatedCity();
            // Location is only requested when the network is connected and WeatherDataManager has
            // no located city yet; once a city exists, only the hot-city refresh below runs.
            if (isNetworkConnected(context) && locatedCity == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CommonUtils.scheduleManualLocation(context, 0);
                } else {
                    CommonUtils.startLocationUpdate(context, false);
                }
            }
            // This does not depend on the located city, so every connectivity broadcast that finds
            // a connected network refreshes hot cities.
            if (isNetworkConnected(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CommonUtils.scheduleHotCityUpdate(context);
                } else {
                    CommonUtils.startHotCityUpdate(context);
                }
            }
        }
    }



    /** 判断网络是否连接 */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as disconnected; a
        // network that is available but still connecting also returns false.
        return info != null
                && info.isAvailable()
                && info.getState() == NetworkInfo.State.CONNECTED;
    }
}
