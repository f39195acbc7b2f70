/*
 * Runs the auto-update job and the legacy service against the weather server selected by StandIn.
 * Their effects are checked through WeatherDataManager and the application's broadcasts. Cities
 * are first stored with a temperature of 99, so any other value afterwards shows the city was
 * fetched again. The expected lists combine the refreshed temperatures, in city order, with the
 * broadcast actions, in send order. Every test runs with FreshStartApplication.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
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

/** The background weather update: jobs 1001 and 1003 and the legacy started service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class AutoUpdateTest {
    private Application app;
    private WeatherDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
    }

    /** Stores the cities with out-of-date weather (99 degrees), the first one current. */
    private List<String> addOutdated(String... names) {
        List<String> ids = new ArrayList<>();
        for (String name : names) {
            // Takes the first search result for each name and its weather from StandIn. Only the
            // current temperature is overwritten before the weather is stored.
            CityInfo city = StandIn.searchCity(name).get(0);
            WeatherInfo weather = StandIn.fetchWeather(city.getCityId());
            weather.getCurrent().temperature = "99";
            manager.updateCityWeather(city, weather);
            ids.add(city.getCityId());
        }
        // findCity maps the server's city id to the stored city, whose own id is what
        // setCurrentCity takes.
        manager.setCurrentCity(manager.findCity(ids.get(0)).getId());
        return ids;
    }

    private List<String> temperaturesAndBroadcasts(List<String> ids) {
        List<String> seen = new ArrayList<>();
        // ".0" is stripped so that "11.0" and "11" compare equal. Broadcast actions are appended
        // after the temperatures, so one list checks both the values and the order of sends.
        for (String id : ids) seen.add(manager.getWeather(id).getCurrent().temperature.replace(".0", ""));
        for (Intent intent : shadowOf(app).getBroadcastIntents()) seen.add(intent.getAction());
        return seen;
    }

    @Test
    public void jobUpdatesEveryCityThenBroadcastsOnce() throws Exception {
        List<String> ids = addOutdated("tokyo", "berlin");
        // runJob returns the started job service. The job finishes later, so the test waits for it
        // instead of asserting right away.
        AutoUpdateJobService job = StandIn.runJob(1001);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        // Both cities change, and exactly two broadcasts follow in this order: one notification
        // update and one auto-updated. There is not one broadcast per city.
        assertEquals(List.of("11", "5", "com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST",
                "com.bravimex.weather.AUTO_UPDATED_BROADCAST"), temperaturesAndBroadcasts(ids));
    }

    @Test
    public void legacyServiceUpdatesEveryCity() throws Exception {
        List<String> ids = addOutdated("london", "paris");
        // Created and started with no flags and start id 1. The test waits until the service stops
        // itself.
        AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class).create().startCommand(0, 1).get();

        assertTrue(StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals(List.of("10", "9", "com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST",
                "com.bravimex.weather.AUTO_UPDATED_BROADCAST"), temperaturesAndBroadcasts(ids));
    }

    @Test
    public void defaultCityJobAddsCityThenLocates() throws Exception {
        // As WeatherDataManager.ensureDefaultCity hands a configured default city on.
        CommonUtils.scheduleAutoUpdateWithId(app, "44418");
        AutoUpdateJobService job = StandIn.runJob(1003);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        // The job both adds the configured city and makes it current. Afterwards, job 1004 must be
        // among the pending jobs.
        assertEquals("London", manager.getCurrentCity().getCityName());
        assertTrue(CommonUtils.isDefaultCityAdded(app));
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1004));
    }

    @Test
    public void unreachableServerRetriesInTenMinutes() throws Exception {
        addOutdated("tokyo");
        // Not in the test hosts file: the resolver knows no such host, and nothing is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_general_authority", "weather.invalid").commit();
        WeatherApplication.syncGeneralSettings(app);
        AutoUpdateJobService job = StandIn.runJob(1001);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        // One failed run counts as one retry and must leave an RTC alarm aimed at
        // AutoUpdateJobService.
        assertEquals(1, AutoUpdateJobService.getRetryTimes(app));
        // Only the first RTC alarm is checked, and alarms of other types are passed over. Reaching
        // the end of the list without one fails the test.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.type == AlarmManager.RTC) {
                assertEquals(AutoUpdateJobService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
                // Rounded to whole minutes from now, so a trigger set a few milliseconds before
                // this check still counts as 10. For example, 599,990 ms ahead is about 9.9998
                // minutes, which rounds to 10.
                assertEquals(10, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
                return;
            }
        }
        throw new AssertionError("no retry alarm");
    }
}
