package com.bravimex.weathergo;

import android.app.Application;
import android.preference.PreferenceManager;

import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.weather.WeatherServer;

/** Test helper: the stand-in weather server, reached the way a user sets it up in the general settings. */
public class StandIn {
    private static WeatherServer server;

    public static synchronized WeatherServer weatherServer() {
        if (server == null) {
            server = WeatherServer.start(0);
        }
        return server;
    }

    /** http to the stand-in with method "0" (POST) / "1" (GET) and network "1" (OkHttp) / "0" (Apache). */
    public static void useWeatherServer(String method, String network) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_general_enable", true)
                .putString("key_general_scheme", "1")
                .putString("key_general_method", method)
                .putString("key_general_network", network)
                .putString("key_general_authority", "127.0.0.1:" + weatherServer().getPort())
                .commit();
        WeatherApplication.syncGeneralSettings(app);
    }

    public static void useWeatherServer() {
        useWeatherServer("0", "1");
    }

    /** The places the client finds for a text, or null. */
    public static List<CityInfo> searchCity(String text) {
        Object[] found = new Object[1];
        WeatherCallback callback = (port, code, msg, cities) -> found[0] = cities;
        WeatherClient.getInstance().searchCity(text, callback).await();
        @SuppressWarnings("unchecked")
        List<CityInfo> cities = (List<CityInfo>) found[0];
        return cities;
    }

    /** The weather the client fetches for a woeid, or null. */
    public static WeatherInfo fetchWeather(String woeid) {
        WeatherInfo[] found = new WeatherInfo[1];
        LocationCallback2 callback = (port, code, msg, info) -> found[0] = info;
        WeatherClient.getInstance().fetchWeather(woeid, callback).await();
        return found[0];
    }
}
