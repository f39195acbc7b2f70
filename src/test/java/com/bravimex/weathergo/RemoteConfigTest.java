/*
 * Checks that remote config values reach the main screen: isShowACLink picks which activity a tap
 * on the city summary opens, and notificationDur sets the interval of the forecast tip. Each test
 * hands config strings to StandIn.useRemoteConfig before DetailActivityMain is built, so whatever
 * the screen loads as it starts sees them. tearDown calls useRemoteConfig with no values after
 * every test, so the next test does not start with these settings. setUp selects StandIn's weather
 * server and adds Tokyo, so the first card has weather to bind.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.weathergo.config.AppConfig;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.realtime.ui.WeatherRealTimeActivity;
import com.bravimex.weathergo.tips.SmartNotifyTask;
import com.bravimex.weathergo.tips.TipPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen loads the remote config (stand-in data) and applies it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Application app;

    @Before
    public void setUp() {
        // RuntimeEnvironment.getApplication returns the application Robolectric built for this
        // test, which the started-activity and notification shadows are read from.
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        StandIn.addCity("tokyo");
    }

    @After
    public void tearDown() throws Exception {
        StandIn.useRemoteConfig();
    }

    /** Starts the main screen and waits until its page holds the city's weather. */
    private DetailActivityMain startMain() throws InterruptedException {
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        // Polls up to 50 times at 100 ms (about 5 s) until the first card holder exists and its
        // liveLayout has a click listener, the sign that the page is bound to weather. The sleep
        // lets loading threads work, and idle runs what they posted to the main looper. There is
        // no assertion here: on timeout the half-loaded activity is returned and the caller's
        // checks fail.
        for (int i = 0; i < 50 && (main.cityViewHolders.get(0) == null
                || !main.cityViewHolders.get(0).liveLayout.hasOnClickListeners()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    private Intent clickSummary(String... config) throws Exception {
        // The config is set before the activity is built, because the screen reads it while it
        // starts.
        StandIn.useRemoteConfig(config);
        DetailActivityMain main = startMain();
        main.cityViewHolders.get(0).liveLayout.performClick();
        // getNextStartedActivity removes and returns the intent the summary tap started, or null
        // if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void acLinkOnOpensDetailPage() throws Exception {
        Intent next = clickSummary("isShowACLink=true");
        assertEquals(WeatherDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void acLinkOffOpensRealTimeScreen() throws Exception {
        Intent next = clickSummary("isShowACLink=false");
        assertEquals(WeatherRealTimeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notificationDurationIsTheForecastTipInterval() throws Exception {
        StandIn.useRemoteConfig("notificationDur=6");
        startMain();
        // AppConfig.getLong with key 0 gives the duration in milliseconds, so notificationDur=6
        // reads back as 6 × 3,600,000 = 21,600,000.
        assertEquals(6 * 3600_000L, AppConfig.getLong(app, 0));

        // No alert today, and the last forecast tip was 7 h ago: with a 6 h interval it is due again.
        // (TipPrefs keeps its first context, so an earlier test's times are set over.)
        TipPrefs.getInstance(app).setAlertTime(0);
        TipPrefs.getInstance(app).setForecastTime(System.currentTimeMillis() - 7 * 3600_000L);
        // The stand-in server's weather has no headline, the forecast tip's title: one is stored here.
        WeatherDataManager manager = WeatherDataManager.getInstance();
        // The current city's stored weather is edited and written back through updateWeatherInfo,
        // so SmartNotifyTask reads the headline from the manager.
        WeatherInfo weather = manager.getWeather(manager.getCurrentCity().getCityId());
        weather.getDetail().headlineText = "Clear skies through the weekend";
        manager.updateWeatherInfo(weather);
        // get() blocks until the task's background work ends, so any notification is posted before
        // the assert runs.
        new SmartNotifyTask(app).execute("com.bravimex.weathergo.tips.ACTION_SMART_FORECAST").get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null here means the task posted nothing under id 1003 for this run.
        assertNotNull(shadowOf(nm).getNotification(1003));
    }
}
