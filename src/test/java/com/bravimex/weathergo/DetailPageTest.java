/*
 * Checks that each tappable part of a city card on the main screen starts the right screen with
 * the right extras, and that the detail page loads or refuses the URL it is given. Each test adds
 * a city through StandIn, builds DetailActivityMain and idles the main looper so the pages are
 * bound. It then taps a view and reads the Intent that Robolectric recorded as started. tearDown
 * restores the remote config, so a flag set by one test does not reach the next.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.realtime.ui.WeatherRealTimeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather detail page and the real-time screen, opened from the main screen's card.
 * WeatherDetailActivity is never destroyed here: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {
    /**
     * The application Robolectric made for this test; activities started through it are recorded
     * on its shadow, which click reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        StandIn.useRemoteConfig();
    }

    private WeatherCardHolder openCard() {
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        // Idling runs posted work, so the pages exist and cityViewHolders holds a card at
        // currentPosition before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main.cityViewHolders.get(main.currentPosition);
    }

    private Intent click(View view) {
        view.performClick();
        // Returns null when the tap started nothing; each call takes one recorded start off the
        // queue, so taps must be read in the order they were made.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void cardLinksOpenDetailPageForTheirUrls() {
        StandIn.useWeatherServer();
        CityInfo city = StandIn.addCity("tokyo");
        WeatherInfo weather = WeatherDataManager.getInstance().getWeather(city.getCityId());
        WeatherCardHolder card = openCard();

        Intent intent = click(card.copyrightLayout);
        WeatherDetailActivity page = Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.weather_detail_web);
        assertEquals("http://127.0.0.1/weather/" + city.getCityId() + "/current", shadowOf(web).getLastLoadedUrl());

        // The headline and the detail block both lead to the condition link; only the detail
        // block's title is checked.
        assertEquals(weather.getLinks().conditionLink, click(card.headlineText).getStringExtra("detail_url"));
        intent = click(card.detailWeatherLayout);
        assertEquals(weather.getLinks().conditionLink, intent.getStringExtra("detail_url"));
        assertEquals("Weather details", intent.getStringExtra("detail_title"));
        intent = click(card.moreButton);
        assertEquals(weather.getLinks().hourlyLink, intent.getStringExtra("detail_url"));
        assertEquals("24-hour forecast", intent.getStringExtra("detail_title"));
        // Lets the days list lay out its rows before getChildAt(1) is read.
        shadowOf(Looper.getMainLooper()).idle();
        intent = click(card.daysRecycler.getChildAt(1));
        assertEquals(weather.getDayForecasts().get(1).link, intent.getStringExtra("detail_url"));
        assertEquals(WeatherDetailActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void detailPageWithoutUrlClosesAtOnce() {
        WeatherDetailActivity page = Robolectric.buildActivity(WeatherDetailActivity.class,
                new Intent(app, WeatherDetailActivity.class).putExtra("detail_url", "")).create().get();
        assertTrue(page.isFinishing());
    }

    @Test
    public void summaryOpensRealTimeScreenWithCurrentTemperature() {
        StandIn.useWeatherServer();
        StandIn.addCity("tokyo");

        Intent intent = click(openCard().liveLayout);

        assertEquals(WeatherRealTimeActivity.class.getName(), intent.getComponent().getClassName());
        View screen = Robolectric.buildActivity(WeatherRealTimeActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertEquals("Tokyo", ((TextView) screen.findViewById(R.id.realtime_city_name)).getText().toString());
        assertEquals("11", ((TextView) screen.findViewById(R.id.tv_weather_temp)).getText().toString());
        // Opening the real-time screen must clear the flag marking it as new; the default of true
        // makes a missing key fail the check.
        assertFalse(app.getSharedPreferences("realtime_prefs", 0).getBoolean("key_realtime_new_tip", true));
    }

    @Test
    public void summaryOpensDetailPageWhenConfigTurnsAcLinkOn() throws Exception {
        // With this config flag the summary leads to the detail page at the current-conditions URL
        // instead of the real-time screen.
        StandIn.useRemoteConfig("isShowACLink=true");
        StandIn.useWeatherServer();
        CityInfo city = StandIn.addCity("tokyo");

        Intent intent = click(openCard().liveLayout);

        assertEquals(WeatherDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/weather/" + city.getCityId() + "/current", intent.getStringExtra("detail_url"));
    }
}
