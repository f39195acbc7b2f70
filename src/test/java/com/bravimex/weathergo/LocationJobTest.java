/*
 * Runs the location update job and the hot-city job under FreshStartApplication, then checks what
 * they store in WeatherDataManager and what they broadcast. setUp grants location permission and
 * turns on the network provider on the shadow LocationManager. Each test then supplies a
 * last-known fix, a simulated fix or a refusing LocationManager, starts the job through
 * StandIn.runJob, and waits until the job reports itself finished before asserting. Results show
 * up in two places: the location-updated broadcast, which lastLocatedBroadcast reads, and the
 * located and current city in the manager.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.services.HotCityUpdateJobService;
import com.bravimex.weathergo.settings.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** Location jobs (1002, 1004) through the Baidu stand-in or the system fallback, then the hot-city job (1006). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class LocationJobTest {
    private Application app;
    private WeatherDataManager manager;
    /**
     * The system LocationManager; tests give fixes to it or switch its providers off through its
     * shadow.
     */
    private LocationManager system;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
        // Both permissions are granted for every test; the refusing shadow below produces a
        // refusal without taking them away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is on by default; the turn-location-on test switches it off again.
        shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Builds a network-provider fix at the given coordinates, stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Scans every broadcast sent so far and keeps the last one with the location-updated action,
     * so a later result overrides an earlier one; returns null when none was sent.
     */
    private Intent lastLocatedBroadcast() {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.bravimex.weather.LOCATION_UPDATED_BROADCAST".equals(intent.getAction())) last = intent;
        }
        return last;
    }

    @Test
    public void jobLocatesThroughBaiduFix() throws Exception {
        shadowOf(system).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(31.23, 121.47));
        LocationUpdateJobService job = StandIn.runJob(1002);

        // The job finishes asynchronously, so the test waits for the shadow's finished flag before
        // reading any result.
        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        QueryOptions located = manager.getLocatedCity();
        assertEquals("Shanghai", located.getCityName());
        assertEquals(located.getCityId(), manager.getCurrentCity().getCityId());
        // replace(".0", "") lets the check pass whether the stored temperature is "9" or "9.0".
        assertEquals("9", manager.getWeather(located.getCityId()).getCurrent().temperature.replace(".0", ""));
        // The result code is compared with the value a successful location gives in these tests;
        // the default of 0 makes a missing extra fail.
        assertEquals(1000, lastLocatedBroadcast().getIntExtra("extra_located_code", 0));
    }

    @Test
    public void jobFallsBackToSystemLocation() throws Exception {
        // No last known fix: the Baidu stand-in answers type 167 and the app asks the system for updates.
        LocationUpdateJobService job = StandIn.runJob(1002);
        // Idling lets the job register for system updates first, so the simulated fix has a
        // listener to reach.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(system).simulateLocation(at(52.52, 13.40));

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        assertEquals("Berlin", manager.getLocatedCity().getCityName());
    }

    /** The system refusing location updates, as it does to an app without the location permission. */
    @Implements(LocationManager.class)
    public static class RefusingLocationManager extends ShadowLocationManager {
        @Implementation
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            throw new SecurityException("no location permission");
        }
    }

    @Test
    @Config(shadows = RefusingLocationManager.class)
    public void jobEndsWhenSystemRefusesUpdates() throws Exception {
        LocationUpdateJobService job = StandIn.runJob(1002);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        // The job still finishes, and its last broadcast carries -1003 instead of the success
        // code.
        assertEquals(-1003, lastLocatedBroadcast().getIntExtra("extra_located_code", 0));
    }

    @Test
    public void manualLocateBroadcastsLocatedCity() throws Exception {
        shadowOf(system).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(48.85, 2.35));
        // The manual path starts a service rather than a job, so the test builds the started
        // service and drives a single startCommand.
        CommonUtils.startLocationUpdate(app, true); // as the search screen's locate button does
        LocationUpdateJobService service = Robolectric.buildService(LocationUpdateJobService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();

        // A started service ends by stopping itself, so the test waits for that instead of a
        // finished job.
        assertTrue(StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        Intent broadcast = lastLocatedBroadcast();
        assertEquals(1000, broadcast.getIntExtra("extra_located_code", 0));
        assertTrue(broadcast.getBooleanExtra("extra_located_manual", false));
        // The located city travels in the broadcast as a serialized CityInfo.
        assertEquals("Paris", ((CityInfo) broadcast.getSerializableExtra("extra_located_object")).getName());
    }

    @Test
    public void mainScreenAsksToTurnLocationOnThenLocates() {
        // With both network and GPS off, the main screen is expected to ask the user to turn
        // location on.
        shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1234, asked.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        // Clearing earlier services makes the next started service the one triggered by the
        // result.
        shadowOf(app).clearStartedServices();
        // Answering the settings request with RESULT_OK must start a manual locate.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("extra_located_manual", false));
    }

    @Test
    public void hotCityJobStoresListOfLocatedCountry() throws Exception {
        // Stores Tokyo as the located city; the test then reads the hot-city list for "JP".
        CommonUtils.saveCityInfo(app, StandIn.searchCity("tokyo").get(0)); // as the location job stores it
        CommonUtils.scheduleHotCityUpdate(app);
        HotCityUpdateJobService job = StandIn.runJob(1006);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        List<String> names = new ArrayList<>();
        // Hot cities are stored per country and language, so the lookup uses the client's current
        // language.
        for (QueryOptions city : manager.getHotCities("JP", WeatherClient.getInstance().getLanguage())) names.add(city.getCityName());
        assertEquals(List.of("Tokyo", "Osaka"), names);
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) sent.add(intent.getAction());
        assertTrue(sent.contains("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST"));
        // A list younger than a day is not fetched again: the next run ends at once.
        HotCityUpdateJobService again = StandIn.runJob(1006);
        // Checked at once, with no wait: the second run must finish inside its start.
        assertTrue(shadowOf(again).getIsJobFinished());
    }
}
