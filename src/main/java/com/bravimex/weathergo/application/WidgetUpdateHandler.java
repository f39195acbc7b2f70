/*
 * Handles the debounced refresh message on the main thread by broadcasting the
 * current-weather-changed action to both widget providers; only message code 1, the one
 * WeatherChangeObserver posts, does anything.
 */
package com.bravimex.weathergo.application;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bravimex.weathergo.appwidget.WeatherTransparentWidget;
import com.bravimex.weathergo.appwidget.WeatherWidget;
import com.bravimex.weathergo.core.service.log.Logger;

class WidgetUpdateHandler extends Handler {
    final WeatherApplication application;

    WidgetUpdateHandler(WeatherApplication application) {
        super();
        this.application = application;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Each intent names its receiver class, so it reaches only that provider and is
            // delivered even where implicit broadcasts to manifest receivers are restricted; the
            // transparent widget redraws when it sees this action.
            Intent intentWeatherWidget = new Intent();
            intentWeatherWidget.setClassName(application,
                    WeatherWidget.class.getName());
            intentWeatherWidget.setAction("com.bravimex.weather.current.changed");
            application.sendBroadcast(intentWeatherWidget);

            Intent intentTransparentWidget = new Intent();
            intentTransparentWidget.setClassName(application,
                    WeatherTransparentWidget.class.getName());
            intentTransparentWidget.setAction("com.bravimex.weather.current.changed");
            application.sendBroadcast(intentTransparentWidget);

            Logger.info("WeatherApplication", "WidgetUtils.ACTION_CURRENT_WEATHER_CHANGED");
        }
    }
}
