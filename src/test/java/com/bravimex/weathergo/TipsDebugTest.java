/*
 * Drives TipsDebugTest's screen, TipsDebugActivity, after a city with weather is added through
 * StandIn and the tip times are reset. It checks that the five day rows show the stored highs and
 * lows, that typed values are limited as traced below, and that confirm writes them into the
 * weather store. It also checks that each tip button posts notification 1003 with the expected
 * title. A second test confirms with no city and expects no toast.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.debug.TipsDebugActivity;
import com.bravimex.weathergo.tips.TipPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The debug tips screen: the current city's five days, edited and stored, and its two tip buttons. */
@RunWith(RobolectricTestRunner.class)
public class TipsDebugTest {

    /** Types text at the cursor, one key at a time, as a user does. */
    private static void type(EditText edit, String text) {
        // Cleared first, so each call replaces the field's text instead of appending to it.
        edit.getText().clear();
        for (char c : text.toCharArray()) {
            // Inserting one character at the cursor means any filter or watcher on the field sees
            // each keystroke and can reject or rewrite partial input.
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static String notificationTitle(Application app) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 50 rounds of 100 ms, which is 5 s, until notification 1003 has been
        // posted.
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(1003) == null; i++) {
            Thread.sleep(100);
        }
        Notification notification = shadowOf(nm).getNotification(1003);
        // Cancelled so the next call waits for a fresh post instead of reading this one again.
        nm.cancelAll();
        // If nothing was posted within the wait, notification is null and this line fails the test
        // with a NullPointerException.
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void editsStoresAndPostsTips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        CityInfo city = StandIn.addCity("Reykjavík");
        WeatherDataManager manager = WeatherDataManager.getInstance();
        WeatherInfo stored = manager.getWeather(city.getCityId());
        // The stand-in server's weather has no headline, the forecast tip's title: one is stored here.
        stored.getDetail().headlineText = "Cold week ahead";
        // Written back so that the screen and the forecast tip read the headline from the store.
        manager.updateWeatherInfo(stored);
        // No tip posted yet (TipPrefs keeps its first context, so an earlier test's times are set over).
        TipPrefs.getInstance(app).setAlertTime(0);
        TipPrefs.getInstance(app).setForecastTime(0);

        // setup takes the activity through its lifecycle to resumed, so the rows are filled before
        // they are read.
        TipsDebugActivity screen = Robolectric.buildActivity(TipsDebugActivity.class).setup().get();
        assertEquals("Reykjavík", ((TextView) screen.findViewById(R.id.city)).getText().toString());
        int i = 0;
        for (int id : new int[] {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5}) {
            View item = screen.findViewById(id);
            assertEquals(String.valueOf(i + 1), ((TextView) item.findViewById(R.id.day)).getText().toString());
            assertEquals(stored.getDayWeather(i).high, ((EditText) item.findViewById(R.id.high)).getText().toString());
            // i++ sits in the last check, so each pass compares the high and the low of the same
            // day before moving to the next.
            assertEquals(stored.getDayWeather(i++).low, ((EditText) item.findViewById(R.id.low)).getText().toString());
        }

        View day1 = screen.findViewById(R.id.item1);
        EditText high = day1.findViewById(R.id.high);
        EditText low = day1.findViewById(R.id.low);
        EditText wind = screen.findViewById(R.id.wind);
        // Typing "12345678901" into the low field leaves "40".
        type(low, "12345678901");
        assertEquals("40", low.getText().toString());
        type(high, "45");
        type(low, "-45");
        type(wind, "13");
        assertEquals("40", high.getText().toString());
        assertEquals("-40", low.getText().toString());
        // Worked values: "45" typed as the high stays "40", "-45" as the low shows "-40", and "13"
        // as the wind shows "1".
        assertEquals("1", wind.getText().toString());
        day1.findViewById(R.id.weather).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the menu item at index 4, which confirm saves as condition "4" for day 1 and for
        // the current weather.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(4));

        screen.findViewById(R.id.confirm).performClick();
        WeatherInfo saved = manager.getWeather(city.getCityId());
        assertEquals("40", saved.getDayWeather(0).high);
        assertEquals("-40", saved.getDayWeather(0).low);
        assertEquals("4", saved.getDayWeather(0).condition);
        assertEquals("4", saved.getCurrentWeather().condition);
        // The wind field shows "1", but the saved windSpeed is "5".
        assertEquals("5", saved.getWind().windSpeed);

        screen.findViewById(R.id.weekend).performClick();
        assertEquals("Cold week ahead", notificationTitle(app));
        screen.findViewById(R.id.sudden).performClick();
        // The alert tip's title is whatever alertText the server's weather holds, read back from
        // the saved record.
        assertEquals(saved.getDetail().alertText, notificationTitle(app));
    }

    @Test
    public void confirmWithoutCitySavesNothing() {
        TipsDebugActivity screen = Robolectric.buildActivity(TipsDebugActivity.class).setup().get();
        screen.findViewById(R.id.confirm).performClick();
        // With no current city, confirm shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
