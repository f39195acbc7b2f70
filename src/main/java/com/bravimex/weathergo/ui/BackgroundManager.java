/*
 * Maps the app's condition codes to drawables, colours, localized texts and backgrounds in one
 * step: category folds each code into one of fourteen art groups, and the ICONS and COLORS tables
 * are indexed by that group. The condition texts are the only state. init stores the application
 * context and fills them, refreshBackground refills them, and getConditionText reads them, all
 * under the instance lock. Wind levels, the temperature range text and the static time helpers
 * need no init.
 */
package com.bravimex.weathergo.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.TimeOfDay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks the art and texts for a weather condition code (the app codes that
 * WeatherInfoAdapter.mapConditionCode gives): icons, icon and notification colours, the condition
 * text and the main-screen background by time of day. Also converts wind speeds to levels.
 */
public class BackgroundManager {
    /**
     * These constants are array indices: ICONS and COLORS list their entries in exactly this
     * order, so a new group needs a constant plus an entry at the same position in both arrays.
     */
    private static final int SUNNY = 0;
    private static final int CLEAR_NIGHT = 1;
    private static final int CLOUDY = 2;
    private static final int CLOUDY_NIGHT = 3;
    private static final int RAIN = 4;
    private static final int THUNDER = 5;
    private static final int SNOW = 6;
    private static final int SLEET = 7;
    private static final int HAIL = 8;
    private static final int FOG = 9;
    private static final int HAZE = 10;
    private static final int DUST = 11;
    private static final int WIND = 12;
    private static final int UNKNOWN = 13;

    private static final int[] ICONS = {
            R.drawable.weather_icon_sunny, R.drawable.weather_icon_clear_night,
            R.drawable.weather_icon_cloudy, R.drawable.weather_icon_cloudy_night,
            R.drawable.weather_icon_rain, R.drawable.weather_icon_thunder,
            R.drawable.weather_icon_snow, R.drawable.weather_icon_sleet,
            R.drawable.weather_icon_hail, R.drawable.weather_icon_fog,
            R.drawable.weather_icon_haze, R.drawable.weather_icon_dust,
            R.drawable.weather_icon_wind, R.drawable.weather_icon_unknown};

    private static final int[] COLORS = {
            R.color.weather_color_sunny, R.color.weather_color_clear_night,
            R.color.weather_color_cloudy, R.color.weather_color_cloudy_night,
            R.color.weather_color_rain, R.color.weather_color_thunder,
            R.color.weather_color_snow, R.color.weather_color_sleet,
            R.color.weather_color_hail, R.color.weather_color_fog,
            R.color.weather_color_haze, R.color.weather_color_dust,
            R.color.weather_color_wind, R.color.weather_color_unknown};

