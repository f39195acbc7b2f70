/*
 * Starts a location update and a weather update when the user unlocks the device, each only if its
 * last run is at least the update interval minus one minute old. The location check comes before
 * the weather check, and the two are decided independently. From Android O on the work is
 * scheduled; on older releases it is started directly. Any other broadcast action is ignored.
 */
package com.bravimex.weathergo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravimex.weathergo.ads.AdSettings;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.settings.CommonUtils;

public class WeatherScreenReceiver extends BroadcastReceiver{
    private static final String TAG = WeatherScreenReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "action = " + action);
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // Math.abs makes a clock moved backwards count as elapsed time; with a 30-minute
            // interval (1800000 ms) the threshold is 1740000 ms.
            long locationDur = Math.abs(System.currentTimeMillis() - CommonUtils.getLocationTime(context));
            Logger.log(TAG, "before location, dur:" + locationDur );
            if (locationDur >= (AdSettings.getUpdateInterval(context) - 60000L)) {
                Logger.log(TAG, "ACTION_SCREEN_ON: isNeedLocation");
                Logger.trace("[WeatherScreenReceiver.onReceive],ACTION_SCREEN_ON: before startLocationService");
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    CommonUtils.scheduleManualLocation(context, 0);
                }else{
                    CommonUtils.startLocationUpdate(context, false);
                }
            }
            long upDur = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
            Logger.log(TAG, "before update, dur:" + upDur );
            if (upDur >= (AdSettings.getUpdateInterval(context) - 60000L)) {
                Logger.log(TAG, "ACTION_SCREEN_ON: isNeedUpdate");
                Logger.trace("[WeatherScreenReceiver.onReceive],ACTION_SCREEN_ON: before startAutoUpdateService");
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    CommonUtils.scheduleAutoUpdateWithId(context, null);
                }else{
                    CommonUtils.startAutoUpdateWithCity(context, null);
                }
            }
        }
    }
}
