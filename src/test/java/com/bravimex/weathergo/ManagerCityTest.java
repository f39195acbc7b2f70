/*
 * Drives the city manager screen through Robolectric, starting from a main screen built in setUp
 * over four cities. Each test opens ManagerCityActivity from the intent the main screen starts. It
 * then acts on the manager's ListView rows through touch events, item clicks, the action mode and
 * a confirm dialog. WeatherDataManager's singleton is the state both screens share, so tests check
 * its city list first and then the main screen's cityList after Back. The main looper is idled
 * after each step so that posted loads and reloads finish before views are read.
 */
package com.bravimex.weathergo;

import static com.bravimex.weathergo.SearchCityTest.add;
import static com.bravimex.weathergo.SearchCityTest.names;
import static com.bravimex.weathergo.SearchCityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravimex.weathergo.core.columns.ProviderUris;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.settings.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

/** The city manager as a user runs it from the main screen, with the stand-in weather server. */
@RunWith(RobolectricTestRunner.class)
public class ManagerCityTest {
    /**
     * Singleton shared by the manager and main screens; tests read its city list to see what the
     * manager stored.
     */
    private WeatherDataManager manager;
    private ActivityController<DetailActivityMain> mainScreen;
    private DetailActivityMain main;

    @Before
    public void setUp() {
        // Order matters: the weather server is set before cities are added, and every city exists
        // before the main screen is built, so its first load already has all four.
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
        add("tokyo");
        add("berlin");
        add("london");
        // Paris goes in differently from the others: its search result is marked valid and stored
        // together with its weather, and every list check below shows it first with a leading
        // star.
        CityInfo paris = StandIn.searchCity("paris").get(0);
        paris.setValid(true);
        manager.updateCityWeather(paris, StandIn.fetchWeather(paris.getCityId()));
        // Just refreshed: no refresh on resume writes the database while a test reopens it.
        CommonUtils.setRefreshNeeded(RuntimeEnvironment.getApplication(), false);
        mainScreen = Robolectric.buildActivity(DetailActivityMain.class).setup();
        main = mainScreen.get();
        // Lets the main screen's posted start-up work finish before a test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mainScreen.pause().stop().destroy();
    }

    /** Opens the manager from the main screen's title bar. */
    private ManagerCityActivity openManager() {
        main.findViewById(R.id.iv_manage_city).performClick();
        // The click only records the started intent; the manager is then built by hand from that
        // same intent, so any extras the main screen puts in it reach the manager.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ManagerCityActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ManagerCityActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of the view with this id inside one row; the cast fails if that view is not a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String shownCity() {
        return ((TextView) main.findViewById(R.id.tv_city_name)).getText().toString();
    }

    @Test
    public void listsCitiesWithWeatherAndLocatedHeader() throws InterruptedException {
        ManagerCityActivity activity = openManager();
        ListView list = activity.findViewById(R.id.city_list);

        // Four rows: Paris first, then Tokyo, Berlin and London in the order they were added.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Paris", text(list.getChildAt(0), R.id.name));
        assertEquals("5°~12°", text(list.getChildAt(0), R.id.temperature));
        assertEquals("Tokyo", text(list.getChildAt(1), R.id.name));
        assertEquals("5°~14°", text(list.getChildAt(1), R.id.temperature));
        assertEquals("Berlin", text(list.getChildAt(2), R.id.name));

        // Its add button opens the add-city screen; the city added there (10003) reaches the main screen on leaving (10001).
        activity.findViewById(R.id.add_city).performClick();
        // Builds the search activity from the intent the add button started.
        SearchCityActivity search = SearchCityTest.open(shadowOf(activity).getNextStartedActivity());
        SearchCityTest.searchAndPick(search, "osaka");
        // Picking a city finishes the search screen, so the test waits for that before going back.
        waitFor(search::isFinishing);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Osaka is appended after London, and the main screen's list already holds it on return.
        assertEquals("*Paris Tokyo Berlin London Osaka", names(main.cityList));
    }

