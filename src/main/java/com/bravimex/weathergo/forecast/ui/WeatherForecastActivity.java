/*
 * Shows a multi-day forecast for the current city from WeatherDataManager. refreshWeather picks
 * the background, shows or hides the top and bottom panels, and rebuilds the horizontal day list
 * through updateForecast and setupForecastList. updateSunAndFeelInfo then fills the sunrise, cloud
 * and real-feel panel for the day at selectedIndex. dayForecasts, selectedIndex, timeZoneId and
 * forecastAdapter are package-visible state shared with DayClickListener, which changes the
 * selection on a tap. The selection survives configuration restarts through
 * onRetainNonConfigurationInstance and onCreate, and an auto-update broadcast received between
 * onCreate and onDestroy triggers refreshWeather(true).
 */
package com.bravimex.weathergo.forecast.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.stats.StatsReporter;
import com.bravimex.weathergo.forecast.adapter.ForecastAdapter;
import com.bravimex.weathergo.time.DateUtil;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.settings.StringUtil;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.ui.BackgroundManager;
import com.bravimex.weathergo.ui.effect.TimeOfDay;
import com.bravimex.weathergo.widget.MoreForecastView;
import com.bravimex.weathergo.widget.SunriseComponent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherForecastActivity extends Activity implements View.OnClickListener {


    private BackgroundManager backgroundManager;
    private WeatherDataManager weatherManager;

    /**
     * Captured once in onCreate; isWideLayout reads this stored value, not the live configuration.
     */
    private int orientation;

    private FrameLayout backgroundLayout;
    private View statusBarView;
    private View bottomCushionView;
    private RelativeLayout currentCityLayout;
    private ImageView locationIcon;
    private TextView cityNameView;
    private ImageButton backButton;
    private ImageButton rotationButton;

    /**
     * Replaced with a new instance on every updateForecast, so DayClickListener guards against it
     * being null before the first build.
     */
    ForecastAdapter forecastAdapter;
    private RecyclerView recyclerView;
    /**
     * Reused across refreshes by clearing and refilling, and after any update it holds at least 10
     * entries.
     */
    List<WeatherInfo.DayWeather> dayForecasts;

    private LinearLayout bottomLayout, topLayout;
    private View bottomLine, topLine;
    private SunriseComponent sunriseComponent;
    private MoreForecastView realFeelView, cloudView;

    /**
     * 城市id
     */
    private String cityId;

    /**
     * 时区的id
     */
    String timeZoneId;

    public static final String ACTION_WEATHER_AUTO_UPDATE = "com.bravimex.weather.AUTO_UPDATED_BROADCAST";
    private WeatherReceiver weatherReceiver = new WeatherReceiver();

    /**
     * Index into dayForecasts of the highlighted day; it starts at 0 and is restored after a
     * configuration restart.
     */
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView so that later layout decisions use the orientation the
        // activity was created in.
        orientation = getResources().getConfiguration().orientation;
        configureWindow();
        setContentView(R.layout.activity_weather_forecast);
        // Holds the Integer returned by onRetainNonConfigurationInstance before a restart; it is
        // null on a fresh launch, and selectedIndex then stays 0.
        Object state = getLastNonConfigurationInstance();
        if (state != null) {
            selectedIndex = (Integer) state;
        }
        findViews();
        setClickListeners();
        // Must run after findViews, because it writes into the views found there.
        refreshWeather(false);

        // Paired with unregisterUpdateReceiver in onDestroy; registering twice or skipping the
        // unregister would unbalance the pair.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WEATHER_AUTO_UPDATE);
        registerReceiver(weatherReceiver, filter);
    }

    private void configureWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // Lets the content draw behind the status and navigation bars; statusBarView and
            // bottomCushionView are later sized to the bar heights to keep content clear of them.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void findViews() {
        backgroundLayout = (FrameLayout) findViewById(R.id.weather_background);
        statusBarView = findViewById(R.id.status_bar_height);
        bottomCushionView = findViewById(R.id.bottom_cushion);
        currentCityLayout = (RelativeLayout) findViewById(R.id.current_city_layout);
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        cityNameView = (TextView) findViewById(R.id.current_city_name);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        rotationButton = (ImageButton) findViewById(R.id.ibtn_screen_rotation);
        rotationButton.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_days);

        topLayout = (LinearLayout) findViewById(R.id.weather_forecast_top);
        topLine = findViewById(R.id.view_line_top);
        bottomLine = findViewById(R.id.view_line_bottom);

        sunriseComponent = (SunriseComponent) findViewById(R.id.sunrise_component);
        cloudView = (MoreForecastView) findViewById(R.id.cloud);
        realFeelView = (MoreForecastView) findViewById(R.id.realfeel);

        bottomLayout = (LinearLayout) findViewById(R.id.ly_forecast_bottom);

        // isInMultiWindowMode exists only from API 24. The rotation button is hidden there and
        // shown again by onMultiWindowModeChanged when multi-window ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                rotationButton.setVisibility(View.GONE);
            }
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
    }

    /**
     * isResume is true only for the broadcast path. In that case the day list is rebuilt only
     * while cityId is still empty, so later broadcasts update the background and panels but leave
     * the list as it is.
     */
    private void refreshWeather(boolean isResume) {
        backgroundManager = BackgroundManager.getInstance();
        weatherManager = WeatherDataManager.getInstance();
        QueryOptions currentCity = weatherManager.getCurrentCity();
        // With no current city there is nothing to show, so the activity closes before touching
        // any view data.
        if (currentCity == null) {
            finish();
            return;
        }
        WeatherInfo weather = weatherManager.getWeather(currentCity.getCityId());

        //获取背景图片
        updateBackground(weather);

        // isWideLayout is true in portrait or multi-window mode, and only then are the city header
        // and the top and bottom panels shown.
        if (isWideLayout()) {
            updateCityInfo(currentCity);
            topLayout.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }

        if (!isResume || StringUtil.isEmpty(cityId)) {
            if (weather != null && weather.getLocation() != null) {
                cityId = weather.getLocation().getId();
            }

            // Falls back to the device zone when the city has no zone, so timeZoneId is never left
            // empty before updateForecast reads it.
            if (weather != null && weather.getCityInfo() != null && !StringUtil.isEmpty(weather.getCityInfo().timeZone)) {
                timeZoneId = weather.getCityInfo().timeZone;
            } else {
                timeZoneId = TimeZone.getDefault().getID();
            }

            updateForecast(weather);
        }
    }

    private void updateBackground(WeatherInfo weather) {
        // The condition text is parsed as an integer code and combined with day or night to ask
        // BackgroundManager for a drawable. A result of -1 keeps the current background.
        if (weather != null && !TextUtils.isEmpty(weather.getLocation().condition)) {
            int conditionCode = Integer.valueOf(weather.getLocation().condition);

            TimeOfDay effect = getWeatherEffect(weather);
            int bgResId = backgroundManager.getBackgroundResource(conditionCode, effect);
            if (bgResId != -1) {
                backgroundLayout.setBackgroundResource(bgResId);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Only the exit from multi-window is handled. In landscape (isWideLayout false) the panels
        // are hidden again and the bar and margin sizes are recomputed.
        if (!isInMultiWindowMode) {
            if (!isWideLayout()) {
                refreshWeather(false);
                updateSystemBarHeights();
                updateDayListMargin();
            }

            rotationButton.setVisibility(View.VISIBLE);
        }

        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    private boolean isWideLayout() {
        boolean isInMultiWindowMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInMultiWindowMode = isInMultiWindowMode();
        }

        // Multi-window counts as wide even in landscape, and on versions before API 24 only the
        // stored orientation decides.
        return orientation == Configuration.ORIENTATION_PORTRAIT || isInMultiWindowMode;
    }

    /**
     * Chooses Night when the city's current time lies before sunrise or after sunset, and Day
     * otherwise, including when either time is missing.
     */
    private TimeOfDay getWeatherEffect(WeatherInfo mWeather) {
        TimeOfDay effectCategory = TimeOfDay.Day;
        // Sunrise time and Sunset time of the city
        if (!TextUtils.isEmpty(mWeather.getCondition().sunrise) && !TextUtils.isEmpty(mWeather.getCondition().sunset)) {
            // Sunrise time of the city in HH:mm format
            String sunriseTime = DateUtil.formatTime(mWeather.getCondition().sunrise);
            // Sunset time of the city in HH:mm format
            String sunsetTime = DateUtil.formatTime(mWeather.getCondition()
                    .sunset);
            // current time of the city in HH:mm format
            String currentTime = DateUtil.formatTimeInZone(mWeather.getCityInfo().timeZone, System.currentTimeMillis());

            // The times are compared as HH:mm strings, which sort like clock times when
            // zero-padded; for example, current 05:30 is before sunrise 06:12, so the result is
            // Night, and 19:40 is after sunset 18:55, so it is Night too.
            if (currentTime.compareTo(sunriseTime) < 0 || currentTime.compareTo(sunsetTime) > 0) {
                effectCategory = TimeOfDay.Night;
            }
        }
        Logger.debug("WeatherForecastActivity", "getWeatherEffectCategory : category == " + effectCategory);
        return effectCategory;
    }


    private void updateForecast(WeatherInfo weather) {
        // Zone used for the adapter's labels; it prefers the city's zone, like timeZoneId, but is
        // computed separately here.
        String timeZone = TimeZone.getDefault().getID();
        ArrayList<WeatherInfo.DayWeather> dayWeathers;
        if (weather != null) {
            if (weather.getCityInfo() != null && !StringUtil.isEmpty(weather.getCityInfo().timeZone)) {
                timeZone = weather.getCityInfo().timeZone;
            }

            dayWeathers = weather.getDayForecasts();

            if (dayWeathers != null && dayWeathers.size() > 0) {
                if (dayForecasts == null) {
                    dayForecasts = new ArrayList<WeatherInfo.DayWeather>();
                } else {
                    dayForecasts.clear();
                }
                dayForecasts.addAll(dayWeathers);

                // Captured before padding, so the loop below adds exactly 10 - size entries even
                // as the list grows.
                int size = dayForecasts.size();

                // 不足10天时用逐日递增的占位数据补齐
                if (dayForecasts.size() < 10) {
                    // Each blank day is dated one day after the previous one. If the last real
                    // date is T and size is 7, the three fillers get T+86400000, T+172800000 and
                    // T+259200000. The largest offset, 9 days (777600000 ms), still fits in int
                    // arithmetic.
                    for (int i = 0; i < 10 - size; i ++) {
                        WeatherInfo.DayWeather empty = new WeatherInfo.DayWeather();
                        if (size > 0) {
                            long ts = dayForecasts.get(size - 1).date;
                            // When the last real day has no positive date, the padded days keep
                            // their default date.
                            if (ts > 0) {
                                empty.date = ts + (i + 1) * 24 * 60 * 60 * 1000;
                            }
                        }

                        dayForecasts.add(empty);
                    }

                }
            } else {
                fillPlaceholderForecast();
            }
        } else {
            fillPlaceholderForecast();
        }

        setupForecastList(dayForecasts, timeZone);
        // selectedIndex must be a valid index into dayForecasts. A value restored from a previous
        // instance is used here as is.
        updateSunAndFeelInfo(timeZoneId, dayForecasts.get(selectedIndex));
    }

    // 设置预报列表
    private void setupForecastList(List<WeatherInfo.DayWeather> data, String timeZone) {
        // Both bounds are seeded from the first day and then widened over all entries,
        // placeholders included, so the adapter gets the overall range. For example, highs 20, 25,
        // 18 give a max of 25.
        int maxTemperature = StringUtil.parseInt(data.get(0).high);

        int minTemperature = StringUtil.parseInt(data.get(0).low);

        for (WeatherInfo.DayWeather forecast : data) {
            int high = StringUtil.parseInt(forecast.high);

            int low = StringUtil.parseInt(forecast.low);
            maxTemperature = maxTemperature > high ? maxTemperature : high;
            minTemperature = minTemperature < low ? minTemperature : low;
        }
        // The horizontal layout manager is created only once; later refreshes reuse it and only
        // swap the adapter.
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        // The adapter receives the current selectedIndex and zone. The two branches differ only in
        // the float argument: 5.5f when isWideLayout holds, 10.0f otherwise.
        if (isWideLayout()) {
            forecastAdapter = new ForecastAdapter(this, data, minTemperature, maxTemperature, selectedIndex, 5.5f, false, timeZone);
        } else {
            forecastAdapter = new ForecastAdapter(this, data, minTemperature, maxTemperature, selectedIndex, 10.0f, false, timeZone);
        }
        recyclerView.setAdapter(forecastAdapter);
        // The listener must be set on each new adapter, because the old adapter and its listener
        // are replaced.
        forecastAdapter.setItemClickListener(new DayClickListener(this));
    }


    // 生成占位的预报数据
    private void fillPlaceholderForecast() {
        if (dayForecasts == null) {
            dayForecasts = new ArrayList<WeatherInfo.DayWeather>();
        } else {
            dayForecasts.clear();
        }

        // Ten blank days with no dates, so the list and selectedIndex still have entries to point
        // at when no forecast exists.
        for (int i = 0; i < 10; i ++) {
            WeatherInfo.DayWeather empty = new WeatherInfo.DayWeather();
            dayForecasts.add(empty);
        }
    }

    // 设置头部栏显示的城市名称
    private void updateCityInfo(QueryOptions currentCity) {
        currentCityLayout.setVisibility(View.VISIBLE);
        cityNameView.setText(currentCity.getCityName());
        // The location icon is shown only for a city whose isLocated() is true.
        if (currentCity.isLocated()) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redone on every resume because the unit setting and locale read by these methods may
        // have changed while paused.
        updateSystemBarHeights();
        updateDayListMargin();

        StatsReporter.reportResume(this);
    }

    private void updateDayListMargin() {
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

        // A start margin equal to the navigation bar height is used only for Fahrenheit in a
        // right-to-left locale in landscape; every other case resets it to 0.
        if (TemperatureFormatter.isFahrenheit(this) && layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            if (isWideLayout()) {
                // The existing LayoutParams object is changed in place; requestLayout is not
                // called here.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                params.setMarginStart(0);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                params.setMarginStart(getDimensionByName("navigation_bar_height"));
            }
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.setMarginStart(0);
        }
    }

    private void updateSystemBarHeights() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The bottom cushion reserves the navigation bar height only for Fahrenheit in the
            // wide layout; otherwise it is removed.
            if (TemperatureFormatter.isFahrenheit(this) && isWideLayout()) {

                ViewGroup.LayoutParams params = bottomCushionView.getLayoutParams();
                params.height = getDimensionByName("navigation_bar_height");
                bottomCushionView.setLayoutParams(params);
                bottomCushionView.setVisibility(View.VISIBLE);
            } else {
                bottomCushionView.setVisibility(View.GONE);
            }

            // The status bar spacer is always sized to the system status bar height, since the
            // window draws under it.
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = getDimensionByName("status_bar_height");
            statusBarView.setLayoutParams(params);
        }
    }

    /**
     * Looks up an Android framework dimension by name and returns its pixel size, or 0 when the
     * platform does not define it.
     */
    private int getDimensionByName(String name) {
        int result = 0;

        int resourceId = getResources().getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeatherForecastActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            // Requesting landscape can restart the activity, and onRetainNonConfigurationInstance
            // then carries selectedIndex across.
            case R.id.ibtn_screen_rotation:
                // change current orientation to landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            default:
                break;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The boxed selectedIndex is what onCreate casts back to Integer, so both sides must agree
        // on the type.
        return selectedIndex;
    }

    @Override
    public void onBackPressed() {
        // In the wide layout, back leaves the screen; in landscape, it first returns to portrait
        // instead of closing.
        if (isWideLayout()) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregisterReceiver throws if the receiver was
        // never registered.
        unregisterUpdateReceiver();
    }

    private void unregisterUpdateReceiver() {
        unregisterReceiver(weatherReceiver);
    }

    /**
     * A non-static inner class, so each instance refreshes the activity that owns it.
     */
    public class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ACTION_WEATHER_AUTO_UPDATE)) {
                refreshWeather(true);
            }
        }
    }

    /**
     * The timeZoneId field is used to parse the times, while the timeZoneID parameter is passed
     * only to sunriseComponent. DayClickListener and updateForecast both pass the field, so the
     * two normally match.
     */
    void updateSunAndFeelInfo(String timeZoneID, WeatherInfo.DayWeather today) {
        long sunrise = 0;
        long sunset = 0;
        // Fills in the field itself, so a later call also sees a non-empty zone.
        if (TextUtils.isEmpty(timeZoneId)) {
            timeZoneId = TimeZone.getDefault().getID();
        }
        // Sunrise and sunset strings are expected as yyyy-MM-dd HH:mm in the city zone and become
        // epoch milliseconds. If parsing fails, the value not yet parsed stays 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (!TextUtils.isEmpty(today.sunRise) && !TextUtils.isEmpty(today.sunSet)) {
            Date date = null;
            try {
                date = formatter.parse(today.sunRise);
                sunrise = date.getTime();
                date = formatter.parse(today.sunSet);
                sunset = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        sunriseComponent.setTimeZone(timeZoneID);
        sunriseComponent.setSunriseTime(sunrise);
        sunriseComponent.setSunsetTime(sunset);

        if (today.dayDetail == null || today.nightDetail == null ||
                TextUtils.isEmpty(today.dayDetail.cloudCover) || TextUtils.isEmpty(today.nightDetail.cloudCover)) {
            cloudView.setContent(getString(R.string.more_forecast_no_data) + "%");
        } else {
            long current = System.currentTimeMillis();
            // Day cloud cover is shown only while now lies strictly between the parsed sunrise and
            // sunset. When both are 0 from missing or unparsable times, night cover is shown.
            if (current > sunrise && current < sunset) {
                cloudView.setContent(today.dayDetail.cloudCover + "%");
            } else {
                cloudView.setContent(today.nightDetail.cloudCover + "%");
            }
        }

        String realfeel;
        if (TextUtils.isEmpty(today.realfeelMinValue) || TextUtils.isEmpty(today.realfeelMaxValue)) {
            realfeel = getString(R.string.more_forecast_real_feel_none);
        } else {
            String low = TemperatureFormatter.formatTemperature(today.realfeelMinValue, this);
            String high = TemperatureFormatter.formatTemperature(today.realfeelMaxValue, this);
            // The formatted temperatures are parsed as floats and cast to int, which truncates
            // toward zero: 23.7 becomes 23 and -2.5 becomes -2.
            float lf = Float.valueOf(low);
            float hf = Float.valueOf(high);
            realfeel = getString(R.string.more_forecast_real_feel, (int) lf, (int) hf);
        }
        realFeelView.setContent(realfeel);
    }
}
