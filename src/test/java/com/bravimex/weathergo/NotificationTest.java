/*
 * Checks the notifications posted when the app's daily alarms fire and when the update job finds
 * severe weather. FreshStartApplication's start schedules the alarms; fireAlarmAt finds one by its
 * hour and sends its PendingIntent. Cities come from StandIn, with its weather server set in
 * setUp. Titles are read by notification id from Robolectric's shadow, and TipPrefs times are set
 * two days back so that alerts and tips are due. One test changes the default time zone, and
 * tearDown restores it.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.tips.TipPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The daily weather notification, and the smart alert and forecast tip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class NotificationTest {
    /**
     * Captured when the test object is built, so tearDown can undo any zone change.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        notifications = shadowOf(manager());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String title(int id) {
        // Returns null when no notification with that id is posted, which is how the tests check
        // cancellation.
        Notification posted = notifications.getNotification(id);
        return posted == null ? null : posted.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Fires the app's daily alarm set for this hour, as the system does at that time. */
    private void fireAlarmAt(int hour) throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An alarm matches when it triggers at minute 0 of this hour in the default zone and
        // repeats every day. The first match is sent and the looper run, so the receiver has acted
        // before this method returns.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            if (at.get(Calendar.HOUR_OF_DAY) == hour && at.get(Calendar.MINUTE) == 0
                    && alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // If nothing matches, the test fails instead of passing without posting.
        throw new AssertionError("no daily alarm at " + hour + ":00");
    }

    @Test
    public void morningAlarmPostsWeatherInChosenUnitAndSwitchingOffCancels() throws Exception {
        CityInfo tokyo = StandIn.addCity("tokyo");
        // The unit is stored as "1" in default preferences before the alarm fires, so the title's
        // temperature uses that unit.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_temperature_unit", "1").commit();

        fireAlarmAt(7);
        assertEquals("Tokyo : 52°", title(10000));
        // Its update time: when the server's weather was current, in the device's zone.
        long updated = Long.parseLong(WeatherDataManager.getInstance().getWeather(tokyo.getCityId()).getCurrent().updateMillis);
        // The expected subtext uses HH:mm when the update is from today and MM/dd HH:mm otherwise.
        assertEquals("Published:" + new SimpleDateFormat(DateUtils.isToday(updated) ? "HH:mm" : "MM/dd HH:mm").format(new Date(updated)),
                notifications.getNotification(10000).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // Posting also creates the channel under the package name.
        assertNotNull(manager().getNotificationChannel("com.bravimex.weathergo"));

        // What the settings screen sends when the notification is switched off.
        app.sendBroadcast(new Intent("com.bravimex.weather.NOTIFICATION_CANCEL_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(10000));
    }

    @Test
    public void severeWeatherInUpdatePostsSmartAlert() throws Exception {
        // Alerts are shown from 6:00 to 18:00: a zone where it is midday now.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the UTC hour, so local time is near noon. At 03 UTC the zone is
        // GMT+09:00; at 20 UTC it is GMT-08:00. The %+03d format keeps the sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        StandIn.addCity("Reykjavík");
        // The last alert is two days back, so an alert is due today.
        TipPrefs.getInstance(app).setAlertTime(System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY);

        AutoUpdateJobService job = StandIn.runJob(1001);

        // The alert is posted from the job's background work, so the test waits for it.
        assertTrue(StandIn.waitFor(() -> title(1003) != null));
        assertEquals("Blowing snow warning", title(1003));
        // The alert is posted before the job ends its round.
        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
    }

    @Test
    public void eveningAlarmPostsForecastTipWhenDue() throws Exception {
        StandIn.addCity("tokyo");
        // The last alert and the last tip two days ago (the rules compare days of the year).
        TipPrefs.getInstance(app).setAlertTime(System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY);
        TipPrefs.getInstance(app).setForecastTime(System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY);

        fireAlarmAt(17);
        assertTrue(StandIn.waitFor(() -> title(1003) != null));
        assertEquals("Partly cloudy tomorrow", title(1003));

        // Not due again the same day.
        manager().cancelAll();
        fireAlarmAt(17);
        Thread.sleep(500);
        assertNull(title(1003));
    }
}
