/*
 * Resets the weather client's language whenever a broadcast is delivered; the intent's action is
 * ignored, so every broadcast it is registered for triggers the reset.
 */
package com.bravimex.weathergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.service.log.Logger;

/**
 * 系统语言变化时重置应用语言
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("LocaleChangeReceiver", "resetLanguage");
        WeatherClient.getInstance().resetLanguage();
    }
}
