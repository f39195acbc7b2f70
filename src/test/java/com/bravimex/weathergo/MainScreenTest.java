/*
 * Drives DetailActivityMain as a user would, after StandIn.useWeatherServer(). Tests open it after
 * a location fix, swipe its pager, pull to refresh and arrive from notification intents. They also
 * check the background and the weather effect drawn behind each page. setUp points the app at the
 * server and initialises WeatherDataManager. The helpers locate, open and touch the screen,
 * advancing the main looper after each step so posted work is done before asserting. Native
 * graphics mode makes bitmaps and canvases really draw; the effect tests compare pixels, and pull
 * needs it to run the refresh spinner.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.StringUtil;
import com.bravimex.weathergo.ui.BackgroundManager;
import com.bravimex.weathergo.ui.effect.EffectFactory;
import com.bravimex.weathergo.ui.effect.TimeOfDay;
import com.bravimex.weathergo.ui.effect.view.WeatherEffectView;
import com.bravimex.weathergo.ui.effect.weather.WeatherEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/** The main screen: a page per city, the located city first, as a user opens, swipes and pulls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * The city id the fix near Shanghai must resolve to; locate asserts it, and later checks
     * compare pages against it.
     */
    private static final String SHANGHAI = "2151849";
    private Application app;
    private WeatherDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
        // Binds the manager to this test's application before any city is added or read.
        manager.init(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system has a fix near Shanghai and runs the location job, which stores the located city. */
    private void locate() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The job is built and started by hand with id 1002 instead of being scheduled, so the
        // test controls when it runs.
        LocationUpdateJobService job = Robolectric.buildService(LocationUpdateJobService.class).create().get();
        job.onStartJob(new JobParameters(null, null, 1002, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null));
        // Polls for up to 50 × 100 ms, that is five seconds, idling between sleeps so results
        // posted to the main thread are delivered.
        for (int i = 0; i < 50 && manager.getLocatedCity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(SHANGHAI, manager.getLocatedCity().getCityId());
    }

    private DetailActivityMain open(Intent intent) {
        // A null intent opens the screen as the launcher would; the notification tests instead
        // pass the intent the welcome screen started.
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class, intent).setup().get();
        idle();
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private WeatherCardHolder page(DetailActivityMain main) {
        // The card holder of the page now shown; its fields give direct access to that card's
        // views.
        return main.cityViewHolders.get(main.currentPosition);
    }

    @Test
    public void locatedCityPageShowsTheStandInWeather() throws Exception {
        locate();
        // The server's weather, fetched separately so the forecast rows can be compared with what
        // it reports.
        WeatherInfo reported = StandIn.fetchWeather(SHANGHAI);
        DetailActivityMain main = open(null);
        WeatherCardHolder card = page(main);

        assertEquals("Shanghai", text(main.getWindow().getDecorView(), R.id.tv_city_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_location_icon).getVisibility());
        // No unit was chosen, so Celsius is the expected default.
        assertEquals("°C", com.bravimex.weathergo.prefs.TemperatureFormatter.format(main));
        assertEquals("9", text(card.temperatureLayout, R.id.tv_weather_temp));
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.weather_temp_margin_start), ((ViewGroup.MarginLayoutParams)
                card.temperatureLayout.findViewById(R.id.tv_weather_temp).getLayoutParams()).getMarginStart());
        // The numeric condition code of the current weather; it selects the expected icon below.
        int code = StringUtil.parseInt(manager.getWeather(SHANGHAI).getCurrent().condition);
        assertEquals("Cloudy", card.conditionText.getText().toString());
        // The time the server gave for the current conditions, shown in the city's zone.
        long updated = Long.parseLong(manager.getWeather(SHANGHAI).getCurrent().updateMillis);
        // The stored update time must be within a minute of now before its clock form, in the
        // Shanghai zone like the card, is compared.
        assertTrue(Math.abs(System.currentTimeMillis() - updated) < 60000);
        SimpleDateFormat shanghaiClock = new SimpleDateFormat("HH:mm");
        shanghaiClock.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("Updated " + shanghaiClock.format(new Date(updated)), card.publishDateText.getText().toString());
        assertEquals(BackgroundManager.getInstance().getWeatherIconRes(code),
                shadowOf(card.weatherTypeIcon.getDrawable()).getCreatedFromResId());
        assertEquals("6° / 11°", text(card.todayWeather, R.id.day_temp));
        WeatherInfo.DayWeather tomorrow = reported.getForecasts().get(1);
        assertEquals(tomorrow.low + "° / " + tomorrow.high + "°", text(card.tomorrowWeather, R.id.day_temp));
        assertEquals(reported.getForecasts().size(), card.daysRecycler.getAdapter().getItemCount());
        // The switch shows the 24-hour list, whose adapter must then hold one row per hour.
        card.switchButton.performClick();
        assertEquals(24, card.twentyFourHourList.getAdapter().getItemCount());
        assertEquals(reported.getLifeIndex().travBrf, card.travItem.getValue().toString());
        assertEquals("1021", card.pressureItem.getValue().toString());
        assertEquals("72%", card.humidityItem.getValue().toString());
        assertEquals("NE", card.directionLabel.getText().toString());
    }

    @Test
    public void swipingPagesFollowsTheCurrentCity() throws Exception {
        locate();
        CityInfo tokyo = StandIn.addCity("tokyo");
        StandIn.addCity("berlin");
        DetailActivityMain main = open(null);
        // The pages are located Shanghai at 0, then Tokyo and Berlin; the screen opens on index 2,
        // the last city added.
        assertEquals(2, main.viewPager.getCurrentItem());

        // Swiping right shows index 1, Tokyo, which must become the manager's current city and
        // lose the location icon.
        swipe(main.viewPager, 1);
        assertEquals(tokyo.getCityId(), manager.getCurrentCity().getCityId());
        assertEquals("Tokyo", text(main.getWindow().getDecorView(), R.id.tv_city_name));
        assertEquals(View.GONE, main.findViewById(R.id.iv_location_icon).getVisibility());
        swipe(main.viewPager, 1);
        assertEquals(SHANGHAI, manager.getCurrentCity().getCityId());
        // Swiping left from Shanghai at index 0 goes back to Tokyo.
        swipe(main.viewPager, -1);
        assertEquals(tokyo.getCityId(), manager.getCurrentCity().getCityId());
    }

    /** A finger drawn from (x, y) by (dx, dy) over 10 steps. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // All events share the down time t; moves are 20 ms apart and the up follows 20 ms after
        // the last move, so the drag lasts 220 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A second of looper time lets the pager settle or the refresh start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Right (1) shows the page before, left (-1) the page after. */
    private static void swipe(View pager, int direction) {
        int w = pager.getWidth();
        // Starts a tenth of the width in from the edge the finger moves away from and travels 70%
        // of the width; for example, width 1080 to the right goes from 108 to 864.
        drag(pager, direction > 0 ? w * 0.1f : w * 0.9f, pager.getHeight() / 2f, direction * w * 0.7f, 0);
    }

    /**
     * Pulls the page down from its top. The host draws no frames, so the test does the display's part: frames
     * a second apart, each at its own time as the window sets it, run the spinner's animation to its end.
     */
    private static void pull(View page) {
        // A straight 720 px drag down the middle of the page, starting 10 px below its top.
        drag(page, page.getWidth() / 2f, 10, 0, 720);
        View screen = page.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            // Without a new drawing time, every draw would see the same instant and the spinner's
            // animation would not advance.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Opens the main screen as a user who has just refreshed: no refresh on resume; view animations run as drawn. */
    private DetailActivityMain openRefreshed() {
        // The setting is static, so tearDown turns it off again for the other tests.
        ShadowView.setUseRealViewAnimations(true);
        // Without clearing the refresh flag, resume would refresh the page and overwrite the stale
        // value that the pull test checks first.
        CommonUtils.setRefreshNeeded(app, false);
        return open(null);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
    }

    private void awaitToast() throws InterruptedException {
        // Waits up to five seconds, idling each round so a toast posted to the main thread is
        // shown.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void pullToRefreshStoresFreshWeather() throws Exception {
        CityInfo tokyo = StandIn.addCity("tokyo");
        WeatherInfo stale = manager.getWeather(tokyo.getCityId());
        // A value the server does not report, so a later 11 proves the pull fetched fresh weather.
        stale.getCurrent().temperature = "99";
        manager.updateWeatherInfo(stale);
        DetailActivityMain main = openRefreshed();
        assertEquals("99", text(page(main).temperatureLayout, R.id.tv_weather_temp));

        pull(page(main).pullRefresh);
        awaitToast();

        assertEquals(app.getString(R.string.toast_successed_tip), ShadowToast.getTextOfLatestToast());
        // Both the store and the page must change; replace(".0", "") accepts a decimal form.
        assertEquals("11", manager.getWeather(tokyo.getCityId()).getCurrent().temperature.replace(".0", ""));
        assertEquals("11", text(page(main).temperatureLayout, R.id.tv_weather_temp));
        // The spinner must stop after a successful refresh.
        assertTrue(!page(main).pullRefresh.isRefreshing());
    }

    @Test
    public void pullToRefreshWithServerUnreachableShowsFailure() throws Exception {
        StandIn.addCity("tokyo");
        DetailActivityMain main = openRefreshed();
        int closed;
        // A port opened on 0 and closed again has nothing listening, so the refresh fails to
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_general_authority", "127.0.0.1:" + closed).commit();
        // The new authority takes effect only once syncGeneralSettings reads it.
        WeatherApplication.syncGeneralSettings(app);

        pull(page(main).pullRefresh);
        awaitToast();

        assertEquals(app.getString(R.string.get_weather_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!page(main).pullRefresh.isRefreshing());
    }

    @Test
    public void notificationExtrasOpenThatCitysPage() throws Exception {
        CityInfo tokyo = StandIn.addCity("tokyo");
        StandIn.addCity("berlin");
        DetailActivity welcome = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)
                .putExtra("notification", true).putExtra("notification_city_id", tokyo.getCityId())
                .putExtra("notification_click_24hour", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The main screen is opened with the intent the welcome screen passed on, which carries
        // the notification extras.
        DetailActivityMain main = open(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Page 0 is Tokyo, the notification's city, and not Berlin, the last city added; no city
        // was located here.
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(tokyo.getCityId(), manager.getCurrentCity().getCityId());
        assertEquals("Tokyo", text(main.getWindow().getDecorView(), R.id.tv_city_name));
        // A positive scroll shows that the 24-hour extra moved the page down.
        assertTrue(page(main).scrollView.getScrollY() > 0);
    }

    @Test
    public void notification24HourActionScrollsTheOpenScreensPage() {
        StandIn.addCity("tokyo");
        CommonUtils.setRefreshNeeded(app, false); // no refresh on resume redraws the page
        ActivityController<DetailActivityMain> screen = Robolectric.buildActivity(DetailActivityMain.class).setup();
        DetailActivityMain main = screen.get();
        idle();
        assertEquals(0, page(main).scrollView.getScrollY());
        // The action's intent (WeatherReceiver) opens the launch screen, which hands it on to the open screen.
        DetailActivity welcome = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)
                .putExtra("notification", true).putExtra("notification_click_24hour", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The intent reaches the already open screen through onNewIntent, between pause and resume
        // as the system delivers it.
        screen.pause().newIntent(shadowOf(welcome).getNextStartedActivity()).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(page(main).scrollView.getScrollY() > 0);
    }

    /** EffectFactory.createEffect's ids of the sun, the starry night, the ripple rain and the rain splash. */
    private static final int SUN = 1, STARS = 2, RIPPLE_RAIN = 11, RAIN = 12;

    @Test
    public void backgroundAndEffectFollowConditionAndTimeOfDay() throws Exception {
        CityInfo tokyo = StandIn.addCity("tokyo"); // fair
        StandIn.addCity("hangzhou"); // showers
        WeatherInfo weather = manager.getWeather(tokyo.getCityId());
        long now = System.currentTimeMillis();
        // Sunrise an hour ago and sunset in an hour put Tokyo's current time in the day.
        weather.getCurrent().sunrise = String.valueOf(now - 3600000L);
        weather.getCurrent().sunset = String.valueOf(now + 3600000L);
        manager.updateWeatherInfo(weather);
        DetailActivityMain main = open(null);
        // The screen opens on Hangzhou, the last city added, whose showers give the rain effect.
        assertEquals(RAIN, main.currentCityLayout.getWeatherEffectType());

        // false switches pages without the smooth scroll.
        main.viewPager.setCurrentItem(0, false);
        int code = StringUtil.parseInt(weather.getCurrent().condition);
        assertBackgroundAndEffect(main, code, TimeOfDay.Day, SUN);

        // Moving both times an hour or more ahead makes now fall before sunrise, which must give
        // the night background and stars.
        weather.getCurrent().sunrise = String.valueOf(now + 3600000L);
        weather.getCurrent().sunset = String.valueOf(now + 7200000L);
        manager.updateWeatherInfo(weather);
        // Redraws from the changed store so the background and effect are chosen again.
        main.updateWeatherDataAndView(-1);
        idle();
        assertBackgroundAndEffect(main, code, TimeOfDay.Night, STARS);
    }

    private static void assertBackgroundAndEffect(DetailActivityMain main, int code, TimeOfDay timeOfDay, int effect) {
        // The background change and effect swap are only checked after a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int background = BackgroundManager.getInstance().getBackgroundResource(code, timeOfDay);
        assertNotNull(main.backgroundLayout.getBackground());
        // The background must come from the resource BackgroundManager picks for this condition
        // and time of day.
        assertEquals(background, shadowOf(main.backgroundLayout.getBackground()).getCreatedFromResId());
        assertEquals(effect, main.currentCityLayout.getWeatherEffectType());
    }

    @Test
    public void everyConditionsEffectDraws() throws Exception {
        WeatherEffectView view = new WeatherEffectView(app);
        Set<Integer> types = new TreeSet<>();
        // Maps condition codes 0 to 49 for both day and night to collect every effect type in use;
        // the TreeSet drops repeats.
        for (int code = 0; code < 50; code++) {
            types.add(EffectFactory.resolveIcon(code, TimeOfDay.Day));
            types.add(EffectFactory.resolveIcon(code, TimeOfDay.Night));
        }
        types.remove(0);
        for (int type : types) {
            WeatherEffect effect = EffectFactory.createEffect(type, view);
            effect.start();
            Bitmap frame = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
            boolean drawn = false;
            // Up to 40 frames are tried, because an effect may draw nothing at first; the loop
            // stops at the first frame that is not blank.
            for (int i = 0; i < 40 && !drawn; i++) {
                frame.eraseColor(0);
                effect.draw(new Canvas(frame), new Paint());
                // A frame counts as drawn when it differs from a fresh transparent bitmap of the
                // same size.
                drawn = !frame.sameAs(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888));
                // Sleeps the effect's own frame delay capped at 50 ms, or 20 ms when it has none,
                // so time-based motion moves on between frames.
                Thread.sleep(effect.getDelay() > 0 ? Math.min(effect.getDelay(), 50) : 20);
            }
            assertTrue("effect " + type + " draws", drawn);
        }
    }

    @Test
    public void effectRunsBeforeAnyScrollAndItsThreadEndsWithTheSurface() throws Exception {
        WeatherEffectView view = new WeatherEffectView(app);
        // The host makes no surface: the view draws into a bitmap, and the test makes and ends the surface.
        Canvas canvas = new Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888));
        // A SurfaceHolder proxy whose lockCanvas returns the bitmap canvas; every other method
        // returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
        // The view keeps its holder in a field, set here so its draw thread locks this proxy.
        ReflectionHelpers.setField(view, "holder", holder);
        view.setHandler(new Handler(Looper.getMainLooper()));
        view.surfaceCreated(holder);
        view.setWeatherType(SUN, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WeatherEffect sun = ReflectionHelpers.getField(view, "currentEffect");
        // The sun must start without any scroll having happened.
        assertTrue(StandIn.waitFor(sun::isStarted));

        view.resetBackground(); // a wallpaper theme takes the place of the effect
        Thread drawThread = ReflectionHelpers.getField(view, "drawThread");
        // Waits up to two seconds for the draw thread to reach WAITING, so destroying the surface
        // is tested against an idle thread.
        for (int i = 0; i < 100 && drawThread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        view.surfaceDestroyed(holder);
        // Joins for at most two seconds; a thread still alive after that fails the test.
        drawThread.join(2000);
        assertTrue(!drawThread.isAlive());
    }

    @Test
    public void effectDrawsAgainAfterItsBitmapsWereReleased() {
        WeatherEffect rain = EffectFactory.createEffect(RIPPLE_RAIN, new WeatherEffectView(app));
        rain.start();
        // After releaseBitmaps, start must load the bitmaps again so that the next draw is not
        // blank.
        rain.releaseBitmaps();
        rain.start();
        Bitmap frame = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        rain.draw(new Canvas(frame), new Paint());
        assertTrue(!frame.sameAs(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void withoutCitiesOnePageOffersToAddOne() {
        DetailActivityMain main = open(null);

        // With no cities the adapter still has one page, which offers to add a city and hides its
        // refresh area.
        assertEquals(1, main.weatherPagerAdapter.getCount());
        assertEquals(View.VISIBLE, page(main).addCityLayout.getVisibility());
        assertEquals(View.GONE, page(main).pullRefresh.getVisibility());
    }
}
