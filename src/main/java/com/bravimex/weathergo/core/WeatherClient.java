/*
 * Builds city and forecast requests through WeatherRequests, wraps each one in a CityInfoTask or
 * WeatherInfoTask together with the caller's callback, and hands it to the stored DataService,
 * returning that service's AsyncResult. The overloads that take a channelType do the work, and the
 * shorter ones only fix that argument. Every request carries the language tag held in the shared
 * language field. That tag is set when the singleton is built and changes only when resetLanguage
 * runs again. Location lookups skip the DataService and go through the object
 * LocationFetcher.getInstance returns.
 */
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
 * until then. The methods ending in 2 send channel type 2, the others channel type 1.
 */
public class WeatherClient {
    /**
     * Holds the fully qualified class name and is used only by the debug log in locateCity.
     */
    private static final String TAG = WeatherClient.class.getName();
    /**
     * Each query method calls execute on this field directly, so calling one before init fails
     * with a NullPointerException.
     */
    private DataService dataService;
    /**
     * Holds a tag of language and country joined by a hyphen, such as "en-US". A locale with an
     * empty country gives a tag ending in a bare hyphen, such as "en-".
     */
    private String language;

    // Holds the lazily created singleton instance.
    private static class InstanceHolder {
        /**
         * The JVM initializes InstanceHolder on the first getInstance call and runs this
         * initializer once under its class-initialization lock, so the client is built lazily and
         * only once.
         */
        private static WeatherClient INSTANCE = new WeatherClient();
    }

    private WeatherClient() {
        // Takes the language from the default locale at construction time. A later locale change
        // is not seen until resetLanguage is called.
        resetLanguage();
    }

    public static WeatherClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * NetworkConfig gets its context first, then loadConfig runs before the two identity setters,
     * and saveConfig runs last. As a result, the save sees the package name and device id that
     * were just set. Calling init again replaces the stored DataService.
     */
    public void init(Context context, DataService dataService) {
        this.dataService = dataService;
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

    public AsyncResult queryCityByText(String text, WeatherCallback listener) {
        // Uses channel type 1 by default.
        return queryCityByText(text, 1, listener);
    }

    /**
     * A new task is built for each call, so several queries can run at once, each with its own
     * callback. Every query in this class passes the same null and 2 to execute.
     */
    public AsyncResult queryCityByText(String text, int channelType, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.cityByTextRequest(text, this.language, channelType);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.dataService.execute(task, null, 2);
    }

    public AsyncResult queryCityByWoeid(String cityID, WeatherCallback callback) {
        return queryCityByWoeid(cityID, 1, callback);
    }

    /**
     * Same city request as queryCityByWoeid, differing only in passing channel type 2.
     */
    public AsyncResult queryCityByWoeid2(String cityID, WeatherCallback callback) {
        return queryCityByWoeid(cityID, 2, callback);
    }

    public AsyncResult queryCityByWoeid(String cityID, int channelType, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.cityByWoeidRequest(cityID, this.language, channelType);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.dataService.execute(task, null, 2);
    }

    public AsyncResult queryCityByLocation(String lat, String lon, WeatherCallback callback) {
        return queryCityByLocation(lat, lon, 1, callback);
    }

    public AsyncResult queryCityByLocation2(String lat, String lon, WeatherCallback callback) {
        return queryCityByLocation(lat, lon, 2, callback);
    }

    /**
     * Latitude and longitude stay strings and reach the request builder unparsed.
     */
    public AsyncResult queryCityByLocation(String lat, String lon, int channelType, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.cityByLonLatRequest(lat, lon, this.language, channelType);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.dataService.execute(task, null, 2);
    }

    public AsyncResult queryHotCities(String cityType, String countryCode, WeatherCallback callback) {
        return queryHotCities(cityType, countryCode, 1, callback);
    }

    public AsyncResult queryHotCities2(String cityType, String countryCode, WeatherCallback callback) {
        return queryHotCities(cityType, countryCode, 2, callback);
    }

    /**
     * cityType and countryCode are passed to the request builder unchanged.
     */
    public AsyncResult queryHotCities(String cityType, String countryCode, int channelType, WeatherCallback callback) {
        ApiRequest request = WeatherRequests.hotCityRequest(cityType, countryCode, this.language, channelType);
        CityInfoTask task = new CityInfoTask(request);
        task.setListener(callback);
        return this.dataService.execute(task, null, 2);
    }

    public AsyncResult queryForecast(String cityId, LocationCallback2 locationCallback) {
        return queryForecast(cityId, 1, locationCallback);
    }

    public AsyncResult queryForecast2(String cityId, LocationCallback2 locationCallback) {
        return queryForecast(cityId, 2, locationCallback);
    }

    /**
     * Forecasts use WeatherInfoTask with a LocationCallback2, while the city queries use
     * CityInfoTask with a WeatherCallback.
     */
    public AsyncResult queryForecast(String cityId, int channelType, LocationCallback2 callback) {
        ApiRequest request = WeatherRequests.forecastRequest(cityId, this.language, channelType);
        WeatherInfoTask task = new WeatherInfoTask(request);
        task.setListener(callback);
        return this.dataService.execute(task, null, 2);
    }

    /**
     * Never touches dataService, so it works before init. The callback is set before startLocating
     * so that results reach it. The fetcher is returned so the caller can keep a reference to it.
     */
    public LocationFetcher locateCity(Context context, LocationCallback callback, boolean doRetry) {
        Logger.debug(TAG, "locateCity");
        LocationFetcher locationFecther = LocationFetcher.getInstance(context);
        locationFecther.setCallback(callback);
        locationFecther.startLocating(doRetry);
        return locationFecther;
    }

    /**
     * Recomputes the tag from the current default locale, for example English in the United States
     * gives "en-US". Tasks already built keep the tag they were given.
     */
    public void resetLanguage() {
        Locale locale = Locale.getDefault();
        this.language = locale.getLanguage() + "-" + locale.getCountry();
        Logger.debug("HotCityUpdateService", "resetLanguage, language:" + this.language);
    }

    public DataService getDataService() {
        return this.dataService;
    }
}
