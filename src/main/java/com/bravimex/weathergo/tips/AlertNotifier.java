/*
 * Starts the alert check at most once a day, and only from 06:00 to 18:59 local time. It compares
 * the day of year of the last stored alert time with today. If they differ and the hour fits, it
 * runs SmartNotifyTask with the alert action on the thread-pool executor.
 */
package com.bravimex.weathergo.tips;

import android.content.Context;
import android.os.AsyncTask;

import com.bravimex.weathergo.core.service.log.Logger;

import java.util.Calendar;
import java.util.Locale;

/** 通知自动管理
 * @function AlertNotifier
 */
public class AlertNotifier {
    private static final String TAG = AlertNotifier.class.getName();

    /**
     * 以天为单位判断是不是显示过通知。
     * 每天的6-18点时显示天气预警
     */
    public static void showAlertNotification(Context context) {
        Logger.info(TAG, "<showAlertNotification>");
        // get last notify day
        long alertTime = TipPrefs.getInstance(context).getAlertTime();
        Calendar selectDay = Calendar.getInstance(Locale.getDefault());
        selectDay.setTimeInMillis(alertTime);
        int dayIndex = selectDay.get(Calendar.DAY_OF_YEAR);

        // get current day
        Calendar todayCalendar = Calendar.getInstance(Locale.getDefault());
        int hour = todayCalendar.get(Calendar.HOUR_OF_DAY);
        // Example: last alert on day 120, now day 121 at 18:40, starts the task. At 19:05 it does
        // not, because HOUR_OF_DAY is then 19.
        if (dayIndex != todayCalendar.get(Calendar.DAY_OF_YEAR)) {
            if (hour >= 6 && hour <= 18) {
                Logger.info(TAG, "<showAlertNotification>start SmartNotifyTask!!!");
                SmartNotifyTask smartNotification = new SmartNotifyTask(context);
                smartNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AlarmScheduler.ACTION_SMART_ALERT);
            }
        }
    }
}
