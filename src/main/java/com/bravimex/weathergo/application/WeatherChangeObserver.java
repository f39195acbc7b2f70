/*
 * Turns weather provider change notifications into one delayed widget refresh. Each onChange
 * cancels any pending message 1 on the application's uiHandler and schedules a new one 1000 ms
 * later. For example, changes at 0, 0.4 and 0.8 s give a single refresh at 1.8 s.
 */
package com.bravimex.weathergo.application;

import android.database.ContentObserver;
import android.os.Handler;

import com.bravimex.weathergo.core.service.log.Logger;

class WeatherChangeObserver extends ContentObserver {
    final WeatherApplication application;

    WeatherChangeObserver(WeatherApplication application, Handler handler) {
        super(handler);
        this.application = application;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Debounce widget refreshes
        application.uiHandler.removeMessages(1);
        application.uiHandler.sendEmptyMessageDelayed(1, 1000L);
        Logger.info("WeatherApplication", "mWeatherObserver send ACTION_CURRENT_WEATHER_CHANGED, selfChange:" + selfChange);
    }
}
