/*
 * Checks what FreshStartApplication sets up at start and which JobScheduler job ids each broadcast
 * schedules. jobs() returns the pending ids sorted and without duplicates. jobsAfter cancels every
 * job first, so its result holds only what that one broadcast scheduled. Alarms, receivers and
 * content observers are read from Robolectric's shadows.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bravimex.weathergo.provider.WeatherProvider;
import com.bravimex.weathergo.receiver.WeatherReceiver;
import com.bravimex.weathergo.receiver.WeatherScreenReceiver;
import com.bravimex.weathergo.tips.TipsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** What the app's start registers and schedules, and what the system's broadcasts schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class ReceiversTest {
    private Application app;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private List<Integer> jobs() {
        // A TreeSet sorts and removes duplicates, so lists compare in ascending id order whatever
        // order the jobs were scheduled in.
        TreeSet<Integer> ids = new TreeSet<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) ids.add(job.getId());
        return new ArrayList<>(ids);
    }

    private List<Integer> jobsAfter(Intent broadcast) {
        // Removes the jobs scheduled at start, which would otherwise show up in every result.
        scheduler.cancelAll();
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return jobs();
    }

    @Test
    public void startSchedulesJobsAndAlarmsAndRegistersReceivers() {
        // Before any broadcast, start leaves exactly jobs 1001 and 1002 pending.
        assertEquals(List.of(1001, 1002), jobs());
        List<Class<?>> registered = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) registered.add(wrapper.broadcastReceiver.getClass());
        // containsAll allows other receivers to be registered as well.
        assertTrue(registered.containsAll(List.of(WeatherScreenReceiver.class, WeatherReceiver.class)));
        // Exactly one observer watches WeatherProvider's URI.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(WeatherProvider.CONTENT_URI).size());
        TreeSet<String> alarms = new TreeSet<>(); // the 07:00 weather notification and the 17:00 forecast tip
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The names are sorted. com.bravimex.weathergo.receiver.WeatherReceiver comes before
            // com.bravimex.weathergo.tips.TipsReceiver, because "receiver" sorts before "tips".
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(List.of(WeatherReceiver.class.getName(), TipsReceiver.class.getName()), new ArrayList<>(alarms));
    }

    @Test
    public void bootSchedulesLocationAndUpdate() {
        assertEquals(List.of(1002, 1003), jobsAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void connectionSchedulesDueUpdateLocationAndHotCities() {
        // A connected Wi-Fi NetworkInfo, carried in the broadcast's network-info extra.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        assertEquals(List.of(1003, 1004, 1006), jobsAfter(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected)));
    }

    @Test
    public void unlockSchedulesDueLocationAndUpdate() {
        assertEquals(List.of(1003, 1004), jobsAfter(new Intent(Intent.ACTION_USER_PRESENT)));
    }

    @Test
    public void locatedCitySchedulesHotCities() {
        Intent located = new Intent("com.bravimex.weather.LOCATION_UPDATED_BROADCAST").putExtra("extra_located_code", 1000);
        assertEquals(List.of(1006), jobsAfter(located));
        // putExtra changes the same intent; with -1003 in place of 1000, nothing is scheduled.
        assertEquals(List.of(), jobsAfter(located.putExtra("extra_located_code", -1003)));
    }
}
