/*
 * Drives SearchCityActivity as a user would: typing in the search box, picking results, the
 * not-found and offline states, the city limit, the hot-city grid, locating, and the launcher
 * shortcut. The static helpers are the shared steps: open builds the screen, openSearch and type
 * enter text, and waitFor polls while worker threads answer and the main looper runs their
 * callbacks. Results are read back from WeatherDataManager's shared instance, which both add and
 * the screen write to, so a test can mix stored cities with screen actions. setUp selects
 * StandIn's weather server before each test.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weathergo.application.WeatherApplication;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The add-city screen as a user runs it, with the stand-in weather server. */
@RunWith(RobolectricTestRunner.class)
public class SearchCityTest {
    private Application app;
    /**
     * The shared WeatherDataManager; tests check the stored cities and their weather through it.
     */
    private WeatherDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
    }

    /** Lets worker threads and the main looper run until done (at most 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 passes of 50 ms give the 5 s limit. Each pass sleeps so background threads can
        // finish, then idles the main looper so their posted results reach the views. The final
        // assertTrue fails the test when the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static SearchCityActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready and
        // the intent's extras have been read.
        return Robolectric.buildActivity(SearchCityActivity.class, intent).setup().get();
    }

    /** Opens the search box from the hot-city screen. */
    static EditText openSearch(SearchCityActivity activity) {
        activity.findViewById(R.id.search).performClick();
        // Idling runs the work the click posted before the box is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return (EditText) activity.findViewById(R.id.search);
    }

    /** Types text and lets the 500 ms pause pass. */
    static void type(EditText box, String text) {
        box.setText(text);
        // idleMainLooper advances the looper clock by 500 ms, so a search delayed by that pause
        // fires; its results still come from a worker, so callers follow with waitFor.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Every adapter item is cast to CityInfo, so this only suits the result list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((CityInfo) list.getAdapter().getItem(i)).getName());
        return rows;
    }

    /** Searches a name and picks the first place found. */
    static void searchAndPick(SearchCityActivity activity, String text) throws InterruptedException {
        EditText box = openSearch(activity);
        ListView list = activity.findViewById(R.id.search_list);
        type(box, text);
        // The first row is clicked only once at least one result is listed; performItemClick with
        // a null view still fires the list's item-click listener.
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    static String names(List<QueryOptions> cities) {
        StringBuilder names = new StringBuilder();
        // A located city gets a "*" prefix and names are joined by single spaces with the trailing
        // one trimmed: a located Berlin followed by Tokyo gives "*Berlin Tokyo", and an empty list
        // gives "".
        for (QueryOptions city : cities) names.append(city.isLocated() ? "*" : "").append(city.getCityName()).append(' ');
        return names.toString().trim();
    }

    /** Adds a city the way the add-city screen stores it. */
    static void add(String name) {
        // The first match is taken, so a name with no match fails with IndexOutOfBoundsException.
        // The city and its fetched weather are stored in one updateCityWeather call.
        CityInfo city = StandIn.searchCity(name).get(0);
        WeatherDataManager.getInstance().updateCityWeather(city, StandIn.fetchWeather(city.getCityId()));
    }

    /** Runs the service the app last started, as the system would. */
    static void runStartedService(Class<? extends Service> type) {
        Intent intent;
        // Started-service intents are removed until one names the wanted class, and the others are
        // dropped. If none matches, the queue runs empty, getNextStartedService returns null and
        // the getComponent call throws.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, as the system would
        // deliver the intent.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void typingListsMatchingPlaces() throws InterruptedException {
        SearchCityActivity activity = open(new Intent());
        EditText box = openSearch(activity);
        ListView list = activity.findViewById(R.id.search_list);

        // Digits and spaces around "new" do not stop the match; the assert fixes both the matches
        // and their order.
        type(box, "12 new 3");
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("New York", "New Delhi"), rows(list));

        type(box, "tok");
        // The wait is for Tokyo itself rather than a non-empty list, because the list still holds
        // the New York and New Delhi rows until the new search answers.
        waitFor(() -> rows(list).contains("Tokyo"));
        assertEquals(List.of("Tokyo"), rows(list));
    }

    @Test
    public void pickFromMainCardStoresCityAndMainShowsIt() throws InterruptedException {
        ActivityController<DetailActivityMain> main = Robolectric.buildActivity(DetailActivityMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.ly_add_city).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The add-city card marks its intent with is_from_main; the same intent opens the search
        // screen, so it runs in that mode.
        assertTrue(intent.getBooleanExtra("is_from_main", false));

        SearchCityActivity activity = open(intent);
        searchAndPick(activity, "berlin");
        // After the pick the screen finishes by itself; the asserts then show Berlin stored as the
        // only city with its weather, the error_ok toast, and the main card showing Berlin without
        // being rebuilt.
        waitFor(activity::isFinishing);
        assertEquals("Berlin", names(manager.getCityList()));
        assertNotNull(manager.getWeather(manager.getCityList().get(0).getCityId()));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_ok)));
        assertEquals("Berlin", ((TextView) main.get().findViewById(R.id.tv_city_name)).getText().toString());
        // main is taken through pause, stop and destroy to end its lifecycle.
        main.pause().stop().destroy();
    }

    @Test
    public void showsNotFoundAndNetworkDown() throws InterruptedException {
        SearchCityActivity activity = open(new Intent());
        EditText box = openSearch(activity);
        TextView status = activity.findViewById(R.id.search_status);

        type(box, "atlantis");
        // "atlantis" matches nothing, so the status line shows getCityInfoTip.
        waitFor(() -> status.getText().toString().equals(activity.getString(R.string.getCityInfoTip)));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(box, "tokyo");
        // With no active network the status and empty list are checked right after the 500 ms
        // pause without waitFor, so the screen reaches that state on the main thread.
        assertEquals(activity.getString(R.string.toast_require_network_tip), status.getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.search_list)).getAdapter().getCount());

        // Connected, but the server's name does not resolve: the same error state, with a toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The reserved .invalid domain never resolves. syncGeneralSettings applies the changed
        // preference to the app, so the next search's request fails by name lookup even though a
        // network is up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_general_authority", "weather.invalid").commit();
        WeatherApplication.syncGeneralSettings(app);
        type(box, "paris");
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.toast_require_network_tip)));
        assertEquals(activity.getString(R.string.toast_require_network_tip), status.getText().toString());
    }

    @Test
    public void pickingAddedCitySaysSoAndLimitIsKept() throws InterruptedException {
        add("tokyo");
        SearchCityActivity activity = open(new Intent());
        searchAndPick(activity, "tokyo");
        // Picking a city that is already stored shows city_existed_tip.
        assertEquals(activity.getString(R.string.toast_city_existed_tip), ShadowToast.getTextOfLatestToast());

        // Without a located city nine cities are the most.
        for (String name : new String[]{"berlin", "paris", "london", "osaka", "sydney", "mumbai", "chicago", "miami"}) {
            add(name);
        }
        assertEquals(9, manager.getCityCount());
        searchAndPick(activity, "seattle");
        assertEquals(activity.getString(R.string.toast_max_city_support_tip), ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the count at 9.
        assertEquals(9, manager.getCityCount());

        // The located city keeps its own slot: eight cities and the located one leave room for a tenth.
        manager.deleteCity(manager.getCityList().get(0).getCityId());
        CityInfo located = StandIn.searchCity("rio").get(0);
        located.setValid(true);
        manager.updateCityWeather(located, StandIn.fetchWeather(located.getCityId()));
        searchAndPick(activity, "seattle");
        waitFor(activity::isFinishing);
        assertEquals(10, manager.getCityCount());
    }

    @Test
    public void hotCityGridShowsCountryAndAddsPick() throws InterruptedException {
        // cityinfo_countryCode "GB" picks the country whose hot cities fill the grid: London, then
        // Manchester.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cityinfo_countryCode", "GB").commit();
        SearchCityActivity activity = open(new Intent());
        GridView grid = activity.findViewById(R.id.hot_city);
        // None stored yet: the screen starts the hot-city update, whose broadcast refills the grid.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedService(HotCityUpdateJobService.class);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("London", ((QueryOptions) grid.getAdapter().getItem(0)).getCityName());

        // getView builds the row for position 1, and the tap on its city_name view adds that city,
        // Manchester.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.city_name).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Manchester", names(manager.getCityList()));
        assertNotNull(manager.getWeather(manager.getCityList().get(0).getCityId()));
        assertEquals(activity.getString(R.string.error_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locateAddsThenUpdatesLocatedCity() throws InterruptedException {
        add("tokyo");
        // Both location permissions are granted so the locate button goes on to start
        // LocationUpdateJobService.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each pass sets a new last known network fix, opens a fresh screen and locates. The
        // second fix resolves to Berlin, as the final assert shows.
        for (double[] at : new double[][]{{48.85, 2.35}, {52.52, 13.40}}) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
            SearchCityActivity activity = open(new Intent());
            activity.findViewById(R.id.located).performClick();
            runStartedService(LocationUpdateJobService.class);
            waitFor(activity::isFinishing);
            // The next locate is more than two minutes later: no cached fix.
            CommonUtils.saveLocationTime(app, 0);
        }
        // Two locates leave one located entry, listed first with its "*", and Tokyo stays.
        assertEquals("*Berlin Tokyo", names(manager.getCityList()));
        assertNotNull(manager.getWeather(manager.getLocatedCity().getCityId()));
    }

    @Test
    public void shortcutOpensSearchInNewTaskAndClosesLaunchScreen() {
        DetailActivity splash = Robolectric.buildActivity(DetailActivity.class,
                new Intent("com.bravimex.weathergo.ACTION_SHORTCUT_ADD_CITY")).setup().get();
        // Advancing the looper by 1 s lets a start delayed on the launch screen run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent search = shadowOf(splash).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is started in a new task.
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        open(search);
        shadowOf(Looper.getMainLooper()).idle();
        // The launch screen is finishing only once the search screen has been opened and the
        // looper idled.
        assertTrue(splash.isFinishing());
    }
}
