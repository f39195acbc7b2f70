package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.settings.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The location job (1002 / 1004) and the legacy location service: a system location, through the Baidu
 * stand-in's fix or the app's own system-location fallback, becomes the located city from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class LocationJobTest {
    private static final String LOCATED = "com.bravimex.weather.LOCATION_UPDATED_BROADCAST";
    private Application app;
    private WeatherDataManager manager;
    private LocationManager system;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static Location at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The last LOCATION_UPDATED broadcast. */
    private Intent located() {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (LOCATED.equals(intent.getAction())) last = intent;
        }
        return last;
    }

    @Test
    public void jobLocatesThroughBaiduFix() throws Exception {
        shadowOf(system).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(31.23, 121.47));
        LocationUpdateJobService job = StandIn.runJob(1002);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        assertEquals("Shanghai", manager.getLocatedCity().getCityName());
        assertEquals("Shanghai", manager.getCurrentCity().getCityName());
        assertEquals("9", manager.getWeather(manager.getLocatedCity().getCityId()).getCurrent().temperature.replace(".0", ""));
        assertEquals(1000, located().getIntExtra("extra_located_code", 0));
        assertTrue(located().getBooleanExtra("extra_located_background", false));
    }

    @Test
    public void jobFallsBackToSystemLocation() throws Exception {
        // No last known fix: the Baidu stand-in answers type 167 and the app asks the system for updates.
        LocationUpdateJobService job = StandIn.runJob(1002);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(system).simulateLocation(at(52.52, 13.40));

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        assertEquals("Berlin", manager.getLocatedCity().getCityName());
    }

    @Test
    public void manualLocateBroadcastsLocatedCity() throws Exception {
        shadowOf(system).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(48.85, 2.35));
        // As the search screen's locate button starts it.
        CommonUtils.startLocationUpdate(app, true);
        LocationUpdateJobService service = Robolectric.buildService(LocationUpdateJobService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();

        assertTrue(StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        Intent broadcast = located();
        assertEquals(1000, broadcast.getIntExtra("extra_located_code", 0));
        assertTrue(broadcast.getBooleanExtra("extra_located_manual", false));
        assertFalse(broadcast.getBooleanExtra("extra_located_background", true));
        assertEquals("Paris", ((CityInfo) broadcast.getSerializableExtra("extra_located_object")).getName());
    }

    @Test
    public void legacyServiceLocates() throws Exception {
        shadowOf(system).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(35.68, 139.65));
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1).get();

        assertTrue(StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals("Tokyo", manager.getLocatedCity().getCityName());
    }

    @Test
    public void recentFixIsReusedWithoutLocating() {
        CityInfo paris = StandIn.searchCity("paris").get(0);
        CommonUtils.saveCityInfo(app, paris);
        CommonUtils.saveLocationTime(app, System.currentTimeMillis() - 60 * 1000);

        LocationUpdateJobService job = StandIn.runJob(1002);

        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals(paris.getCityId(), ((CityInfo) located().getSerializableExtra("extra_located_object")).getCityId());
    }
}
