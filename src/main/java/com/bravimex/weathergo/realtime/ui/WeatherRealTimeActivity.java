/*
 * Each time it resumes, reads the current city and its stored weather from WeatherDataManager and
 * fills fixed views with them. Every temperature goes through TemperatureFormatter, so a unit
 * change made in settings shows up when the user comes back. Missing values become "--", and
 * missing weather blanks every field. Views are looked up once in onCreate and reused.
 */
package com.bravimex.weathergo.realtime.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.realtime.widget.TemperatureLayout;
import com.bravimex.weathergo.settings.StringUtil;
import com.bravimex.weathergo.ui.BackgroundManager;

/**
 * The current conditions of the current city: temperature, condition, real feel, humidity, wind,
 * pressure, visibility and UV index. Closes when there is no current city.
 */
public class WeatherRealTimeActivity extends Activity {

    private TextView cityNameView;
    private TemperatureLayout temperatureLayout;
    private TextView unitView;
    private ImageView conditionIcon;
    private TextView conditionView;
    private TextView realFeelView;
    private TextView humidityView;
    private TextView windView;
    private TextView pressureView;
    private TextView visibilityView;
    private TextView uvView;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeatherRealTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_realtime);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setTitle(R.string.realtime_title);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        cityNameView = (TextView) findViewById(R.id.realtime_city_name);
        temperatureLayout = (TemperatureLayout) findViewById(R.id.realtime_temperature);
        // The sizes are set before any value is shown; the minus sign uses the same size as the
        // digits.
        temperatureLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_size));
        temperatureLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_size));
        temperatureLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_unit_size));
        unitView = (TextView) findViewById(R.id.realtime_unit);
        conditionIcon = (ImageView) findViewById(R.id.realtime_condition_icon);
        conditionView = (TextView) findViewById(R.id.realtime_condition);
        realFeelView = (TextView) findViewById(R.id.realtime_real_feel);
        humidityView = (TextView) findViewById(R.id.realtime_humidity);
        windView = (TextView) findViewById(R.id.realtime_wind);
        pressureView = (TextView) findViewById(R.id.realtime_pressure);
        visibilityView = (TextView) findViewById(R.id.realtime_visibility);
        uvView = (TextView) findViewById(R.id.realtime_uv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate, so the city, weather and unit are read again
        // after returning from other screens.
        WeatherDataManager manager = WeatherDataManager.getInstance();
        QueryOptions city = manager.getCurrentCity();
        // With no current city there is nothing to show, so the screen closes instead of showing
        // placeholders.
        if (city == null) {
            finish();
            return;
        }
        cityNameView.setText(city.getCityName());
        showWeather(manager.getWeather(city.getCityId()));
    }

    private void showWeather(WeatherInfo weather) {
        // format gives "°F" or "°C"; substring(1) keeps only the letter for the unit view.
        unitView.setText(TemperatureFormatter.format(this).substring(1));
        // With no stored weather, every field gets the "--" placeholder, and the icon keeps its
        // space but is hidden.
        if (weather == null) {
            temperatureLayout.setTempValue(null);
            conditionIcon.setVisibility(View.INVISIBLE);
            conditionView.setText(R.string.realtime_no_data);
            realFeelView.setText(getString(R.string.realtime_real_feel, "--"));
            humidityView.setText(getString(R.string.realtime_humidity, "--"));
            windView.setText(getString(R.string.realtime_wind, "--"));
            pressureView.setText(getString(R.string.realtime_pressure, "--"));
            visibilityView.setText(getString(R.string.realtime_visibility, "--"));
            uvView.setText(getString(R.string.realtime_uv, "--"));
            return;
        }
        // From here on, the current condition, wind and units objects of weather are used without
        // null checks, so they must exist whenever weather does.
        WeatherInfo.CurrentCondition current = weather.getCurrentCondition();
        temperatureLayout.setTempValue(TemperatureFormatter.formatTemperature(weather.getTemperature(), this));

        if (!TextUtils.isEmpty(current.condition)) {
            // The condition is a numeric code, and the same code picks both the icon and its text.
            int code = StringUtil.parseInt(current.condition);
            conditionIcon.setImageResource(BackgroundManager.getInstance().getWeatherIconRes(code));
            conditionIcon.setVisibility(View.VISIBLE);
            conditionView.setText(BackgroundManager.getInstance().getConditionText(code));
        } else {
            conditionIcon.setVisibility(View.INVISIBLE);
            conditionView.setText(R.string.realtime_no_data);
        }

        // Unlike the main temperature, the real feel carries its unit: "21.4" shown in Fahrenheit
        // becomes "71°F".
        String realFeel = TextUtils.isEmpty(current.realfeelValue) ? "--"
                : TemperatureFormatter.formatTemperature(current.realfeelValue, this) + TemperatureFormatter.format(this);
        realFeelView.setText(getString(R.string.realtime_real_feel, realFeel));
        WeatherInfo.Wind wind = weather.getWind();
        WeatherInfo.Units units = weather.getUnits();
        // Example: humidity "65" shows as "65%", and wind speed "12" with speed unit "km/h" shows
        // as "12 km/h"; an empty unit leaves just "12".
        humidityView.setText(getString(R.string.realtime_humidity, valueOrNone(wind.humidity, "%")));
        windView.setText(getString(R.string.realtime_wind, valueOrNone(wind.windSpeed, unitSuffix(units.speed))));
        pressureView.setText(getString(R.string.realtime_pressure, valueOrNone(wind.pressure, unitSuffix(units.pressure))));
        visibilityView.setText(getString(R.string.realtime_visibility, valueOrNone(wind.visibility, unitSuffix(units.distance))));
        String uv = valueOrNone(current.uvindex, "");
        // The UV text is appended only after a number: "5" and "Moderate" give "5 Moderate", while
        // an empty index shows "--" even if the text exists.
        if (!TextUtils.isEmpty(current.uvindex) && !TextUtils.isEmpty(current.uvindexText)) {
            uv = uv + " " + current.uvindexText;
        }
        uvView.setText(getString(R.string.realtime_uv, uv));
    }

    private static String valueOrNone(String value, String unit) {
        return TextUtils.isEmpty(value) ? "--" : value + unit;
    }

    private static String unitSuffix(String unit) {
        // Adds the leading space between number and unit; humidity bypasses this, so its % follows
        // the number directly.
        return TextUtils.isEmpty(unit) ? "" : " " + unit;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes, returning to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
