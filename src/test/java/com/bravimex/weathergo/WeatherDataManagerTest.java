/*
 * Exercises WeatherDataManager with cities and weather fetched through StandIn. Tests cover the
 * stored list, deletion, order written through the content provider, the current city, the
 * separate located city, hot cities and time-zone backfill. Many tests call init again to reload
 * from storage, so they check what was stored rather than what is in memory. setUp points the
 * settings at the server and initialises the singleton before each test.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.columns.ProviderUris;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.services.HotCityUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local city list and weather cache, filled with weather from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataManagerTest {
    private Application app;
    private WeatherDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        // A singleton shared across tests, so init runs in every setUp to load the store the test
        // starts from.
        manager = WeatherDataManager.getInstance();
        manager.init(app);
    }

    /** Adds a searched city with its weather, as the add-city screen does. */
    private CityInfo add(String name) {
        CityInfo city = StandIn.searchCity(name).get(0);
        // updateCityWeather returns the city id it stored, so this checks that the write took
        // place.
        assertEquals(city.getCityId(), manager.updateCityWeather(city, StandIn.fetchWeather(city.getCityId())));
        return city;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names come in getCityList order, which the tests below compare as lists.
        for (QueryOptions city : manager.getCityList()) names.add(city.getCityName());
        return names;
    }

    @Test
    public void storesAddedCitiesWithWeatherAcrossRestart() {
        CityInfo tokyo = add("tokyo");
        add("berlin");

        // A second init rereads the store, so the assertions below check what was persisted.
        manager.init(app);

        assertEquals(List.of("Tokyo", "Berlin"), names());
        WeatherInfo weather = manager.getWeather(tokyo.getCityId());
        assertEquals("Tokyo", weather.getCityName());
        // The ".0" is removed, so both "11" and "11.0" pass.
        assertEquals("11", weather.getCurrent().temperature.replace(".0", ""));
        assertTrue(weather.getForecasts().size() >= 5);
        assertEquals("5", weather.getForecasts().get(0).low);
        assertEquals(24, weather.getHourlyList().size());
    }

    @Test
    public void deletesCity() {
        CityInfo tokyo = add("tokyo");
        add("berlin");

        // deleteCity reports true when it has removed the city.
        assertTrue(manager.deleteCity(tokyo.getCityId()));

        assertEquals(List.of("Berlin"), names());
        manager.init(app);
        assertEquals(List.of("Berlin"), names());
        // The city's weather is removed together with the city.
        assertNull(manager.getWeather(tokyo.getCityId()));
    }

    @Test
    public void readsOrderWrittenThroughProvider() {
        add("tokyo");
        add("berlin");
        List<QueryOptions> cities = manager.getCityList();
        int tokyoSort = cities.get(0).getSortId();
        // Both sort ids are read before either row changes, because the swap needs the old values.
        int berlinSort = cities.get(1).getSortId();

        ContentValues values = new ContentValues();
        values.put("sort_id", berlinSort);
        // These writes go through the ContentResolver and bypass the manager, so its cache stays
        // stale until refreshCityCache runs.
        app.getContentResolver().update(ProviderUris.CityUri.uri, values, "_id=?",
                new String[]{String.valueOf(cities.get(0).getId())});
        // The same ContentValues is reused, and put replaces the sort_id set above.
        values.put("sort_id", tokyoSort);
        app.getContentResolver().update(ProviderUris.CityUri.uri, values, "_id=?",
                new String[]{String.valueOf(cities.get(1).getId())});
        manager.refreshCityCache();

        // The list now follows sort_id, so the swapped rows come out reversed.
        assertEquals(List.of("Berlin", "Tokyo"), names());
    }

    @Test
    public void setsCurrentCityOnFreshInstall() {
        add("tokyo");
        add("berlin");
        QueryOptions berlin = manager.getCityList().get(1);

        // setCurrentCity takes the stored row's getId and returns true here.
        assertTrue(manager.setCurrentCity(berlin.getId()));

        assertEquals("Berlin", manager.getCurrentCity().getCityName());
        manager.init(app);
        // The choice survives init, so it was stored rather than only cached.
        assertEquals("Berlin", manager.getCurrentCity().getCityName());
    }

    @Test
    public void keepsLocatedCityApartAndFirst() {
        add("tokyo");
        CityInfo located = StandIn.searchCity("paris").get(0);
        // With setValid(true), the manager treats the city as the located one: it is listed first,
        // but hasCity reports false for it.
        located.setValid(true);

        manager.updateCityWeather(located, StandIn.fetchWeather(located.getCityId()));

        assertEquals(List.of("Paris", "Tokyo"), names());
        assertEquals("Paris", manager.getLocatedCity().getCityName());
        assertFalse(manager.hasCity(located.getCityId()));
        // A newly located place replaces the old one.
        CityInfo moved = StandIn.searchCity("osaka").get(0);
        moved.setValid(true);
        manager.updateCityWeather(moved, StandIn.fetchWeather(moved.getCityId()));
        assertEquals(List.of("Osaka", "Tokyo"), names());
    }

    @Test
    public void storesHotCitiesOfCountry() throws InterruptedException {
        // The country code the service reads from the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cityinfo_countryCode", "GB").commit();
        String language = WeatherClient.getInstance().getLanguage();

        // The service is started with flags 0 and start id 1, and it stores hot cities on a worker
        // thread.
        Robolectric.buildService(HotCityUpdateService.class, new Intent()).create().startCommand(0, 1);
        // Polls for up to 100 rounds of 50 ms, which is 5 s, until an update time is stored. A
        // timeout is not checked here, so the list assertion below fails instead.
        for (int i = 0; i < 100 && manager.getHotCityUpdateTime("GB", language) == 0; i++) {
            Thread.sleep(50);
        }

        List<String> hot = new ArrayList<>();
        for (QueryOptions city : manager.getHotCities("GB", language)) hot.add(city.getCityName());
        assertEquals(List.of("London", "Manchester"), hot);
    }

    @Test
    public void backfillsMissingTimeZones() {
        CityInfo city = StandIn.searchCity("tokyo").get(0);
        // A null time zone puts the city in getCityIdsWithoutTimeZone.
        city.setTimezone(null);
        manager.updateCityWeather(city, StandIn.fetchWeather(city.getCityId()));
        assertEquals(List.of(city.getCityId()), manager.getCityIdsWithoutTimeZone());

        manager.updateCity(city.getCityId(), "Asia/Tokyo");
        // Needed so that getCityList shows the zone just written.
        manager.refreshCityCache();

        List<String> left = manager.getCityIdsWithoutTimeZone();
        // Both null and an empty list mean no city is left without a zone.
        assertTrue(left == null || left.isEmpty());
        assertEquals("Asia/Tokyo", manager.getCityList().get(0).getTimeZone());
    }

    @Test
    public void notifiesContentUrisOnWrite() {
        add("tokyo");

        // getNotifiedUris records notifyChange calls, so adding one city must notify both the city
        // URI and the weather URI.
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.equals(ProviderUris.CityUri.uri)));
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.equals(ProviderUris.WeatherUri.uri)));
    }
}
