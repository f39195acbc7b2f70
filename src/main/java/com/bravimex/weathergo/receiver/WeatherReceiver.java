/*
 * Reacts to app broadcasts, boot and connectivity changes by starting weather and location updates
 * and by posting, refreshing or cancelling a single weather notification under NOTIFICATION_ID.
 * From Android O on, update and location work is scheduled through CommonUtils; on older releases
 * the matching start call is made directly. updateNotification decides whether to post, looks up
 * the current city (or else the located city) in WeatherDataManager and calls buildNotification,
 * which stores the result in the notification field along with its icon, ticker and colour. The
 * notification field is read right after buildNotification returns, so the two calls must stay in
 * that order within one receive.
 */
package com.bravimex.weathergo.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.bravimex.weathergo.DetailActivity;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.ads.AdSettings;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.model.WeatherInfo.DayWeather;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.settings.BitmapUtils;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.ui.BackgroundManager;
import com.bravimex.weathergo.prefs.TemperatureFormatter;

import java.util.List;

public class WeatherReceiver extends BroadcastReceiver {
    /**
     * The same id is used to post, cancel and detect the active notification, and as the request
     * code of its content PendingIntent.
     */
    public static int NOTIFICATION_ID = 10000;
    /**
     * Request code for the action-button PendingIntent; keeping it different from NOTIFICATION_ID
     * stops the two DetailActivity PendingIntents from replacing each other's extras, since extras
     * do not count when PendingIntents are matched.
     */
    public static int NOTIFICATION_CLICK_ID = 10001;
    private static final String TAG = "WeatherReceiver";
    private int notificationIconRes = R.drawable.weather_null;
    private String notificationTicker;

