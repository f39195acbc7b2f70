/*
 * Builds and posts the alert and forecast notifications for one city. notifyAlert and
 * notifyForecast each take their title from the weather detail and return false without posting
 * when it is empty. Otherwise they fill a NotificationContent and pass it to postNotification.
 * postNotification creates the tap intent, the channel on Android O and later, and the
 * notification itself. Both use notification ID 1003, so a newer one replaces the one shown.
 */
package com.bravimex.weathergo.tips;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravimex.weathergo.DetailActivity;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.settings.BitmapUtils;
import com.bravimex.weathergo.settings.CommonUtils;

/**
 * 一般通知
 */
public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getName();

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Posts only when the detail's alertText is non-empty. The summary becomes the body and the
     * warning background frames the icon. Returns whether it posted.
     */
    public boolean notifyAlert(boolean stackable, WeatherInfo weatherInfo) {
        boolean	success = false;
        String title = weatherInfo.getDetail().alertText;

        if (!TextUtils.isEmpty(title)) {
            NotificationContent content = new NotificationContent();
            content.setTitle(title);
            content.setTextResId(R.drawable.ic_notification_smart_alert);
            content.setSmallIcon(R.drawable.ic_notification_smart_alert);
            content.setIconBackground(R.drawable.notification_warning_circle_bg);
            content.setText(weatherInfo.getSummary());
            content.setStackable(stackable);
            content.setCityId(weatherInfo.getCityId());
            // The launch source reaches DetailActivity as app_launch_from and differs from the
            // forecast's "notification_tips".
            postNotification(1003, content, "notification_alert");
            success = true;
        }
        return success;
    }

    /**
     * Returns true only when headlineText is non-empty and a notification was posted. getDetail()
     * must be non-null.
     */
    public boolean notifyForecast(boolean stackable, WeatherInfo weatherInfo) {
        boolean success = false;

        String title = weatherInfo.getDetail().headlineText;
        if (!TextUtils.isEmpty(title)) {
            NotificationContent content = new NotificationContent();
            content.setTitle(title);
            content.setTextResId(R.drawable.ic_notification_smart_forecast);
            content.setSmallIcon(R.drawable.ic_notification_smart_forecast);
            content.setIconBackground(R.drawable.notification_prompt_circle_bg);
            content.setText(weatherInfo.getSummary());
            content.setStackable(stackable);
            content.setCityId(weatherInfo.getCityId());
            postNotification(1003, content, "notification_tips");
            success = true;
        }
        return success;
    }

    /**
     * Builds the tap intent, resolves the ticker text, makes sure the channel exists, and posts
     * under notificationId.
     */
    private void postNotification(int notificationId, NotificationContent content, String launchFrom) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("notification", true);
        intent.putExtra("notification_city_id", content.getCityId());
        intent.putExtra("notification_time", System.currentTimeMillis());
        if (!TextUtils.isEmpty(launchFrom)) {
            intent.putExtra("app_launch_from", launchFrom);
        }
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP clears
        // activities above an existing DetailActivity instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the notification ID. FLAG_UPDATE_CURRENT replaces the extras of an
        // earlier matching PendingIntent, so a tap carries the city and time of the latest
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String tickerText;
        // A title resource ID of 0 means none was set, so the literal title is used for both the
        // ticker and the content title.
        if (content.getTitleResId() == 0) {
            tickerText = content.getTitle();
        } else {
            tickerText = context.getString(content.getTitleResId());
        }
        // get notification manager.
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose ID already exists does not add a second one, so this can run on
        // every post. The channel ID is the package string from CommonUtils, with low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CommonUtils.appPackage,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CommonUtils.appPackage);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(content.getSmallIcon());
        // BitmapUtils draws the large icon from the small icon, the background drawable and white.
        builder.setLargeIcon(BitmapUtils.createCircleIcon(context, content.getSmallIcon(), content.getIconBackground(), Color.WHITE));
        builder.setTicker(tickerText);
        builder.setAutoCancel(true);
        builder.setContentTitle(tickerText);
        builder.setContentText(content.getText());
        builder.setContentIntent(contentIntent);
        Bundle bundle = new Bundle();
        // The stackable flag travels in the notification extras. In SmartNotifyTask, the located
        // city passes true.
        bundle.putBoolean("stackable", content.isStackable());
        builder.setExtras(bundle);
        notificationManager.notify(notificationId, builder.build());
    }
}
