/*
 * Works SettingsActivity through its list rows and dialogs and checks what each choice changes in
 * the running app: row summaries, the temperature unit on the main card, home-screen widget,
 * notification and settings content provider, the weather-notification and forecast alarms,
 * auto-update and wifi-only behaviour, the update check and the mail intent. click finds a
 * preference row by key, taps it and idles the main looper so listeners finish before the asserts.
 * Alarms are found by scanning AlarmManager's scheduled PendingIntents. addTokyo, makeStale and
 * runStartedAutoUpdate set weather up, mark it old, and poll for an update. setUp resets
 * AlarmScheduler's singleton so each test's scheduler is built on its own application.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weathergo.appwidget.WeatherWidget;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.tips.AlarmScheduler;
import com.bravimex.weathergo.tips.TipsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The settings screen as a user works it, and what follows each choice in the running app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The scheduler is a process singleton; the host keeps it from an earlier test's app.
        Field instance = AlarmScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AlarmScheduler.getInstance(app);
    }

    private SettingsActivity open() {
        // After setup the looper is idled so work posted while the screen opens, such as
        // summaries, is done.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference with this key. */
    private static Preference click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Adapter positions are scanned and items that are not a Preference are skipped.
        // performItemClick with the row's position and id acts as a tap. An AssertionError reports
        // a key with no row.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return (Preference) item;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Chooses a unit in the unit dialog: 0 Celsius, 1 Fahrenheit. */
    private static void chooseUnit(SettingsActivity settings, int index) {
        click(settings, "settings_temperature_unit");
        // The unit row opens a list dialog; getLatestDialog returns it, and clicking the given
        // position chooses that unit.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, index, index);
        idle();
    }

    private static boolean checked(SettingsActivity settings, String key) {
        return ((SwitchPreference) settings.findPreference(key)).isChecked();
    }

    private boolean weatherAlarmSet() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The weather-notification alarm is recognised by the action of its saved intent.
            if (AlarmScheduler.ACTION_SHOW_WEATHER_NOTIFICATION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    private boolean forecastAlarmSet() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The forecast alarm is recognised by its target component, TipsReceiver.
            if (TipsReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsPreferencesWithSummaries() {
        SettingsActivity settings = open();

        // Defaults as the screen first shows them: Celsius, tips on, notification and auto-update
        // on, wifi-only off; the upgrade row's summary ends with "1.0".
        assertEquals("Celsius (°C)", settings.findPreference("settings_temperature_unit").getSummary());
        assertTrue(settings.findPreference("settings_app_upgrade").getSummary().toString().endsWith("1.0"));
        assertEquals("On", settings.findPreference("settings_tips").getSummary());
        assertTrue(checked(settings, "settings_notification"));
        assertTrue(checked(settings, "settings_auto_update"));
        assertFalse(checked(settings, "settings_wifi_update"));
    }

    @Test
    public void mainScreenTitleBarOpensSettings() {
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        idle();

        main.findViewById(R.id.iv_settings).performClick();

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Tokyo with its weather as the current city, as the add-city screen leaves it. */
    private CityInfo addTokyo() {
        StandIn.useWeatherServer();
        WeatherDataManager data = WeatherDataManager.getInstance();
        // init binds the manager to this test's application before the city is stored.
        data.init(app);
        CityInfo tokyo = StandIn.searchCity("tokyo").get(0);
        data.updateCityWeather(tokyo, StandIn.fetchWeather(tokyo.getCityId()));
        // The current city is set by the stored entry's getId, read back from the list, not by the
        // CityInfo's city id.
        data.setCurrentCity(data.getCityList().get(0).getId());
        return tokyo;
    }

    private void showWeatherNotification() {
        // setPackage limits the broadcast to this app's receivers; idling lets the receiver post
        // the notification.
        app.sendBroadcast(new Intent(AlarmScheduler.ACTION_SHOW_WEATHER_NOTIFICATION).setPackage(app.getPackageName()));
        idle();
    }

    @Test
    public void unitChangeShowsEveryTemperatureInTheChosenUnit() {
        addTokyo();
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        idle();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget places a WeatherWidget with that layout and returns its id, used to read
        // its view later.
        int widget = shadowOf(widgets).createWidget(WeatherWidget.class, R.layout.widget_main_4x2_wiko);
        showWeatherNotification();
        String celsius = widgetTemperature(widget);
        // The notification title has the form "Tokyo : <temperature>°", using the same number the
        // widget shows.
        assertEquals("Tokyo : " + celsius + "°", notificationTitle());

        SettingsActivity settings = open();
        chooseUnit(settings, 1);
        assertEquals("Fahrenheit (°F)", settings.findPreference("settings_temperature_unit").getSummary());
        // idleFor advances the looper by 1 s so delayed work posted by the choice runs before
        // leaving; back then returns to the main screen, which refreshes on resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.onBackPressed();
        idle();

        // The range is kept in Fahrenheit to compare after switching back.
        String range = todayRange(main);
        assertEquals(fahrenheit(celsius), widgetTemperature(widget));
        assertEquals("Tokyo : " + fahrenheit(celsius) + "°", notificationTitle());
        // The settings provider reports "1" for Fahrenheit and "0" for Celsius, the same order as
        // the dialog.
        assertEquals("1", providerUnit());

        settings = open();
        chooseUnit(settings, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.onBackPressed();
        idle();

        String[] lowHigh = todayRange(main).replace("°", "").split(" / ");
        // The Celsius range converted back must match the Fahrenheit range seen earlier: "5° /
        // 12°" gives 41 and 53.6, rounded to 54, so "41° / 54°".
        assertEquals(range, fahrenheit(lowHigh[0]) + "° / " + fahrenheit(lowHigh[1]) + "°");
        assertEquals(celsius, widgetTemperature(widget));
        assertEquals("Tokyo : " + celsius + "°", notificationTitle());
        assertEquals("0", providerUnit());
    }

    @Test
    public void notificationSwitchCancelsAndSchedulesTheWeatherNotification() {
        addTokyo();
        showWeatherNotification();
        SettingsActivity settings = open();

        // The switch starts on, so this first tap turns it off: the shown notification is removed,
        // the alarm cancelled and the preference false.
        click(settings, "settings_notification");
        assertNull(notificationTitle());
        assertFalse(weatherAlarmSet());
        assertFalse(TemperatureFormatter.isNotificationEnabled(PreferenceManager.getDefaultSharedPreferences(app)));

        // Turning it on schedules the alarm again and turning it off cancels it, so each tap is
        // checked.
        click(settings, "settings_notification");
        assertTrue(weatherAlarmSet());
        click(settings, "settings_notification");
        assertFalse(weatherAlarmSet());
    }

    /** Runs the auto-update the settings started, until the stored weather of city changes. */
    private String runStartedAutoUpdate(CityInfo city) throws InterruptedException {
        Intent started = shadowOf(app).getNextStartedService();
        // The next started service must be the auto-update job; its onStartCommand is then run
        // directly.
        assertEquals(AutoUpdateJobService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AutoUpdateJobService.class, started).create().startCommand(0, 1);
        WeatherDataManager data = WeatherDataManager.getInstance();
        // Polls up to 30 times at 100 ms (about 3 s) while the temperature is still "99". The
        // value stored at the end is returned, so "99" means no update happened in that time.
        for (int i = 0; i < 30 && "99".equals(data.getWeather(city.getCityId()).getTemperature()); i++) {
            Thread.sleep(100);
            idle();
        }
        return data.getWeather(city.getCityId()).getTemperature();
    }

    /** Marks the stored weather of city as old, so an update shows. */
    private void makeStale(CityInfo city) {
        WeatherDataManager data = WeatherDataManager.getInstance();
        WeatherInfo weather = data.getWeather(city.getCityId());
        // "99" is the marker runStartedAutoUpdate waits to see replaced.
        weather.getCurrent().temperature = "99";
        data.updateWeatherInfo(weather);
    }

    @Test
    public void autoUpdateSwitchOnStartsTheAutoUpdate() throws Exception {
        CityInfo tokyo = addTokyo();
        SettingsActivity settings = open();
        // Auto-update starts on, so this tap turns it off. The started-service queue is then
        // cleared, so the service the next tap starts is the only one found.
        click(settings, "settings_auto_update");
        shadowOf(app).clearStartedServices();
        makeStale(tokyo);

        click(settings, "settings_auto_update");

        assertTrue(TemperatureFormatter.isAutoUpdateEnabled(app));
        assertFalse("99".equals(runStartedAutoUpdate(tokyo)));
    }

    @Test
    public void wifiOnlyAndTipsAreKeptAndHonoured() throws Exception {
        CityInfo tokyo = addTokyo();
        SettingsActivity settings = open();
        // Auto-update is turned off and wifi-only on; the forecast alarm is present until the tips
        // switch is turned off.
        click(settings, "settings_auto_update");
        click(settings, "settings_wifi_update");
        assertTrue(forecastAlarmSet());
        click(settings, "settings_tips");
        assertFalse(forecastAlarmSet());

        // A freshly opened screen shows that the choices were stored.
        settings = open();
        assertTrue(checked(settings, "settings_wifi_update"));
        assertFalse(checked(settings, "settings_tips"));
        assertEquals("Off", settings.findPreference("settings_tips").getSummary());
        // On the host's mobile network a wifi-only update leaves the weather as it is.
        makeStale(tokyo);
        shadowOf(app).clearStartedServices();
        // This tap turns auto-update back on and starts the job. With wifi-only on and the host on
        // mobile data, the temperature stays at "99" after the 3 s poll.
        click(settings, "settings_auto_update");
        assertEquals("99", runStartedAutoUpdate(tokyo));
    }

    @Test
    public void checkForUpdateAsksWithNetworkAndToastsWithout() {
        SettingsActivity settings = open();

        // With a network up, the tap shows no toast, dialog or activity right away.
        click(settings, "settings_app_upgrade");
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the same tap shows toast_require_network_tip.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(settings, "settings_app_upgrade");
        assertEquals(app.getString(R.string.toast_require_network_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsStartsAMail() {
        SettingsActivity settings = open();

        click(settings, "settings_about_us");

        Intent mail = shadowOf(app).getNextStartedActivity();
        // About-us starts an ACTION_SENDTO intent with a mailto address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@weather-app.example", mail.getDataString());
    }

    private static String fahrenheit(String celsius) {
        // Rounds C × 9/5 + 32: "11" gives 51.8, so "52"; "-3" gives 26.6, so "27". The float parse
        // accepts negative readings.
        return String.valueOf(Math.round(Float.parseFloat(celsius) * 9 / 5 + 32));
    }

    private static String todayRange(DetailActivityMain main) {
        // The first card's today view shows the range as "low° / high°", which the unit test
        // splits on " / ".
        return ((TextView) main.cityViewHolders.get(0).todayWeather.findViewById(R.id.day_temp)).getText().toString();
    }

    private String widgetTemperature(int widget) {
        // getViewFor returns the view built from the widget's latest RemoteViews, so it shows what
        // the widget last drew.
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        return ((TextView) view.findViewById(R.id.cur_temperature)).getText().toString();
    }

    private String notificationTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification is posted under id 10000, as after it is switched off.
        Notification n = shadowOf(nm).getNotification(10000);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private String providerUnit() {
        // try-with-resources closes the cursor. The provider must give exactly one row, and
        // temp_unit is read from it as a string.
        try (Cursor c = app.getContentResolver().query(
                Uri.parse("content://com.bravimex.weather3.settings.provider/settings"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(c.getColumnIndex("temp_unit"));
        }
    }
}
