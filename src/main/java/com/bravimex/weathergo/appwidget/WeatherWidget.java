/*
 * Draws the home-screen weather widget, showing today's date and the current city's weather, and
 * pushes one shared RemoteViews to every placed instance of this provider. onUpdate, and a
 * filtered set of broadcasts in onReceive, both lead to updateWidgetViews. That method builds the
 * date text first, then fills the weather fields, attaches a tap intent that opens DetailActivity,
 * and applies the result to all widget ids. The date text depends on the device brand, a build
 * project property, the system date-format setting and the locale. The chosen helper writes the
 * static weekText and dateText fields, which buildRemoteViews then joins.
 */
package com.bravimex.weathergo.appwidget;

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

import com.bravimex.common.LoadResult;
import com.bravimex.weathergo.DetailActivity;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.ui.BackgroundManager;
import com.bravimex.weathergo.prefs.TemperatureFormatter;

public class WeatherWidget extends AppWidgetProvider {

    /**
     * Recomputed on every buildRemoteViews call and read only there, so the carrier branch always
     * wins over the later checks.
     */
    private static boolean isCarrierProject = false;
    /**
     * Written by the set*WeekAndMonth helpers and read right after them by buildRemoteViews. The
     * fields are static so the static builder can reach them. When a helper's formatted date holds
     * no comma, both fields keep whatever an earlier call left in them.
     */
    private static String weekText = "";
    private static String dateText = "";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The given ids are not used; updateWidgetViews looks up every id of this provider itself.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.info("MyWeatherWidget", "[onUpdate]");
        updateWidgetViews(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget actions to onUpdate, onEnabled and onDisabled.
        // The check below only adds refreshes for other broadcasts.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger.info("MyWeatherWidget", "[onReceive], action:" + action + "\n this:" + this +
                ", context:" + context + ", application:" + context.getApplicationContext());
        // Queried for every broadcast, so nothing is built while no widget is placed.
        boolean widgetExists = hasWidgetInstances(context);
        // Clock, date, time-zone and locale changes, unlocking, and two app-defined actions each
        // trigger a refresh. TextUtils.equals treats a null action as matching none of them.
        if (widgetExists && (TextUtils.equals(Intent.ACTION_TIME_CHANGED, action)    //时间改变
                || TextUtils.equals(Intent.ACTION_DATE_CHANGED, action)              //日期change
                || TextUtils.equals(Intent.ACTION_TIMEZONE_CHANGED, action)          //时区改变
                || TextUtils.equals(Intent.ACTION_LOCALE_CHANGED, action)
                || TextUtils.equals("com.bravimex.weather.current.changed", action)
                || TextUtils.equals(Intent.ACTION_USER_PRESENT, action)              //接收用户使用手机的广播
                || (TextUtils.equals("android.ape.weather.update", action)))) {
                updateWidgetViews(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.info("MyWeatherWidget", "[onEnabled]");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.info("MyWeatherWidget", "[onDisabled]");
    }

    public void updateWidgetViews(Context context) {
        // A new RemoteViews is created here with the date already set; the weather fields and
        // click intent are then added to that same object before it is applied.
        RemoteViews views = buildRemoteViews(context);
        updateWeatherViews(context, views);
        views.setOnClickPendingIntent(R.id.widgetLayoutMain, createLaunchIntent(context));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
        // Every instance gets identical content, so one build serves all sizes and placements.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        Logger.info("MyWeatherWidget", "[setUpWidgetAppViews], widgetId.length:" + appWidgetIds.length);
    }

    public static RemoteViews buildRemoteViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_4x2_wiko);

        // A null or empty setting leaves hasWeekday false, which leads to the project and locale
        // branches below.
        String value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        Logger.info("MyWeatherWidget", "[updateViews], data_value:" + value);
        boolean hasWeekday = (!TextUtils.isEmpty(value) && value.contains("EE")) ? true : false;

