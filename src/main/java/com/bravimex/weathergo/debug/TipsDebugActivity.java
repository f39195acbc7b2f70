/*
 * Provides a debug screen for editing the stored weather of the located city, or of the current
 * city when none is located: five day rows with a high, a low and a condition icon, plus a wind
 * level field. onResume calls refreshData, which fills the fields and builds dayStates with one
 * DayState per row holder. The icon click listener, showWeatherMenu and WeatherIconMenuListener
 * change a day's weatherCode there, and saveData writes the fields and codes back through
 * WeatherDataManager. Two buttons start SmartNotifyTask with an alert action or a forecast action.
 */
package com.bravimex.weathergo.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.tips.NotificationHelper;
import com.bravimex.weathergo.tips.SmartNotifyTask;
import com.bravimex.weathergo.ui.BackgroundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipsDebugActivity extends Activity implements View.OnClickListener {
    static final String TAG = TipsDebugActivity.class.getName();

    /**
     * Application context, which the watchers and listeners also use for toasts and resources.
     */
    Context context;
    private WeatherDataManager weatherManager;
    /**
     * The loaded weather, which saveData edits in place. It stays null until refreshData finds
     * data and is not reset when no city is found.
     */
    private WeatherInfo weatherData = null;

    private TextView cityView;
    private EditText windEdit;
    private Button confirmButton;
    private Button suddenButton;
    private Button weekendButton;
    private List<View> itemViews;
    /**
     * Holder i belongs to row i, and row i shows stored day i.
     */
    private List<DayViewHolder> dayViews;
    /**
     * DayViewHolder defines no equals or hashCode, so keys match by identity. refreshData fills
     * this map; the icon click listener, the menu and saveData read it.
     */
    Map<DayViewHolder, DayState> dayStates;
    /**
     * Maps a weather code to its item in the most recently shown popup. It is rebuilt each time a
     * popup opens.
     */
    Map<Integer, MenuItem> menuItems;
    private NotificationHelper tipsManager;
    /**
     * Speed values from a resource array, indexed by wind level.
     */
    private int[] windSpeeds;
    /**
     * Highest valid index into windSpeeds, which WindMaxWatcher enforces on the wind field.
     */
    int maxWindLevel;
    /**
     * Inclusive range the temperature watchers clamp to: a high or low above 40 is reset to 40,
     * one below -40 to -40.
     */
    int minTemp = -40;
    int maxTemp = 40;

    static class DayViewHolder {
        TextView dayView;
        TextView unitHighView;
        TextView unitLowView;
        EditText highEdit;
        EditText lowEdit;
        ImageView weatherIcon;

        private DayViewHolder() {}
    }

    /**
     * Per-day state. day is 1-based, and weatherCode is the condition that saveData writes back.
     */
    static class DayState {
        int day;
        int weatherCode;
        int iconRes;
        String high;
        String low;

        private DayState() {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_tip);
        context = getApplicationContext();
        weatherManager = WeatherDataManager.getInstance();

        itemViews = new ArrayList<>();
        dayViews = new ArrayList<>();
        dayStates = new HashMap<>();
        menuItems = new HashMap<>();
        tipsManager = new NotificationHelper(context);

        cityView = findViewById(R.id.city);
        windEdit = findViewById(R.id.wind);
        confirmButton = findViewById(R.id.confirm);
        suddenButton = findViewById(R.id.sudden);
        weekendButton = findViewById(R.id.weekend);

        bindWindWatcher(windEdit);

        itemViews.add(findViewById(R.id.item1));
        itemViews.add(findViewById(R.id.item2));
        itemViews.add(findViewById(R.id.item3));
        itemViews.add(findViewById(R.id.item4));
        itemViews.add(findViewById(R.id.item5));

        // Each of the five rows gets a holder, an icon click listener and a pair of temperature
        // watchers.
        for (int i=0; i<itemViews.size(); i++) {
            View item = itemViews.get(i);
            DayViewHolder dayViewHolder = new DayViewHolder();
            dayViewHolder.dayView = item.findViewById(R.id.day);
            dayViewHolder.unitHighView = item.findViewById(R.id.unit_high);
            dayViewHolder.unitLowView = item.findViewById(R.id.unit_low);
            dayViewHolder.highEdit = item.findViewById(R.id.high);
            dayViewHolder.lowEdit = item.findViewById(R.id.low);
            dayViewHolder.weatherIcon = item.findViewById(R.id.weather);
            // Each row has its own listener instance, and it finds its row by matching the clicked
            // view against the holders.
            dayViewHolder.weatherIcon.setOnClickListener(new TipsItemClickListener(this));
            bindTempWatchers(dayViewHolder.highEdit, dayViewHolder.lowEdit);
            dayViews.add(dayViewHolder);
        }
        confirmButton.setOnClickListener(this);
        suddenButton.setOnClickListener(this);
        weekendButton.setOnClickListener(this);

        windSpeeds = getResources().getIntArray(R.array.wind_speed);
        maxWindLevel = windSpeeds.length - 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which overwrites the fields and discards any edits that were
        // not saved.
        refreshData();
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            saveData();
        } else if (view == suddenButton) {
            // Runs on the thread pool executor, so the task does not queue behind other AsyncTasks
            // on the default serial executor.
            new SmartNotifyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weathergo.tips.ACTION_SMART_ALERT");
        } else if (view == weekendButton) {
            new SmartNotifyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weathergo.tips.ACTION_SMART_FORECAST");
        }
    }

    /**
     * Copies the fields into weatherData and saves it. Does nothing while refreshData has loaded no
     * weatherData; needs at least five stored days. Every non-empty field must parse as an int, so a
     * lone "-" throws NumberFormatException.
     */
    private void saveData() {
        if (weatherData == null) {
            return;
        }
        // Checks and writes one day at a time. A failing day returns after the earlier days were
        // already set into weatherData's list, but before updateWeatherInfo runs.
        for (int i=0; i<dayViews.size(); i++) {
            DayViewHolder view = dayViews.get(i);
            WeatherInfo.DayWeather dayWeather = weatherData.getDayWeather(i);
            String highText = view.highEdit.getText().toString();
            String lowText = view.lowEdit.getText().toString();
            // An empty field keeps its stored value, so only compare when both are filled in
            if (!TextUtils.isEmpty(highText) && !TextUtils.isEmpty(lowText)) {
                int high = Integer.valueOf(highText);
                int low = Integer.valueOf(lowText);
                // For example, a high of 10 and a low of 15 on the third row shows the Day3
                // message and stops.
                if (high < low) {
                    Toast.makeText(context, "Day"+(i+1)+": The maximum value must be greater than or equal to the minimum value, please check", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!TextUtils.isEmpty(highText)) {
                dayWeather.high = highText;
            }
            if (!TextUtils.isEmpty(lowText)) {
                dayWeather.low = lowText;
            }

            DayState state = dayStates.get(view);
            // Uses the code held in the row's DayState, which the icon menu may have changed since
            // refreshData.
            dayWeather.condition = String.valueOf(state.weatherCode);
            weatherData.getDayWeathers().set(i, dayWeather);

            if (i == 0) {
                // Day 0 also sets the current weather's condition, so it matches the first day.
                weatherData.getCurrentWeather().condition = dayWeather.condition;
            }
        }

        String wind = windEdit.getText().toString();
        if (!TextUtils.isEmpty(wind)) {
            // The value is a wind level. WindMaxWatcher keeps it at or below maxWindLevel, so it
            // is a valid index into windSpeeds.
            int speed = Integer.valueOf(wind);
            // Convert the level's speed value into the stored wind speed unit
            int speedV = (windSpeeds[speed]-1)*60*60/10000;
            weatherData.getWind().setSpeed(String.valueOf(speedV));
        }
        weatherManager.updateWeatherInfo(weatherData);
        Toast.makeText(context, "Edit data successfully!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the stored weather for the located city, or for the current city when none is located,
     * and copies it into the city label, the wind field and the five rows, rebuilding dayStates.
     */
    private void refreshData() {
        QueryOptions options = weatherManager.getLocatedCity();
        if (options == null) {
            options = weatherManager.getCurrentCity();
        }
        // With neither city available, weatherData keeps whatever an earlier call loaded.
        if (options != null) {
            weatherData = weatherManager.getWeather(options.getCityId());
        }

        if (weatherData != null) {
            String cityName = weatherData.getCityInfo().name;
            // Falls back to getCityName when the city info has no name; the label is left as it is
            // when both are empty.
            if (TextUtils.isEmpty(cityName)) {
                cityName = weatherData.getCityName();
            }
            if (!TextUtils.isEmpty(cityName)) {
                cityView.setText(cityName);
            }

            String windSpeed = weatherData.getWind().windSpeed;
            if (!TextUtils.isEmpty(windSpeed)) {
                // The stored speed must parse as a float. speedToLevel turns it back into the
                // level that saveData converted from.
                float windSpeedV = Float.valueOf(windSpeed);
                BackgroundManager bm = BackgroundManager.getInstance();
                int windLevel = bm.speedToLevel(windSpeedV);
                windEdit.setText(String.valueOf(windLevel));
            }
        }

        if (weatherData != null) {
            // Rebuilt on every refresh, with one new DayState for each row holder.
            dayStates.clear();
            for (int i=0; i<dayViews.size(); i++) {
                WeatherInfo.DayWeather dayWeather = weatherData.getDayWeather(i);
                DayState dayState = new DayState();
                dayState.day = i + 1;
                dayState.high = dayWeather.high;
                dayState.low = dayWeather.low;
                // The stored condition must parse as an int.
                dayState.weatherCode = Integer.valueOf(dayWeather.condition);
                BackgroundManager bm = BackgroundManager.getInstance();
                dayState.iconRes = bm.getWeatherIconRes(dayState.weatherCode);

                DayViewHolder view = dayViews.get(i);
                dayStates.put(view, dayState);
                view.dayView.setText(String.valueOf(dayState.day));
                // setText fires the temperature watchers. The high is set before the low, so the
                // high's watcher compares against the low still shown, which counts as 0 when
                // empty.
                view.highEdit.setText(dayState.high);
                view.lowEdit.setText(dayState.low);
                // The cast requires each weather icon to be a VectorDrawable. SRC_IN tints the
                // icon white.
                VectorDrawable vectorDrawable = (VectorDrawable) context.getResources().getDrawable(dayState.iconRes, null);
                vectorDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                view.weatherIcon.setImageDrawable(vectorDrawable);
            }
        } else {
            // With no data, every row gets the placeholder icon, while the fields and dayStates
            // are left as they were.
            for (int i=0; i<dayViews.size(); i++) {
                DayViewHolder view = dayViews.get(i);
                VectorDrawable vectorDrawable = (VectorDrawable) context.getResources().getDrawable(R.drawable.weather_null, null);
                vectorDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                view.weatherIcon.setImageDrawable(vectorDrawable);
            }
        }
    }

    /**
     * Opens a weather popup anchored to the row's icon, rebuilds menuItems for that popup, checks
     * the item for the day's current code, and hands clicks to WeatherIconMenuListener. A null
     * holder shows nothing.
     */
    void showWeatherMenu(DayState state, DayViewHolder dayViewHolder) {
        if (dayViewHolder != null) {
            View anchor = dayViewHolder.weatherIcon;
            PopupMenu menu = new PopupMenu(context, anchor);
            menu.getMenuInflater().inflate(R.menu.tips_test_menu, menu.getMenu());

            if (menuItems != null) {
                menuItems.clear();
            } else {
                menuItems = new HashMap<>();
            }

            // Map each menu position to the weather code it stands for
            MenuItem item;
            // The cases must follow the item order of tips_test_menu. Codes are not in position
            // order: position 3 is code 5 and position 12 is code 39. Positions after 37 get no
            // code.
            for (int i=0; i<menu.getMenu().size(); i++) {
                item = menu.getMenu().getItem(i);
                switch (i) {
                    case 0:
                        menuItems.put(1, item);
                        break;

                    case 1:
                        menuItems.put(2, item);
                        break;

                    case 2:
                        menuItems.put(3, item);
                        break;

                    case 3:
                        menuItems.put(5, item);
                        break;

                    case 4:
                        menuItems.put(4, item);
                        break;

                    case 5:
                        menuItems.put(6, item);
                        break;

                    case 6:
                        menuItems.put(7, item);
                        break;

                    case 7:
                        menuItems.put(8, item);
                        break;

                    case 8:
                        menuItems.put(11, item);
                        break;

                    case 9:
                        menuItems.put(12, item);
                        break;

                    case 10:
                        menuItems.put(13, item);
                        break;

                    case 11:
                        menuItems.put(14, item);
                        break;

                    case 12:
                        menuItems.put(39, item);
                        break;

                    case 13:
                        menuItems.put(40, item);
                        break;

                    case 14:
                        menuItems.put(15, item);
                        break;

                    case 15:
                        menuItems.put(16, item);
                        break;

                    case 16:
                        menuItems.put(17, item);
                        break;

                    case 17:
                        menuItems.put(41, item);
                        break;

                    case 18:
                        menuItems.put(42, item);
                        break;

                    case 19:
                        menuItems.put(18, item);
                        break;

                    case 20:
                        menuItems.put(26, item);
                        break;

                    case 21:
                        menuItems.put(19, item);
                        break;

                    case 22:
                        menuItems.put(20, item);
                        break;

                    case 23:
                        menuItems.put(21, item);
                        break;

                    case 24:
                        menuItems.put(43, item);
                        break;

                    case 25:
                        menuItems.put(22, item);
                        break;

                    case 26:
                        menuItems.put(23, item);
                        break;

                    case 27:
                        menuItems.put(24, item);
                        break;

                    case 28:
                        menuItems.put(44, item);
                        break;

                    case 29:
                        menuItems.put(25, item);
                        break;

                    case 30:
                        menuItems.put(29, item);
                        break;

                    case 31:
                        menuItems.put(32, item);
                        break;

                    case 32:
                        menuItems.put(33, item);
                        break;

                    case 33:
                        menuItems.put(34, item);
                        break;

                    case 34:
                        menuItems.put(37, item);
                        break;

                    case 35:
                        menuItems.put(35, item);
                        break;

                    case 36:
                        menuItems.put(36, item);
                        break;

                    case 37:
                        menuItems.put(38, item);
                        break;
                }
            }

            if (state != null && menuItems != null) {
                // For example, a day with code 5 checks the item at position 3. A code with no
                // entry checks nothing.
                item = menuItems.get(state.weatherCode);
                if (item != null) {
                    menu.getMenu().findItem(item.getItemId()).setChecked(true);
                }
            }

            // The listener gets the anchor and the holder, so a choice updates this row only.
            menu.setOnMenuItemClickListener(new WeatherIconMenuListener(this, anchor, dayViewHolder));
            menu.show();
        }
    }

    private void bindWindWatcher(final EditText windEdit) {
        windEdit.addTextChangedListener(new WindMaxWatcher(this, windEdit));
    }

    int parseTemp(String temp) {
        // Null or empty text counts as 0; any other text must parse as an int or this throws. The
        // temperature watchers use it to read the other field.
        return (temp == null || temp.isEmpty()) ? 0 : Integer.valueOf(temp);
    }

    /**
     * The two watcher constructors take the fields in opposite orders: the high watcher takes low
     * then high, and the low watcher takes high then low.
     */
    private void bindTempWatchers(final EditText high, final EditText low) {
        high.addTextChangedListener(new HighTempWatcher(this, low, high));
        low.addTextChangedListener(new LowTempWatcher(this, high, low));
    }
}
