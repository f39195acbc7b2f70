package com.bravimex.weathergo.core;

import android.content.Context;

import com.bravimex.weathergo.core.service.util.DeviceInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;
import com.bravimex.weathergo.core.service.events.CityInfoTask;
import com.bravimex.weathergo.core.service.events.WeatherInfoTask;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;
import com.bravimex.weathergo.core.service.LocationFetcher;
import com.bravimex.weathergo.core.service.NetworkConfig;
import com.bravimex.weathergo.core.service.net.ApiRequest;
import com.bravimex.weathergo.core.service.net.WeatherRequests;

import java.util.Locale;

/**
 * Process-wide entry point for weather and location requests. Call init before any request method,
 * because each one dispatches through the DataService that init stores, and that field stays null
 * until then.
 */
public class WeatherClient {
    private static final String TAG = WeatherClient.class.getName();
    private DataService listener;
    private String language;

    // Holds the lazily created singleton instance.
    private static class InstanceHolder {
        private static WeatherClient INSTANCE = new WeatherClient();
    }

    /**
     * The request language is fixed here from the default locale. Later locale changes take effect
     * only after resetLanguage is called.
     */
    private WeatherClient() {
        resetLanguage();
    }

    public static WeatherClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The saved config is loaded before the two uuid values are set, so the stored values are read
     * first and then overwritten by the package name and device id. saveConfig runs last so that
     * both new values are persisted. Calling init again replaces the DataService.
     */
    public void init(Context context, DataService listener) {
        this.listener = listener;
        NetworkConfig networkConfig = NetworkConfig.getInstance();
        networkConfig.init(context);
        networkConfig.loadConfig();
        networkConfig.setUuidUu(context.getPackageName());
        networkConfig.setUuidId(DeviceInfo.getDeviceId(context));
        networkConfig.saveConfig();
    }

    public String getLanguage() {
        return this.language;
    }

    public AsyncResult getWeather(String cityID, WeatherCallback listener) {
        // Uses temperature unit 1 by default.
        return getWeather(cityID, 1, listener);
    }

    public AsyncResult getWeather(String cityID, int temperatureUnit, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.cityByTextRequest(cityID, this.language, temperatureUnit);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.listener.execute(task, null, 2);
    }

    public AsyncResult getForecast(String cityID, WeatherCallback callback) {
        return getForecast(cityID, 1, callback);
    }

    /**
     * Same forecast request as getForecast, differing only in passing temperature unit 2.
     */
    public AsyncResult getForecast2(String cityID, WeatherCallback callback) {
        return getForecast(cityID, 2, callback);
    }

    public AsyncResult getForecast(String cityID, int temperatureUnit, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.cityByWoeidRequest(cityID, this.language, temperatureUnit);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.listener.execute(task, null, 2);
    }

    public AsyncResult getWeatherByLocation(String lon, String lat, WeatherCallback callback) {
        return getWeatherByLocation(lon, lat, 1, callback);
    }

    public AsyncResult getForecastByLocation(String lon, String lat, WeatherCallback callback) {
        return getWeatherByLocation(lon, lat, 2, callback);
    }

    /**
     * Despite the parameter names, every caller passes the latitude first, and the pair is passed
     * on unchanged as cityByLonLatRequest(lat, lon, ...) expects.
     */
    public AsyncResult getWeatherByLocation(String lon, String lat, int temperatureUnit, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.cityByLonLatRequest(lon, lat, this.language, temperatureUnit);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.listener.execute(task, null, 2);
    }

    public AsyncResult getForecastByLocation2(String lon, String lat, WeatherCallback callback) {
        return getForecastByLocation(lon, lat, 1, callback);
    }

    public AsyncResult getForecastByLocation3(String lon, String lat, WeatherCallback callback) {
        return getForecastByLocation(lon, lat, 2, callback);
    }

    /**
     * The hot-city lookup: its callers (getForecastByLocation2/3) pass the city type and the
     * country code in the two places.
     */
    public AsyncResult getForecastByLocation(String lon, String lat, int temperatureUnit, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.hotCityRequest(lon, lat, this.language, temperatureUnit);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.listener.execute(task, null, 2);
    }

    public AsyncResult getWeatherWith(String cityId, LocationCallback2 locationCallback) {
        return getWeatherWith(cityId, 1, locationCallback);
    }

    public AsyncResult getForecastWith(String cityId, LocationCallback2 locationCallback) {
        return getWeatherWith(cityId, 2, locationCallback);
    }

    public AsyncResult getWeatherWith(String cityId, int temperatureUnit, LocationCallback2 callback) {
        ApiRequest request = WeatherRequests.forecastRequest(cityId, this.language, temperatureUnit);
        WeatherInfoTask task = new WeatherInfoTask(request);
        task.setListener(callback);
        return this.listener.execute(task, null, 2);
    }

    /**
     * The fetcher comes from LocationFetcher.getInstance, not a new object. The callback is set
     * before startLocating so that it is in place when locating begins.
     */
    public LocationFetcher getLocatedCity(Context context, LocationCallback callback, boolean bIsOnce) {
        Logger.debug(TAG, "getLocatedCity");
        LocationFetcher locationFecther = LocationFetcher.getInstance(context);
        locationFecther.setCallback(callback);
        locationFecther.startLocating(bIsOnce);
        return locationFecther;
    }

    /**
     * Builds the language as "language-country", for example Locale en_US gives "en-US". A locale
     * with no country gives a trailing dash, as in "en-".
     */
    public void resetLanguage() {
        Locale locale = Locale.getDefault();
        this.language = locale.getLanguage() + "-" + locale.getCountry();
        Logger.debug("HotCityUpdateService", "resetLanguage, language:" + this.language);
    }

    /**
     * Returns null until init has been called.
     */
    public DataService getListener() {
        return this.listener;
    }
}
