/*
 * Shared test helpers. They start one WeatherServer per JVM, point the app's general settings at
 * it, run client queries synchronously, run a pending job's service, and pump the main looper
 * while waiting for background work. Tests usually call useWeatherServer first, then searchCity,
 * fetchWeather or addCity. runJob and waitFor let job tests drive services the way the system
 * would.
 */
package com.bravimex.weathergo;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.weather.WeatherServer;

/** Test helper: the stand-in weather server, reached the way a user sets it up in the general settings. */
public class StandIn {
    /**
     * Static and created lazily, so every test in the JVM shares one server and one port. The
     * synchronized getter keeps two callers from starting two servers.
     */
    private static WeatherServer server;

    public static synchronized WeatherServer weatherServer() {
        if (server == null) {
            // The port actually used is read back through getPort, so the authority written below
            // always matches it.
            server = WeatherServer.start(0);
        }
        return server;
    }

    /** http to the stand-in with method "0" (POST) / "1" (GET) and network "1" (OkHttp) / "0" (Apache). */
    public static void useWeatherServer(String method, String network) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before syncGeneralSettings runs on
        // the next line.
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
        // Defaults to POST over OkHttp, the pair most tests use.
        useWeatherServer("0", "1");
    }

    /** The places the client finds for a text, or null. */
    public static List<CityInfo> searchCity(String text) {
        // A one-element array, because the lambda may only capture effectively final locals. The
        // callback writes the result into it.
        Object[] found = new Object[1];
        WeatherCallback callback = (port, code, msg, cities) -> found[0] = cities;
        // await blocks until the query is done. If the callback never set a value, found[0] stays
        // null, which is the null this method can return.
        WeatherClient.getInstance().queryCityByText(text, callback).await();
        @SuppressWarnings("unchecked")
        List<CityInfo> cities = (List<CityInfo>) found[0];
        return cities;
    }

    /** The weather the client fetches for a woeid, or null. */
    public static WeatherInfo fetchWeather(String woeid) {
        WeatherInfo[] found = new WeatherInfo[1];
        LocationCallback2 callback = (port, code, msg, info) -> found[0] = info;
        WeatherClient.getInstance().queryForecast(woeid, callback).await();
        return found[0];
    }

    /** The remote config stand-in answers these "name=value" entries from a temp file; with none, its data file again. */
    public static void useRemoteConfig(String... entries) throws IOException {
        // With no entries, the property is cleared and nothing is written.
        if (entries.length == 0) {
            System.clearProperty("remoteconfig.data");
            return;
        }
        File file = File.createTempFile("remote_config", ".properties");
        // The temp file lives until the JVM exits, but the property keeps pointing at it until the
        // next call.
        file.deleteOnExit();
        // Each entry is written on its own line, in the order given.
        Files.write(file.toPath(), List.of(entries));
        System.setProperty("remoteconfig.data", file.getPath());
    }

    /** Adds a searched city with its weather, as the add-city screen does, and makes it the current city. */
    public static CityInfo addCity(String name) {
        // Takes the top search result. A null result throws NullPointerException and an empty list
        // throws IndexOutOfBoundsException, so callers must name a place the server knows.
        CityInfo city = searchCity(name).get(0);
        WeatherDataManager manager = WeatherDataManager.getInstance();
        manager.updateCityWeather(city, fetchWeather(city.getCityId()));
        // setCurrentCity takes the stored row's getId, not the woeid, so the city is looked up
        // again after it is stored.
        manager.setCurrentCity(manager.findCity(city.getCityId()).getId());
        return city;
    }

    /** Runs the app's pending job with this id as the system does, and returns its service. */
    @SuppressWarnings("unchecked")
    public static <T extends JobService> T runJob(int id) {
        Application app = RuntimeEnvironment.getApplication();
        // getPendingJob gives null when no job with this id is scheduled, and job.getService()
        // then throws NullPointerException.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
        try {
            // The class comes from the JobInfo's component. If the caller expects a different T,
            // this shows up as a ClassCastException at the caller.
            T service = Robolectric.buildService((Class<T>) Class.forName(job.getService().getClassName())).create().get();
            // The scheduled extras and transient extras are passed through, so the service sees
            // the values it was scheduled with.
            service.onStartJob(new JobParameters(null, null, id, job.getExtras(), job.getTransientExtras(), null, 0,
                    false, false, false, null, null, null));
            return service;
        } catch (ClassNotFoundException e) {
            // Wrapped as an AssertionError so that a missing service class fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Lets worker threads and the main looper run until done, at most 10 s (the first request of a test JVM
     * loads its classes slowly); false if it never was.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, which is 10 s. Each round idles the main looper so that
        // callbacks posted by worker threads run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle, so work posted after the last check runs before the final answer is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
