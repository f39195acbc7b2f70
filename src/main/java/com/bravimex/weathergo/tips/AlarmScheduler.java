package com.bravimex.weathergo.tips;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.receiver.WeatherReceiver;

import java.util.Calendar;
import java.util.Locale;

/** 通知管理
 * @function AlarmScheduler
 */
public class AlarmScheduler {
    private static final String TAG = AlarmScheduler.class.getName();

    /** 闹钟 KEY*/
    public static final String ACTION_SHOW_WEATHER_NOTIFICATION = "com.bravimex.weathergo.tips.ACTION_SHOW_WEATHER_NOTIFICATION";
    public static final String ACTION_SMART_ALERT = "com.bravimex.weathergo.tips.ACTION_SMART_ALERT";
    public static final String ACTION_SMART_FORECAST = "com.bravimex.weathergo.tips.ACTION_SMART_FORECAST";
    /**
     * Created by the first getInstance call with the context it receives. Later calls ignore their
     * argument and return the same object.
     */
    private static AlarmScheduler instance = null;

    private PendingIntent weatherTipIntent = null;
    private PendingIntent alertTipIntent = null;
    private PendingIntent smartAlertIntent = null;
    private PendingIntent forecastIntent = null;
    private PendingIntent weatherIntent = null;

    private Context context;

    private AlarmManager alarmManager;

    private AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    /**
     * 设置预报提醒闹钟
     * 每天17点检查一次
     */
    public void scheduleForecastAlarm() {
        Logger.info(TAG, "set smart forecast tip alarm");
        // An alarm set earlier from this instance is removed first, so only one forecast alarm
        // stays tracked by this field.
        if (forecastIntent != null) {
            alarmManager.cancel(forecastIntent);
        }

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.HOUR_OF_DAY, 17);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 00);

        Intent intent = new Intent(context, TipsReceiver.class);
        intent.setAction(ACTION_SMART_FORECAST);
        // Getting a broadcast PendingIntent with the same request code and an equal intent returns
        // a matching PendingIntent. Setting an alarm with it replaces any existing alarm for that
        // intent.
        forecastIntent = PendingIntent.getBroadcast(context, 4100, intent, 0);
        // 每天重复一次
        try {
            // Any exception from setRepeating is only printed. No forecast alarm is then set,
            // while forecastIntent still refers to the new PendingIntent.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, forecastIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 启动提醒
     * 7点的时候弹出最近天气的通知
     */
    public void scheduleWeatherAlarm() {
        Logger.info(TAG, "set today weather alarm");
        if (weatherIntent != null) {
            weatherIntent.cancel();
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        long nowTime = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Rolls to tomorrow when 07:00 has passed. At 08:30 the first alarm is tomorrow at 07:00;
        // at 06:00 it is today at 07:00. Calendar is lenient, so day 366 of a 365-day year becomes
        // January 1.
        if(nowTime > calendar.getTimeInMillis()) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }

        Intent intent = new Intent(context, WeatherReceiver.class);
        intent.setAction(ACTION_SHOW_WEATHER_NOTIFICATION);
        // Uses request code 4101, which differs from the forecast alarm's 4100.
        weatherIntent = PendingIntent.getBroadcast(context, 4101, intent, 0);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, weatherIntent);
    }

    //取消闹钟
    public void cancelWeatherAlarm() {
        Logger.info(TAG, "cancel smart today weather alarm");
        // Only cancels an alarm whose PendingIntent this instance still holds. A process that
        // started later has a null field here, so it cancels nothing.
        if (weatherIntent != null) {
            alarmManager.cancel(weatherIntent);
            weatherIntent = null;
        }
    }

    //取消闹钟
    public void cancelAlertAlarm() {
        Logger.info(TAG, "cancel smart alert tip alarm");
        if (smartAlertIntent != null) {
            alarmManager.cancel(smartAlertIntent);
            smartAlertIntent = null;
        }
    }

    //取消闹钟
    public void cancelForecastAlarm() {
        Logger.info(TAG, "cancel smart forecast tip alarm");
        if (forecastIntent != null) {
            alarmManager.cancel(forecastIntent);
            forecastIntent = null;
        }
    }
}