        // The branches are tested in order: carrier project, then the brand check, then a weekday
        // in the system setting, then project and locale.
        isCarrierProject = WidgetUtils.isBrandFrCarrierProject();
        String date = "";
        if (isCarrierProject) {
            setCarrierWeekAndMonth(context);
            // The date part comes before the weekday, with two spaces between them. For example,
            // weekText "Mon" and dateText " 5/3" give " 5/3  Mon"; the empty string literal adds
            // nothing.
            date = dateText + "" + "  " + weekText;
        } else if ("BRANDB".equalsIgnoreCase(LoadResult.getBrand())){
            setWeekAndMonth(context);
            date = dateText + "" + "  " + weekText;
        } else {
            if (hasWeekday) {
                setWeekAndDateFromSettings(context, value);
                date = dateText + "" + "  " + weekText;
            } else {
                if (WidgetUtils.isBrandFrProject()) {
                    if (WidgetUtils.isChineseLocale()) {
                        setWeekAndMonth(context);
                        date = dateText + "" + "  " + weekText;
                    } else {
                        try {
                            if (WidgetUtils.isThaiLocale()) {
                                setWeekAndMonth(context);
                                date = dateText + "" + "  " + weekText;
                            } else {
                                // Here the whole string is the locale's full date without a year,
                                // and the static fields are not touched.
                                date = WidgetUtils.getLocalizedDateNoYear();
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            setWeekAndMonth(context);
                            date = dateText + "" + "  " + weekText;
                        }
                    }
                } else {
                    setWeekAndMonth(context);
                    date = dateText + "" + "  " + weekText;
                }
            }
        }

        views.setTextViewText(R.id.date, date);
        return views;
    }

    private static void setCarrierWeekAndMonth(Context context) {
        String formatted = WidgetUtils.getCarrierDefaultDateFormat(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatted);
        Logger.info("MyWeatherWidget", "[setCarrierWeekAndMonth], formatted = " + formatted + ", date = " + date);
        // The text is split at the first comma followed by a space. For example, "Mon, 5 Mar"
        // gives weekText "Mon" and dateText " 5 Mar", where the leading space is kept because the
        // substring starts one character after the comma.
        if(date != null && date.contains(",")) {
            weekText = date.substring(0, date.indexOf(", "));
            dateText = date.substring(date.indexOf(", ") + 1);
        }
    }

    private static void setWeekAndDateFromSettings(Context context, String value) {
        // The array always holds two strings. Both are empty when the setting is not one of the
        // three formats getDateParts recognizes, or when splitting fails, and that triggers the
        // fallback below.
        String[] dates = WidgetUtils.getDateParts(context, value);
        weekText = dates[0];
        dateText = dates[1];
        Logger.info("MyWeatherWidget", "setLastThreeDateTypeInSettings------>week = " + weekText + ",data_time = " + dateText);
        if (TextUtils.isEmpty(weekText) || TextUtils.isEmpty(dateText)) {
            setWeekAndMonth(context);
        }
    }

    private static void setWeekAndMonth(Context context) {
        String formatter = WidgetUtils.getDateFormatPattern(context);
        String date = WidgetUtils.formatDate(System.currentTimeMillis(), formatter);
        Logger.info("MyWeatherWidget", "[setCarrierWeekAndMonth], formatted = " + formatter + ", date = " + date);
        // Slashes become spaces on that build brand, or elsewhere when the system format contains
        // "EE". For example, "Mon, 3/5" becomes "Mon, 3 5" before it is split.
        if("BrandC".equals(Build.BRAND)) {
            if(date != null) {
                date = date.replace("/", " ");
            }
        } else {
            String display = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            if (display != null && display.contains("EE")) {
                if(date != null) {
                    date = date.replace("/", " ");
                }
            }
        }
        Logger.info("MyWeatherWidget", "setWeekAndMonth------>222date = " + date);
        if(date != null && date.contains(",")) {
            weekText = date.substring(0, date.indexOf(", "));
            dateText = date.substring(date.indexOf(", ") + 1);
        }
    }

