/*
 * Status, message and forecast arrive together in one call, so failure and success share this
 * method.
 */
package com.bravimex.weathergo.core.service.events.callback;

import com.bravimex.weathergo.core.model.WeatherInfo;

/**
 * Result of a forecast request (port 4101); resultCode is 1000 on success.
 */
public interface LocationCallback2 {
    void onWeatherResult(int requestCode, int resultCode, String message, WeatherInfo weatherInfo);
}
