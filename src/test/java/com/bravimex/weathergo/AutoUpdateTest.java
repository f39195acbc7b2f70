package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.settings.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The background weather update: job 1001 / 1003 and the legacy started service, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class AutoUpdateTest {
    private static final String UPDATED = "com.bravimex.weather.AUTO_UPDATED_BROADCAST";
    private static final String NOTIFICATION = "com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST";
    private Application app;
    private WeatherDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
    }

    /** Stores a city with weather that is out of date (99 degrees), Tokyo as the current city. */
    private List<CityInfo> addOutdated(String... names) {
        List<CityInfo> cities = new ArrayList<>();
        for (String name : names) {
            CityInfo city = StandIn.searchCity(name).get(0);
            WeatherInfo weather = StandIn.fetchWeather(city.getCityId());
            weather.getCurrent().temperature = "99";
            manager.updateCityWeather(city, weather);
            cities.add(city);
        }
        manager.setCurrentCity(manager.findCity(cities.get(0).getCityId()).getPageNumber());
        return cities;
    }

    private String temperature(CityInfo city) {
        return manager.getWeather(city.getCityId()).getCurrent().temperature.replace(".0", "");
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void jobUpdatesEveryCityThenBroadcastsOnce() throws Exception {
        List<CityInfo> cities = addOutdated("tokyo", "berlin");
        AutoUpdateJobService job = StandIn.runJob(1001);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        assertEquals("11", temperature(cities.get(0)));
        assertEquals("5", temperature(cities.get(1)));
        assertEquals(List.of(NOTIFICATION, UPDATED), broadcasts());
        assertTrue(CommonUtils.getUpdateTime(app) > 0);
    }

    @Test
    public void legacyServiceUpdatesEveryCity() throws Exception {
        List<CityInfo> cities = addOutdated("london", "paris");
        AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class).create().startCommand(0, 1).get();

        assertTrue(StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals("10", temperature(cities.get(0)));
        assertEquals("9", temperature(cities.get(1)));
        assertEquals(List.of(NOTIFICATION, UPDATED), broadcasts());
    }

    @Test
    public void defaultCityJobAddsCityAndEnds() throws Exception {
        CommonUtils.scheduleAutoUpdateWithId(app, "44418");
        AutoUpdateJobService job = StandIn.runJob(1003);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        assertEquals("London", manager.getCurrentCity().getCityName());
        assertTrue(CommonUtils.isDefaultCityAdded(app));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull("locates next", scheduler.getPendingJob(1004));
    }

    @Test
    public void recentUpdateSkipsRun() {
        addOutdated("tokyo");
        CommonUtils.saveUpdateTime(app, System.currentTimeMillis() - 60 * 60 * 1000);

        AutoUpdateJobService job = StandIn.runJob(1001);

        assertTrue(shadowOf(job).getIsJobFinished());
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void unreachableServerRetriesInTenMinutes() throws Exception {
        addOutdated("tokyo");
        // Not in the test hosts file: unknown to the resolver, so nothing is sent anywhere.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_general_authority", "weather.invalid").commit();
        WeatherApplication.syncGeneralSettings(app);
        AutoUpdateJobService job = StandIn.runJob(1001);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        assertEquals(1, AutoUpdateJobService.getRetryTimes(app));
        ShadowAlarmManager.ScheduledAlarm retry = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.type == AlarmManager.RTC) retry = alarm;
        }
        assertEquals(AutoUpdateJobService.class.getName(),
                shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
        long in = retry.triggerAtTime - System.currentTimeMillis();
        assertTrue(in > 9 * 60 * 1000 && in <= 10 * 60 * 1000);
    }
}
