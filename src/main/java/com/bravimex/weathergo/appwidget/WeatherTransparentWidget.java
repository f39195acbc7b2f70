/*
 * Draws the transparent 4x2 home-screen widget showing the date, the current temperature, the
 * condition and the city. onUpdate calls updateWidget, and so does onReceive for time, date, time
 * zone, locale, unlock and weather-change actions. updateWidget builds the views and date text in
 * buildViews, fills in weather from WeatherDataManager in bindWeatherViews, attaches a click
 * intent and pushes the same views to every placed instance. The date text lives in static fields
 * that the set*WeekAndMonth methods overwrite; a method whose formatted date has no comma leaves
 * the previous text in place.
 */
package com.bravimex.weathergo.appwidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bravimex.weathergo.DetailActivity;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.ui.BackgroundManager;

import java.lang.reflect.InvocationTargetException;

public class WeatherTransparentWidget extends AppWidgetProvider {
    /**
     * Static state shared by all calls in the process: buildViews recomputes the flag on each
     * call, and the date methods overwrite the two texts, which start empty.
     */
    private static boolean useOperatorFormat = false;
    private static String weekText = "";
    private static String monthText = "";

    public WeatherTransparentWidget() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.log("WeatherTransparentWidget", "[onUpdate]");
        updateWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, such as
        // APPWIDGET_UPDATE, to onUpdate; the check below adds the extra actions.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        Logger.log("WeatherTransparentWidget", "[onReceive], action:" + action + "\n" +
                " this:" + this + ", context:" + context + ", application:" + context.getApplicationContext());

        // Nothing is redrawn when no instance of this widget is placed, whichever action arrives.
        if (hasWidgets(context) && (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_LOCALE_CHANGED.equals(action) ||
                "com.bravimex.weather.current.changed".equals(action) ||
                Intent.ACTION_USER_PRESENT.equals(action) ||
                "android.ape.weather.update".equals(action))) {
            updateWidget(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("WeatherTransparentWidget", "[onEnabled]");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.log("WeatherTransparentWidget", "[onDisabled]");
    }

    public void updateWidget(Context context) {
        RemoteViews views = buildViews(context);
        bindWeatherViews(context, views);
        views.setOnClickPendingIntent(R.id.widgetLayoutMain, buildClickIntent(context));
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // One RemoteViews is applied to all ids, so every placed instance shows identical content.
        int[] widgetIds = awm.getAppWidgetIds(new ComponentName(context, WeatherTransparentWidget.class));
        awm.updateAppWidget(widgetIds, views);

        Logger.log("WeatherTransparentWidget", "[setUpWidgetAppViews], widgetId.length:" + widgetIds.length);
    }

    // Reads a system property through reflection, null on failure
    private static String getSystemProperty(String key, String defValue) {
        String value = null;
        try {
            // Calls the hidden SystemProperties.get(key, default) through reflection; the method
            // is static, so the first argument to invoke is ignored. An unset property yields the
            // default, and null comes back only when the reflection itself fails.
            @SuppressLint("PrivateApi") Class c = Class.forName("android.os.SystemProperties");
            value = (String) (c.getMethod("get", String.class, String.class)).invoke(c, key, defValue);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static String getBrand() {
        String brand = getSystemProperty("ro.product.brand", "");
        // Falls back to Build.BRAND when the property is empty or could not be read.
        if (brand == null || brand.isEmpty()) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static RemoteViews buildViews(Context context) {
        RemoteViews views;
        // The layout uses an exact, case-sensitive brand match while the date branch below ignores
        // case, so a brand value that differs only in case gets the regular layout but the same
        // date handling.
        if ("SUGAR".equals(getBrand())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_main_4x2_transparent_sugar);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_main_4x2_transparent);
        }
        String text = "";


        String data_value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        Logger.log("WeatherTransparentWidget", "[updateViews], data_value:" + data_value);

        // True only when the system date format setting exists and contains "EE", a day-of-week
        // pattern.
        boolean isfound = !TextUtils.isEmpty(data_value) && data_value.contains("EE");

        // The branch order sets the priority: the carrier project format first, then the special
        // brand, then a system format with a weekday, and last a Chinese-locale pattern or the
        // brand default.
        useOperatorFormat = WidgetUtils.isBrandFrCarrierProject();
        if (useOperatorFormat) {
            setOperatorWeekAndMonth(context);
            text = monthText + "  " + weekText;
        } else if ("SUGAR".equalsIgnoreCase(getBrand())) {
            setWeekAndMonth(context);
            text = monthText + "  " + weekText;
        } else if (isfound) {
            setLastThreeDateType(context, data_value);
            text = monthText + "  " + weekText;
        } else {
            if (WidgetUtils.isChineseLocale()) {
                setWeekAndMonth(context);
            } else {
                setDefaultWeekAndMonth(context);
            }
            text = monthText + "  " + weekText;
        }

        // Only the two split fields reach the layout.
        views.setTextViewText(R.id.date_week, weekText);
        views.setTextViewText(R.id.date_month, monthText);

        return views;
    }

    private static void setOperatorWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getCarrierDefaultDateFormat(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.log("WeatherTransparentWidget", "[setOperatorWeekAndMonth], formatted = " + formatted + ", date = " + date);
        // Splits at the first ", ": for "Mon, Jan 5" indexOf gives 3, so weekText becomes "Mon"
        // and monthText " Jan 5", keeping a leading space because the cut starts one past the
        // comma.
        if (date != null && date.contains(",")) {
            weekText = date.substring(0, date.indexOf(", "));
            monthText = date.substring(date.indexOf(", ") + 1);
        }

    }

    private static void setDefaultWeekAndMonth(Context context) {
        final String formatted;

        formatted = WidgetUtils.getBrandDefaultDateFormat(context);

        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.log("WeatherTransparentWidget", "[setDefaultWeekAndMonth], formatted = " + formatted + ", date = " + date);
        // Same split as setOperatorWeekAndMonth, applied to the brand's default pattern.
        if (date != null && date.contains(",")) {
            weekText = date.substring(0, date.indexOf(", "));
            monthText = date.substring(date.indexOf(", ") + 1);
        }
    }

    private static void setLastThreeDateType(Context context, String format) {
        // Expects an array with the weekday at index 0 and the date at index 1.
        String[] datas = WidgetUtils.getDateParts(context, format);
        weekText = datas[0];
        monthText = datas[1];
        Logger.log("WeatherTransparentWidget", "setLastThreeDateTypeInSettings------>week = " + weekText + "," + "data_time = " + monthText);
        // If either part is empty, setWeekAndMonth recomputes both from the app's own date
        // pattern.
        if (TextUtils.isEmpty(weekText) || TextUtils.isEmpty(monthText)) {
            setWeekAndMonth(context);
        }
    }

    private static void setWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getDateFormatPattern(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.log("WeatherTransparentWidget", "[setOperatorWeekAndMonth], formatted = " + formatted + ", date = " + date);
        // For one specific brand slashes are always replaced by spaces; for other brands, only
        // when the system date format contains a weekday. For example "Mon, 01/05" becomes "Mon,
        // 01 05", giving week "Mon" and month " 01 05".
        if ("CloudFone".equals(Build.BRAND)) {
            if (date != null) {
                date = date.replace("/", " ");
            }
        } else {
            String formattedttt = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            if (formattedttt != null && formattedttt.contains("EE") && date != null) {
                date = date.replace("/", " ");
            }
        }

        Logger.log("WeatherTransparentWidget", "setWeekAndMonth------>222date = " + date);
        if (date != null && date.contains(",")) {
            weekText = date.substring(0, date.indexOf(", "));
            monthText = date.substring(date.indexOf(", ") + 1);
        }
    }

    private void bindWeatherViews(Context context, RemoteViews views) {
        Resources resources = context.getResources();
        BackgroundManager bm = BackgroundManager.getInstance();

        WeatherDataManager wdm = WeatherDataManager.getInstance();
        // Weather is looked up by the current city's id. No city or no stored weather
        // leads to the placeholder state.
        QueryOptions current = wdm.getCurrentCity();
        WeatherInfo weatherInfo = null;
        if (current != null) {
            weatherInfo = wdm.getWeather(current.getCityId());
        }

        if (weatherInfo == null) {
            views.setViewVisibility(R.id.located_city_icon, View.GONE);
            // Placeholder state: dashes for the temperature, "N/A" for the condition, the error
            // icon tinted with the not-available color, the unknown-city text and the locator icon
            // hidden.
            views.setTextViewText(R.id.cur_temperature, "--");

            views.setTextViewText(R.id.forecast_text, "N/A");
            views.setTextColor(R.id.cur_temperature, resources.getColor(R.color.white_color));
            views.setTextColor(R.id.forecast_text, resources.getColor(R.color.white_color));
            setTintedImage(context, views, R.id.temp_units, R.drawable.unit_degree, R.color.white_color);
            setTintedImage(context, views, R.id.forecastImage, R.drawable.weather_err_widget, R.color.widget_weather_na_color);

            views.setTextViewText(R.id.cityText, context.getText(R.string.weather_unknow));
        } else {
            views.setTextViewText(R.id.cur_temperature,
                    TemperatureFormatter.formatTemperature(weatherInfo.getTemperature(), context));
            views.setTextColor(R.id.cur_temperature, resources.getColor(R.color.white_color));
            setTintedImage(context, views, R.id.temp_units, R.drawable.unit_degree, R.color.white_color);

            // The condition must be a numeric string; its integer code selects the fallback text,
            // the icon and the icon color from BackgroundManager.
            final int code = Integer.valueOf(weatherInfo.getCondition().condition);
            // A phrase from the weather data takes priority over the text looked up by code.
            if (!TextUtils.isEmpty(weatherInfo.getCondition().phrase)) {
                views.setTextViewText(R.id.forecast_text, weatherInfo.getCondition().phrase);
            } else {
                views.setTextViewText(R.id.forecast_text, bm.getConditionText(code));
            }
            views.setTextColor(R.id.forecast_text, resources.getColor(R.color.white_color));
            setTintedImage(context, views, R.id.forecastImage, bm.getWidgetIconRes(code),
                    bm.getIconColorRes(code, true));
            views.setTextViewText(R.id.cityText, weatherInfo.getCityName());
            // current is non-null here because weatherInfo is only set when it is. The locator
            // icon shows only when current.isLocated().
            views.setViewVisibility(R.id.located_city_icon, current.isLocated() ? View.VISIBLE : View.GONE);
        }
    }

    private void setTintedImage(Context context, RemoteViews views, int id, int resId, int color) {
        Resources resources = context.getResources();
        // Only vector drawables are tinted; SRC_IN keeps the drawable's shape and replaces its
        // colors with the given color, while other drawables are drawn unchanged.
        Drawable drawable = resources.getDrawable(resId, null);
        if (drawable instanceof VectorDrawable) {
            drawable.setColorFilter(resources.getColor(color), PorterDuff.Mode.SRC_IN);
        }

        // The drawable is rasterized because RemoteViews carries a bitmap to the launcher process,
        // not the drawable with its color filter.
        views.setImageViewBitmap(id, WidgetUtils.drawableToBitmap(drawable));
    }

    private boolean hasWidgets(Context context) {
        ComponentName thisWidget = new ComponentName(context, WeatherTransparentWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // A null id array counts as zero instances.
        int length = (appWidgetIds == null) ? 0 : appWidgetIds.length;
        Logger.log("WeatherTransparentWidget", "widgetExists------>length = " + length);
        return length > 0;
    }

    /**
     * This method creates a pending intent that has the ability to invoke the
     * weather app.
     *
     * @return The pending intent to start the weather app.
     */
    private PendingIntent buildClickIntent(Context context) {
        // Create an intent to start the app when the widget is clicked.
        Intent clickIntent = new Intent(context, DetailActivity.class);
        // Opens DetailActivity with a fixed action and an extra that marks the launch as coming
        // from the widget; request code 0 with the same intent means every update reuses one
        // PendingIntent.
        String action = "com.bravimex.weathergo.widget";
        clickIntent.setAction(action);
        clickIntent.putExtra("app_launch_from", "widget");
        return PendingIntent.getActivity(context, 0, clickIntent, 0);
    }
}