    /**
     * info stays null when no current city is set or no weather is stored for its id, and the else
     * branch then shows placeholders.
     */
    private void updateWeatherViews(Context context, RemoteViews views){
        Resources res  = context.getResources();
        BackgroundManager backgroundManager = BackgroundManager.getInstance();
        WeatherDataManager weatherManager = WeatherDataManager.getInstance();
        QueryOptions currentCity = weatherManager.getCurrentCity();
        WeatherInfo info = null;
        if (currentCity != null) {
            info = weatherManager.getWeather(currentCity.getCityId());
        }
        Logger.debug("MyWeatherWidget", "[updateWeatherViews], weatherInfo:" + info);

        if (info != null) {
            views.setTextViewText(R.id.cur_temperature, TemperatureFormatter.formatTemperature(info.getTemperature(), context));
            views.setTextColor(R.id.cur_temperature, res.getColor(R.color.widget_text_weather_wiko));

            setTintedImage(context, views, R.id.temp_units, R.drawable.unit_degree, R.color.widget_text_weather_wiko);

            // The condition must be a numeric string; the parsed code selects the fallback text,
            // the icon and the icon color from BackgroundManager.
            int weatherCode = Integer.valueOf(info.getCurrentCondition().condition);
            // The provider's phrase is preferred, and the text derived from the code is used only
            // when the phrase is null or empty.
            if (TextUtils.isEmpty(info.getCurrentCondition().phrase)) {
                views.setTextViewText(R.id.forecast_text, backgroundManager.getConditionText(weatherCode));
            } else {
                views.setTextViewText(R.id.forecast_text, info.getCurrentCondition().phrase);
            }
            views.setTextColor(R.id.forecast_text, res.getColor(R.color.widget_text_weather_wiko));

            setTintedImage(context, views, R.id.forecastImage, backgroundManager.getWidgetIconRes(weatherCode), backgroundManager.getIconColorRes(weatherCode, false));

            views.setTextViewText(R.id.cityText, info.getCityName());
            // currentCity is non-null here, because info is set only inside the null check above.
            views.setViewVisibility(R.id.located_city_icon, (currentCity.isLocated() ? View.VISIBLE : View.GONE));
        } else {
            views.setViewVisibility(R.id.located_city_icon, View.GONE);
            views.setTextViewText(R.id.cur_temperature, "--");
            views.setTextViewText(R.id.forecast_text, "N/A");
            views.setTextColor(R.id.cur_temperature, res. getColor(R.color.widget_text_weather_wiko));
            views.setTextColor(R.id.forecast_text, res. getColor(R.color.widget_text_weather_wiko));

            setTintedImage(context, views, R.id.temp_units, R.drawable.unit_degree, R.color.widget_text_weather_wiko);
            setTintedImage(context, views, R.id.forecastImage, R.drawable.weather_err_widget, R.color.widget_weather_na_color);

            views.setTextViewText(R.id.cityText,  context.getText(R.string.weather_unknow));
        }
    }

    /**
     * Vector drawables are tinted with SRC_IN, so their shape keeps its alpha and takes the given
     * color; other drawables are drawn untinted. The result is rasterized because the image is
     * handed to RemoteViews as a bitmap.
     */
    private void setTintedImage(Context context, RemoteViews views, int id, int drawable, int color) {
        Resources resources = context.getResources();
        Drawable d = resources.getDrawable(drawable, null);
        if (d instanceof VectorDrawable) {
            ((VectorDrawable)d).setColorFilter(resources.getColor(color), PorterDuff.Mode.SRC_IN);
        }
        views.setImageViewBitmap(id, WidgetUtils.drawableToBitmap(d));
    }

    /**
     * Whether there are any instances of this widget provider currently.
     *
     * @return {@code true} if there are still instances present, {@code false} otherwise.
     */
    private boolean hasWidgetInstances(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetId = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
        // A null id array counts as zero instances.
        int length = appWidgetId == null ? 0 : appWidgetId.length;
        Logger.info("MyWeatherWidget", "widgetExists------>length = " + length);
        return length > 0 ? true : false;
    }

    private PendingIntent createLaunchIntent(Context context) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.setAction("com.bravimex.weathergo.widget");
        intent.putExtra("app_launch_from", "widget");
        // Request code 0 and the fixed action and extras give the same PendingIntent on each
        // refresh; the extra marks the launch as coming from the widget.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

}
