/*
 * All four lookups share this method, so an implementation branches on requestCode to tell which
 * lookup the city list answers.
 */
package com.bravimex.weathergo.core.service.events.callback;

import com.bravimex.weathergo.core.model.CityInfo;

import java.util.List;

/**
 * Result of a city lookup (text, woeid, coordinates or hot cities). requestCode is the request's
 * port (4097-4100); resultCode is 1000 on success.
 */
public interface WeatherCallback {
    void onCityResult(int requestCode, int resultCode, String message, List<CityInfo> cities);
}