    @Test
    public void cityWithoutWeatherShowsItsOwnRowAfterRefresh() {
        main.findViewById(R.id.iv_manage_city).performClick();
        // The controller is kept here, unlike in openManager, so the test can pause and resume the
        // screen.
        ActivityController<ManagerCityActivity> manage = Robolectric.buildActivity(ManagerCityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = manage.get().findViewById(R.id.city_list);
        // A city stored ahead of Tokyo with no weather yet; the screen reloads its list on resume.
        ContentValues values = new ContentValues();
        values.put("city_id", "999001");
        values.put("name", "Nowhere");
        values.put("sort_id", 0);
        // The row is written straight through the content provider, bypassing WeatherDataManager,
        // so the manager's cache is refreshed explicitly for the reload to see it.
        manage.get().getContentResolver().insert(ProviderUris.CityUri.uri, values);
        manager.refreshCityCache();

        manage.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Paris keeps row 0 and the new city takes row 1 with an empty temperature, since no
        // weather is stored for it.
        assertEquals("Nowhere", text(list.getChildAt(1), R.id.name));
        assertEquals("", text(list.getChildAt(1), R.id.temperature));
        assertEquals("Tokyo", text(list.getChildAt(2), R.id.name));
    }

    @Test
    public void dragStoresNewOrderAndMainFollows() throws InterruptedException {
        ManagerCityActivity activity = openManager();
        ListView list = activity.findViewById(R.id.city_list);
        // Tokyo's drag handle, pulled down past Berlin and London.
        View handle = list.getChildAt(1).findViewById(R.id.handler);
        // The gesture starts at the centre of the handle on screen.
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // The pull is 2.3 row heights: with 100-pixel rows that is 230 pixels, past two rows but
        // short of a third.
        float dy = list.getChildAt(1).getHeight() * 2.3f;
        View window = activity.getWindow().getDecorView();
        // All events share the down time t, and each move is stamped 20 ms later than the last,
        // matching the 20 ms the looper advances after it.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each of the ten moves adds a tenth of dy, so the last one reaches y + dy, where the UP
        // is sent.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The drop animation posts itself at once until its time is up.
        for (int frame = 0; frame < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); frame++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // The test waits until the shared list shows Tokyo moved to the end, behind London.
        waitFor(() -> names(manager.getCityList()).equals("*Paris Berlin London Tokyo"));
        // init is called again so the next check covers the order as read back, not only the list
        // held before.
        manager.init(activity.getApplicationContext());
        assertEquals("*Paris Berlin London Tokyo", names(manager.getCityList()));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("*Paris Berlin London Tokyo", names(main.cityList));
    }

    @Test
    public void multiSelectDeletesChosenCitiesAfterConfirmation() throws InterruptedException {
        ManagerCityActivity activity = openManager();
        ListView list = activity.findViewById(R.id.city_list);
        View berlin = list.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // A press held for a full second on Berlin's row, at x 40 and 10 pixels below its top, is
        // a long press; it starts the action mode with one city selected.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, berlin.getTop() + 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 40, berlin.getTop() + 10, 0));
        assertNotNull(activity.mActionMode);
        TextView button = activity.mActionMode.getCustomView().findViewById(R.id.selection_menu);
        assertEquals(activity.getString(R.string.selected_count, 1), button.getText().toString());

        // Select all from the button's menu, then unselect London again.
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(activity.getString(R.string.select_all),
                popup.getMenu().findItem(R.id.action_select_all).getTitle().toString());
        // Calls the popup's item listener as a tap on Select all would. The count rises to 3, not
        // 4, so Paris's row is not counted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_select_all));
        assertEquals(activity.getString(R.string.selected_count, 3), button.getText().toString());
        // In action mode a plain item click toggles London (row 3) instead of opening it, dropping
        // the count to 2.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(activity.getString(R.string.selected_count, 2), button.getText().toString());

        // Delete first asks for confirmation; only after the positive button are Tokyo and Berlin
        // removed, and the action mode closes once that is done.
        activity.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.mActionMode == null);
        assertEquals("*Paris London", names(manager.getCityList()));
        // The adapter is left with Paris and London only.
        assertEquals(2, list.getAdapter().getCount());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("*Paris London", names(main.cityList));
    }

    @Test
    public void tappingCityMakesItCurrentAndMainShowsIt() {
        assertEquals("Paris", shownCity());
        ManagerCityActivity activity = openManager();
        ListView list = activity.findViewById(R.id.city_list);

        // Row 2 is Berlin; tapping it makes Berlin the current city and finishes the manager at
        // once.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals("Berlin", manager.getCurrentCity().getCityName());
        // The main screen shows the new current city only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Berlin", shownCity());
    }
}
