/*
 * Checks the forecast screen opened by tapping the forecast block of the current city's card. It
 * covers the rows the screen lists, the unit it shows, the details of a tapped day, and how it
 * fills days the server did not send. openForecast drives the whole path from the main screen, so
 * each test must first store the cities and weather it expects. text and fahrenheit turn views and
 * stored Celsius strings into the values to compare.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.forecast.ui.WeatherForecastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The forecast screen, opened from the forecast block of the main screen's card. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreenTest {

    private static String text(View root, int id) {
        // Casts to TextView, so the id must name a text view inside root, or the test fails with a
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long fahrenheit(String celsius) {
        // The value expected when the screen shows Fahrenheit: the stored Celsius string is
        // converted and rounded half up; for example "11" gives 11 * 9 / 5 + 32 = 51.8, shown as
        // 52.
        return Math.round(Float.parseFloat(celsius) * 9 / 5 + 32);
    }

    /** Opens the main screen on the current city and taps its forecast block. */
    private static WeatherForecastActivity openForecast() {
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        // Lets the pager bind its pages so the card at currentPosition exists before its forecast
        // block is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.cityViewHolders.get(main.currentPosition).daysTopLayout.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeatherForecastActivity.class.getName(), intent.getComponent().getClassName());
        WeatherForecastActivity forecast = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup().get();
        // A second idle lets the forecast list bind its rows, which the tests then read by child
        // index.
        shadowOf(Looper.getMainLooper()).idle();
        return forecast;
    }

    @Test
    public void listsDaysOfCurrentCityInChosenUnitAndShowsTappedDay() {
        StandIn.useWeatherServer();
        // With the unit setting at "1" the rows are expected in the values the fahrenheit helper
        // computes; commit writes the setting before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("settings_temperature_unit", "1").commit();
        StandIn.addCity("berlin");
        // Tokyo, added after Berlin, is the city the forecast screen is expected to show.
        CityInfo tokyo = StandIn.addCity("tokyo");
        ArrayList<WeatherInfo.DayWeather> days = WeatherDataManager.getInstance().getWeather(tokyo.getCityId()).getDayForecasts();

        View forecast = openForecast().getWindow().getDecorView();

        assertEquals("Tokyo", text(forecast, R.id.current_city_name));
        RecyclerView list = forecast.findViewById(R.id.recycler_view_days);
        // Ten rows are expected; the short-forecast test relies on the same count when only three
        // days are stored.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(fahrenheit(days.get(i).high) + "°", text(list.getChildAt(i), R.id.forecast_day_high));
            assertEquals(fahrenheit(days.get(i).low) + "°", text(list.getChildAt(i), R.id.forecast_day_low));
        }

        list.getChildAt(1).performClick();

        WeatherInfo.DayWeather day = days.get(1);
        // The screen shows the stored sunrise and sunset from their twelfth character onward,
        // after the label.
        assertEquals("Sunrise " + day.sunRise.substring(11), text(forecast, R.id.sunrise_time));
        assertEquals("Sunset " + day.sunSet.substring(11), text(forecast, R.id.sunset_time));
        // Real-feel is shown as minimum then maximum, each converted like the row temperatures.
        assertEquals((int) fahrenheit(day.realfeelMinValue) + "° / " + (int) fahrenheit(day.realfeelMaxValue) + "°",
                text(forecast.findViewById(R.id.realfeel), R.id.more_forecast_content));
        assertEquals(day.dayDetail.cloudCover + "%", text(forecast.findViewById(R.id.cloud), R.id.more_forecast_content));
    }

    @Test
    public void padsShortForecastWithDaysThatSayNoData() {
        StandIn.useWeatherServer();
        CityInfo city = StandIn.searchCity("tokyo").get(0);
        WeatherInfo weather = StandIn.fetchWeather(city.getCityId());
        // Keeps only the first three days, so every row from index 3 onward has no stored day
        // behind it.
        weather.getDayForecasts().subList(3, weather.getDayForecasts().size()).clear();
        WeatherDataManager manager = WeatherDataManager.getInstance();
        // The trimmed weather is stored and the city is made current directly, so the screen reads
        // the shortened list.
        manager.updateCityWeather(city, weather);
        manager.setCurrentCity(manager.findCity(city.getCityId()).getId());

        View forecast = openForecast().getWindow().getDecorView();
        RecyclerView list = forecast.findViewById(R.id.recycler_view_days);
        // Row index 4 is a padded day; tapping it fills the detail area with placeholders.
        list.getChildAt(4).performClick();

        // The list still holds ten rows although only three days were stored.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("--", text(list.getChildAt(4), R.id.forecast_day_high));
        assertEquals("Sunrise --:--", text(forecast, R.id.sunrise_time));
        assertEquals("No data", text(forecast.findViewById(R.id.realfeel), R.id.more_forecast_content));
        assertEquals("--%", text(forecast.findViewById(R.id.cloud), R.id.more_forecast_content));
    }
}