    private int notificationColor = 0;
    /**
     * Set by buildNotification and posted by updateNotification immediately afterwards.
     */
    private Notification notification = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "WeatherReceiver: action = " + action);

        // Refresh request (code 1): reposts only when the notification is already showing, so this
        // broadcast alone never makes it appear.
        if (action.equals("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST")) {
            updateNotification(context, 1);
        } else if (action.equals("com.bravimex.weather.WIFI_ONLY_BROADCAST")) {
            // ignored
        } else if (action.equals("com.bravimex.weather.AUTO_UPDATE_BROADCAST")) {
            // ignored
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // After boot the update is scheduled or started with a null city argument.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                CommonUtils.scheduleAutoUpdateWithId(context, null);
            } else {
                CommonUtils.startAutoUpdateWithCity(context, null);
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                NetworkInfo netInfo = (NetworkInfo) b.get(ConnectivityManager.EXTRA_NETWORK_INFO);

                NetworkInfo.State state = netInfo.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    Logger.log(TAG, "Network: CONNECTED");

                    // Math.abs makes a clock set backwards count as elapsed time too. An update
                    // runs once the gap reaches the update interval minus one minute; with a
                    // one-hour interval (3600000 ms) the threshold is 3540000 ms.
                    long upDur = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
                    if (upDur >= (AdSettings.getUpdateInterval(context) - 60000L)) {
                        Logger.trace("[WeatherReceiver.onReceive], CONNECTIVITY_ACTION, before startAutoUpdateService");
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                            CommonUtils.scheduleAutoUpdateWithId(context, null);
                        }else{
                            CommonUtils.startAutoUpdateWithCity(context, null);
                        }
                    }

                    // The location check is independent of the weather check above; both, one or
                    // neither may start on the same connection.
                    long locationDur = Math.abs(System.currentTimeMillis() - CommonUtils.getLocationTime(context));
                    Logger.log(TAG, "Network: CONNECTED, locationDur:" + locationDur );
                    if (locationDur >= (AdSettings.getUpdateInterval(context) - 60000L)) {
                        Logger.trace("[WeatherReceiver.onReceive], CONNECTIVITY_ACTION, before startLocationService");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CommonUtils.scheduleManualLocation(context, 0);
                        } else {
                            CommonUtils.startLocationUpdate(context, false);
                        }
                    }
                } else if (state == NetworkInfo.State.CONNECTING) {
                    Logger.log(TAG, "Network: CONNECTING");
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    Logger.log(TAG, "Network: DISCONNECTED");
                }
            }
        } else if (action.equals("com.bravimex.weather.LOCATION_UPDATED_BROADCAST")) {
            // Acts only when the located-code extra equals 1000; a missing extra reads as -1000
            // and is ignored.
            if (intent.hasExtra("extra_located_code")
                    && intent.getIntExtra("extra_located_code", -1000) == 1000) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without the background extra, the location update is treated as background
                    // work and the hot-city update is scheduled rather than started.
                    boolean isBackground = true;
                    if (intent.hasExtra("extra_located_background")) {
                        isBackground = intent.getBooleanExtra("extra_located_background", true);
                    }
                    if (isBackground) {
                        CommonUtils.scheduleHotCityUpdate(context);
                    } else {
                        CommonUtils.startHotCityUpdate(context);
                    }
                } else {
                    CommonUtils.startHotCityUpdate(context);
                }

                // After a successful location the notification is refreshed only if it is already
                // showing (code 1).
                updateNotification(context, 1);
            }
        } else if (action.equals("com.bravimex.weathergo.tips.ACTION_SHOW_WEATHER_NOTIFICATION")) {
            // Code 0 is the only path that can post the notification when none is showing.
            updateNotification(context, 0);
        } else if (action.equals("com.bravimex.weather.NOTIFICATION_CANCEL_BROADCAST")) {
            updateNotification(context, 2);
        }
    }

    /**
     * Code 0 posts the notification, 1 reposts it only if it is already showing, and 2 cancels it;
     * any other code does nothing. Posting also always requires isNotificationEnabled to return true.
     */
    private void updateNotification(Context context, int code) {
        boolean showNotification = false;
        boolean isNotificationExist = false;
        PendingIntent pendingIntent = null;
        Intent contentIntent = null;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The channel id is CommonUtils.appPackage, the same id the O+ builder uses in
        // buildNotification; it is created on every call, for cancel as well.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CommonUtils.appPackage, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (code == 2) { // cancel notification
            notificationManager.cancel(NOTIFICATION_ID);
        } else {
            if (code == 0) {
                showNotification = isNotificationEnabled(context) ? true : false;
            } else if (code == 1) {  // refresh only if our notification is already showing
                // Active notifications can be queried only from Android M on; below that
                // isNotificationExist stays false, so code 1 never reposts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                    for (StatusBarNotification sbn : activeNotifications) {
                        if (null != sbn) {
                            // Matching both package and id ignores notifications from other apps
                            // that may reuse id 10000.
                            if (sbn.getPackageName().equals(context.getPackageName()) && sbn.getId() == NOTIFICATION_ID) {
                                isNotificationExist = true;
                            }
                        }
                    }
                }
                showNotification = (isNotificationEnabled(context) && isNotificationExist) ? true : false;
            }

            if (showNotification) {
                contentIntent = new Intent(context, DetailActivity.class);
                contentIntent.putExtra("notification", true);
                contentIntent.putExtra("notification_click_24hour", false);
                contentIntent.putExtra("app_launch_from", "notification_weather");
                // CLEAR_TOP with NEW_TASK reuses an existing DetailActivity in the task rather
                // than stacking another copy.
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, contentIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                WeatherDataManager wm = WeatherDataManager.getInstance();
                QueryOptions curCity = wm.getCurrentCity();
                // Falls back to the located city when no current city is set; if neither exists or
                // no weather is cached for it, nothing is posted.
                if (curCity == null) {
                    curCity = wm.getLocatedCity();
                }
                if (curCity != null) {
                    Logger.log(TAG, "updateNotification: currentCityID = " + curCity.getCityId());
                    WeatherInfo weatherInfo = wm.getWeather(curCity.getCityId());
                    if (weatherInfo != null) {
                        buildNotification(context, weatherInfo, pendingIntent);

                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
            }
        }
    }

    /**
     * Produces a title of city and current temperature, a content line of today's low/high plus
     * condition, and a subtext with the publish time. The defaults set first stay only when info
     * is null or a field is missing: for example, an empty updateMillis leaves the subtext as the
     * update-time string with "--".
     */
    private void buildNotification(Context context, WeatherInfo info,
                                   PendingIntent pendingIntent) {
        Resources res = context.getResources();
        String unitDegree = context.getString(R.string.unit_degree);

        String cityName = res.getString(R.string.default_city_name);
        String tempNow = res.getString(R.string.default_city_temp) + unitDegree;
        String tempRange = res.getString(R.string.default_city_temp_range_notification) + unitDegree;
        String text = res.getString(R.string.update_time, "--");

        int weatherCode = 0;
        int weatherId = 0;

        WeatherDataManager wm = null;
        BackgroundManager backgroundManager = BackgroundManager.getInstance();

        if (info != null) {
            // Both values are parsed from the same condition string; the icon lookup uses
            // weatherId and the colour lookup uses weatherCode.
            weatherId = Integer.valueOf(info.getCurrentCondition().condition);
            weatherCode = Integer.valueOf(info.getCurrentCondition().condition);

            String conditionCn = "";
            // A provider phrase wins over the local condition text for the code.
            if (!TextUtils.isEmpty(info.getCurrentCondition().phrase)) {
                conditionCn = info.getCurrentCondition().phrase;
            } else {
                conditionCn = backgroundManager.getConditionText(weatherCode);
            }
            cityName = info.getCityName();
            tempNow = TemperatureFormatter.formatTemperature(info.getTemperature(), context) + unitDegree;

            String tempLow = "--";
            String tempHigh = "--";

            wm = WeatherDataManager.getInstance();
            List<DayWeather> dayList = wm.getTodayAndTomorrow(info);
            // Today's low and high come from the first entry; each falls back to "--"
            // independently, and the degree unit is added even to "--".
            if (dayList.size() > 0) {
                DayWeather today = dayList.get(0);
                if (today.low != null && !today.low.isEmpty()) {
                    tempLow = TemperatureFormatter.formatTemperature(today.low, context);
                }
                if (today.high != null && !today.high.isEmpty()) {
                    tempHigh = TemperatureFormatter.formatTemperature(today.high, context);
                }
            }
            tempLow = tempLow + unitDegree;
            tempHigh = tempHigh + unitDegree;
            // Example: low "12°", high "20°" and condition text give formatTempRange's output,
            // then " • ", then the condition.
            tempRange = backgroundManager.formatTempRange(tempLow, tempHigh) + " \u2022 " + conditionCn;

            Long updateTime = null;
            String timet = info.getCurrentCondition().updateMillis;
            if (!TextUtils.isEmpty(timet)) {
                // updateMillis is a decimal string parsed as a long. When it is empty, the update
                // text stays at "--".
                updateTime = Long.valueOf(timet);
            }
            if (updateTime != null) {
                String format = res.getString(R.string.update_time_hour);
                // Times from today use the hour-only format; any other day uses the format with
                // the day as well.
                if (!BackgroundManager.isToday(updateTime)) {
                    format = res.getString(R.string.update_time_day_hour);
                }
                String timeToString = BackgroundManager.formatTime(updateTime, format);
                String updateContent = res.getString(R.string.publish) + ":" + timeToString;

                text = updateContent;
            }
        }

        notificationTicker = cityName + " : " + tempNow;
        notificationIconRes = backgroundManager.getNotificationIcon(weatherId);
        // getNotificationColor returns a colour resource id, which is resolved here into a colour
        // value for the large icon.
        notificationColor = context.getResources().getColor(
                backgroundManager.getNotificationColor(weatherCode));

        Intent clickFlag = new Intent(context, DetailActivity.class);
        clickFlag.putExtra("notification", true);
        clickFlag.putExtra("notification_click_24hour", true);
        clickFlag.putExtra("app_launch_from", "notification_weather_button");
        clickFlag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent clickIntent = PendingIntent.getActivity(context, NOTIFICATION_CLICK_ID, clickFlag,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CommonUtils.appPackage);
        } else {
            builder = new Notification.Builder(context);
        }
        Bundle extras = new Bundle();
        extras.putBoolean("stackable", true);
        // The same resource is used as the small icon and, drawn into a tinted circle, as the
        // large icon; auto-cancel removes the notification once its body is tapped.
        notification = builder.setSmallIcon(notificationIconRes)
                .setTicker(notificationTicker)
                .setLargeIcon(BitmapUtils.createCircleIcon(context, notificationIconRes, R.drawable.notification_circle_bg, notificationColor))
                .setAutoCancel(true)
                .setContentTitle(notificationTicker)
                .setContentText(tempRange)
                .setSubText(text)
                .setContentIntent(pendingIntent)
                .setExtras(extras)
                .addAction(0, context.getString(R.string.twenty_four_hour_forecast), clickIntent)
                .build();
    }

    /**
     * Reads the enabled setting from the default shared preferences, and both code 0 and code 1
     * require it.
     */
    private boolean isNotificationEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return TemperatureFormatter.isNotificationEnabled(prefs);
    }
}