    /** Wind level thresholds in km/h: a speed below LEVEL_LIMITS[i] is level i. */
    private static final float[] LEVEL_LIMITS = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};

    private static BackgroundManager instance;

    /**
     * Holds only the application context, because this singleton outlives the activities that call
     * init.
     */
    private Context context;
    /**
     * Keyed by condition code; it holds only the codes loaded in refreshBackground, including 0 as
     * the fallback entry.
     */
    private final SparseArray<String> conditionTexts = new SparseArray<>();

    private BackgroundManager() {
    }

    public static synchronized BackgroundManager getInstance() {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance;
    }

    /**
     * Keeps the application context and loads the condition texts.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        refreshBackground();
    }

    /**
     * Reloads the condition texts, for example after the locale changed. Does nothing before init.
     */
    public synchronized void refreshBackground() {
        if (context == null) {
            return;
        }
        // Cleared first so that texts from the previous locale never mix with the new ones.
        conditionTexts.clear();
        // Code 0 falls to the default branch of conditionTextRes, so it stores the
        // unknown-condition text. getConditionText returns that text for any code missing here,
        // such as 7, 14 or 18.
        int[] codes = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26};
        for (int code : codes) {
            conditionTexts.put(code, context.getString(conditionTextRes(code)));
        }
    }

    /**
     * Folds condition codes into the art groups; codes not listed, including 0, 7, 14, 18 and
     * anything out of range, go to UNKNOWN. Example: 10 gives THUNDER, which is index 5 in ICONS
     * and COLORS.
     */
    private static int category(int code) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
                return WIND;
            case 5:
            case 6:
            case 8:
                return RAIN;
            case 9:
            case 10:
            case 11:
                return THUNDER;
            case 12:
                return SLEET;
            case 13:
            case 19:
                return HAIL;
            case 15:
            case 16:
            case 17:
                return SNOW;
            case 20:
                return DUST;
            case 21:
                return FOG;
            case 22:
                return HAZE;
            case 23:
                return SUNNY;
            case 24:
                return CLEAR_NIGHT;
            case 25:
                return CLOUDY;
            case 26:
                return CLOUDY_NIGHT;
            default:
                return UNKNOWN;
        }
    }

    /**
     * An unlisted code gets the unknown text, and a code added here but missing from
     * refreshBackground's list still shows the code-0 text.
     */
    private static int conditionTextRes(int code) {
        switch (code) {
            case 1: return R.string.condition_tornado;
            case 2: return R.string.condition_tropical_storm;
            case 3: return R.string.condition_hurricane;
            case 4: return R.string.condition_windy;
            case 5: return R.string.condition_drizzle;
            case 6: return R.string.condition_rain;
            case 8: return R.string.condition_showers;
            case 9: return R.string.condition_thundershowers;
            case 10: return R.string.condition_thunderstorms;
            case 11: return R.string.condition_severe_thunderstorms;
            case 12: return R.string.condition_sleet;
            case 13: return R.string.condition_rain_and_hail;
            case 15: return R.string.condition_snow;
            case 16: return R.string.condition_heavy_snow;
            case 17: return R.string.condition_light_snow;
            case 19: return R.string.condition_hail;
            case 20: return R.string.condition_dust;
            case 21: return R.string.condition_fog;
            case 22: return R.string.condition_haze;
            case 23: return R.string.condition_sunny;
            case 24: return R.string.condition_clear;
            case 25: return R.string.condition_cloudy;
            case 26: return R.string.condition_partly_cloudy;
            default: return R.string.condition_unknown;
        }
    }

    /**
     * Icon of the main screen, the city list and the debug screen. Unknown codes get the
     * unknown-weather icon.
     */
    public int getWeatherIconRes(int code) {
        // Example: code 24 maps to CLEAR_NIGHT, which gives ICONS[1], the clear-night icon.
        return ICONS[category(code)];
    }

    /**
     * The city list's icon for the rows; the same art as getWeatherIconRes.
     */
    public int getWeatherIconResAlt(int code) {
        return ICONS[category(code)];
    }

    public int getWidgetIconRes(int code) {
        return ICONS[category(code)];
    }

    public int getNotificationIcon(int code) {
        return ICONS[category(code)];
    }

    /**
     * Colour resource for tinting an icon: the condition's own colour, or plain white when
     * colored is false.
     */
    public int getIconColorRes(int code, boolean colored) {
        // Example: code 6 with colored true returns COLORS[RAIN]. The result is a resource id, not
        // a colour value.
        return colored ? COLORS[category(code)] : R.color.weather_color_plain;
    }

    public int getNotificationColor(int code) {
        return COLORS[category(code)];
    }

    /**
     * Text for a condition code; an empty string before init.
     */
    public synchronized String getConditionText(int code) {
        // Example: code 7 is not loaded, so the lookup misses and the code-0 text is used; before
        // init both are missing and "" is returned.
        String text = conditionTexts.get(code);
        if (text == null) {
            text = conditionTexts.get(0, "");
        }
        return text;
    }

    /**
     * Background of the main and forecast screens, or -1 when the code has none. Sunny and
     * cloudy weather have a day and a night picture.
     */
    public int getBackgroundResource(int code, TimeOfDay timeOfDay) {
        // Only the Night value switches the sunny and cloudy art; any other TimeOfDay, including
        // null, counts as day.
        boolean night = timeOfDay == TimeOfDay.Night;
        switch (category(code)) {
            case SUNNY:
                return night ? R.drawable.bg_clear_night : R.drawable.bg_sunny_day;
            case CLEAR_NIGHT:
                return R.drawable.bg_clear_night;
            case CLOUDY:
                return night ? R.drawable.bg_cloudy_night : R.drawable.bg_cloudy_day;
            case CLOUDY_NIGHT:
                return R.drawable.bg_cloudy_night;
            case RAIN:
            case SLEET:
                return R.drawable.bg_rain;
            case THUNDER:
            case WIND:
                return R.drawable.bg_thunder;
            case SNOW:
            case HAIL:
                return R.drawable.bg_snow;
            case FOG:
                return R.drawable.bg_fog;
            case HAZE:
            case DUST:
                return R.drawable.bg_haze;
            // UNKNOWN ends up here, so callers have to handle -1 before using the result as a
            // drawable id.
            default:
                return -1;
        }
    }

    /**
     * Wind level 0 to 12 for a speed in km/h (Beaufort scale).
     */
    public int speedToLevel(float speed) {
        // The limits ascend, so the first limit above the speed gives the level. Example: 15 km/h
        // is not below 1, 6 or 12 but is below 20, so it is level 3; 118 or more gives 12, and a
        // negative speed gives 0.
        for (int i = 0; i < LEVEL_LIMITS.length; i++) {
            if (speed < LEVEL_LIMITS[i]) {
                return i;
            }
        }
        // Also reached for NaN, because every comparison with NaN is false.
        return LEVEL_LIMITS.length;
    }

    /**
     * "low~high"; both already carry their unit.
     */
    public String formatTempRange(String low, String high) {
        return low + "~" + high;
    }

    public static boolean isToday(long time) {
        // Compares against today in the device's current time zone.
        return DateUtils.isToday(time);
    }

    /**
     * Formats time (epoch ms) with a SimpleDateFormat pattern in the default zone.
     */
    public static String formatTime(long time, String format) {
        // A new formatter is made on each call in the device's default locale, so month and day
        // names follow the system language.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }
}
