/*
 * Decides in the background whether to post an alert or forecast notification, and records when it
 * did. runCheck takes the action passed by TipsReceiver or AlertNotifier and picks the located
 * city, or else the current city, from WeatherDataManager. For alerts it may switch to another
 * saved city that has alert text updated today. Alert and forecast times are stored in TipPrefs
 * and compared by day of year. The force flag skips every time check and the city switch.
 */
package com.bravimex.weathergo.tips;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.config.AppConfig;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 1.当前城市无预警时，查找有当天预警的城市
 * 2.当天还没有显示过预警通知时，显示预警通知，并记录通知时间
 * 3.预警未触发且距上次预报通知将满间隔，或者周五当天还没有显示过预报通知时，显示预报通知，并记录通知时间
 */
public class SmartNotifyTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = SmartNotifyTask.class.getName();

    /**
     * Held weakly so a queued task does not keep the context alive. If the reference has been
     * cleared, the check ends early.
     */
    private WeakReference<Context> contextRef;
    private WeatherDataManager weatherManager;
    /**
     * When true, notifications are posted without checking or updating stored times.
     */
    private boolean force;

    @Override
    protected Void doInBackground(String... params) {
        return runCheck(params);
    }

    public SmartNotifyTask(Context context) {
        this(context, false);
    }

    public SmartNotifyTask(Context context, boolean force) {
        contextRef = new WeakReference<>(context);
        weatherManager = WeatherDataManager.getInstance();
        this.force = force;
    }

    /**
     * Expects params[0] to be one of the two AlarmScheduler actions. Any other action only looks
     * up weather and posts nothing.
     */
    protected Void runCheck(String... params) {
        Logger.info(TAG, "nthpower[doInBackground]params:" + params[0]);
        Context context = contextRef.get();
        if (context == null) {
            Logger.error(TAG, "WeakReference context is null");
            return null;
        }
        NotificationHelper notifier = new NotificationHelper(context);
        TipPrefs preferences = TipPrefs.getInstance(context);

        QueryOptions queryCity = null;
        WeatherInfo weatherInfo = null;
        String action = params[0];
        boolean canNotify = false;

        // The located city takes precedence and the current city is the fallback. With neither,
        // nothing is posted.
        queryCity = weatherManager.getLocatedCity();
        if (queryCity == null) {
            queryCity = weatherManager.getCurrentCity();
        }
        if (queryCity != null) {
            weatherInfo = weatherManager.getWeather(queryCity.getCityId());
        }
        Calendar today = Calendar.getInstance(Locale.getDefault());
        int todayIndex = today.get(Calendar.DAY_OF_YEAR);
        int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        if (AlarmScheduler.ACTION_SMART_ALERT.equals(action)) {
            Map<QueryOptions, WeatherInfo> cityMap = null;
            // The scan over all saved cities runs only when the chosen city has no weather or
            // empty alert text. Cities without weather or alert text are left out of the map.
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getDetail().alertText)) {
                cityMap = new HashMap<>();
                List<QueryOptions> cities = weatherManager.getCityList();
                for (int i = 0;i < cities.size();i++) {
                    QueryOptions city = cities.get(i);
                    WeatherInfo info = weatherManager.getWeather(city.getCityId());
                    if (info != null && !TextUtils.isEmpty(info.getDetail().alertText)) {
                        cityMap.put(city, info);
                    }
                }
            }

            // When force is set, the map is not consulted and the original city stays selected.
            if (!force && cityMap != null && cityMap.size() > 0) {
                Calendar selectDay = Calendar.getInstance(Locale.getDefault());
                // HashMap iteration order is unspecified, so when several cities qualify, which
                // one is chosen is not fixed.
                Iterator iterator = cityMap.keySet().iterator();
                boolean alertCityFound = false;
                while (iterator.hasNext()) {
                    // Get key
                    queryCity = (QueryOptions) iterator.next();
                    weatherInfo = cityMap.get(queryCity);
                    if (weatherInfo != null && weatherInfo.getDetail() != null) {
                        WeatherInfo.WeatherDetail detail = weatherInfo.getDetail();
                        // updateMillis is parsed as epoch milliseconds. An empty value counts as
                        // now, so that city always matches today. Non-numeric text throws
                        // NumberFormatException.
                        long updateTime = !TextUtils.isEmpty(detail.updateMillis) ?
                                Long.valueOf(detail.updateMillis) : System.currentTimeMillis();
                        selectDay.setTimeInMillis(updateTime);
                        // Only a city whose detail was updated today, by day of year, is accepted,
                        // and the loop stops at the first one.
                        if (todayIndex == selectDay.get(Calendar.DAY_OF_YEAR)) {
                            Logger.info(TAG, "[doInBackground]found alert city[%s, %s]", queryCity.getCityId(), queryCity.getCityName());
                            alertCityFound = true;
                            break;
                        }
                    }
                }
                // If there are alert cities but none was updated today, both values are cleared so
                // nothing is posted below. If no city had alert text, the map is empty and this
                // block is skipped. The original city then reaches notifyAlert, which posts
                // nothing because its alert text is empty.
                if (!alertCityFound) {
                    queryCity = null;
                    weatherInfo = null;
                    Logger.info(TAG, "[doInBackground]not found alert city!");
                }
            }
        }
        if (queryCity != null && weatherInfo != null) {
            if (AlarmScheduler.ACTION_SMART_ALERT.equals(action)) {
                if (force) {
                    // 强制显示通知
                    notifier.notifyAlert(queryCity.isLocated(), weatherInfo);
                } else {
                    // 查询预警时间
                    long alertTime = preferences.getAlertTime();
                    Calendar lastAlertTime = Calendar.getInstance(Locale.getDefault());
                    lastAlertTime.setTimeInMillis(alertTime);
                    // Example: a last alert stored on day 200 with today being day 201 gives
                    // canNotify true. A second run on day 201 gives false, which limits alerts to
                    // one a day.
                    int dayIndex = lastAlertTime.get(Calendar.DAY_OF_YEAR);
                    // 预警最后一次通知时间，判断预警提醒时间
                    canNotify = dayIndex != todayIndex;
                    Logger.info(TAG, "Not the same day, canNotify: %s", canNotify);
                    Logger.info(TAG, "check alert notification status, canNotify: %s", canNotify);
                    if (canNotify) {
                        boolean alertShown = notifier.notifyAlert(queryCity.isLocated(), weatherInfo);
                        if (alertShown) { // 显示完预警，更新预警通知时间
                            Logger.info(TAG, "alert notified finished~~~");
                            // The stored time is when this check started, not when the
                            // notification appeared. It is saved only if notifyAlert actually
                            // posted.
                            preferences.setAlertTime(today.getTimeInMillis());
                        }
                    }
                }
            } else if (AlarmScheduler.ACTION_SMART_FORECAST.equals(action)){
                if (force) {
                    // 强制显示通知，提醒时间
                    notifier.notifyForecast(queryCity.isLocated(), weatherInfo);
                } else {
                    // expireTime comes from AppConfig, looked up with forecastDelay.
                    long expireTime = AppConfig.getLong(context, forecastDelay);
                    long alertTime = preferences.getAlertTime();
                    // 获取预报最后一次通知的时间
                    long forecastTime = preferences.getForecastTime();
                    // A stored forecast time of 0 makes deltaTime the whole time since the epoch,
                    // so the interval test passes on the first run.
                    long deltaTime = today.getTimeInMillis() - forecastTime;

                    Calendar lastAlertTime = Calendar.getInstance(Locale.getDefault());
                    lastAlertTime.setTimeInMillis(alertTime);
                    int alertIndex = lastAlertTime.get(Calendar.DAY_OF_YEAR);
                    // 预警最后一次通知时间，判断预警提醒时间
                    // 只要不是上次提醒时间是当天的预警，说明预警也没有触发
                    canNotify = alertIndex != todayIndex;
                    if (canNotify) {
                        // 距离两天预报时间，提前半小时提醒
                        Logger.info(TAG, "FORECAST NOTIFICATION, alert not triggered");
                        // Example with an expireTime of two days, where the limit is 47.5 hours:
                        // last forecast Monday 17:00 and check Wednesday 16:45 gives 47.75 hours,
                        // so it notifies. Wednesday 16:00 gives 47 hours, so it does not.
                        canNotify = (deltaTime > (expireTime - halfHour));
                        if (canNotify) {
                            Logger.info(TAG, "FORECAST NOTIFICATION, Not expired");
                        }
                    }
                    Calendar lastForecastTime = Calendar.getInstance(Locale.getDefault());
                    lastForecastTime.setTimeInMillis(forecastTime);
                    // The Friday rule that follows overrides the checks above. It sets canNotify
                    // even if an alert was shown today or the interval has not passed, as long as
                    // no forecast was shown today.
                    int forecastIndex = lastForecastTime.get(Calendar.DAY_OF_YEAR);
                    // 现在是周五，并且上次预报的时间不是当天
                    if ((dayOfWeek == Calendar.FRIDAY) && (todayIndex != forecastIndex)) {
                        canNotify = true;
                    }
                    Logger.info(TAG, "check forecast notification status, canNotify: %s", canNotify);
                    if (canNotify) {
                        boolean forecastShown = notifier.notifyForecast(queryCity.isLocated(), weatherInfo);
                        if (forecastShown) { // 显示完预报，更新预报通知时间
                            Logger.info(TAG, "forecast notified finished~~~");
                            // Saved only after a forecast was posted, so an empty headline keeps
                            // the old time and the next check tries again.
                            preferences.setForecastTime(today.getTimeInMillis());
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * One minute is 60,000 ms, and hourMs is 3,600,000 ms.
     */
    private static final long minuteMs = 60L * 1000L;
    private static final long hourMs = 60L * minuteMs;
    /**
     * Two days, 172,800,000 ms.
     */
    private static final long forecastDelay = 2L * 24L * hourMs;

    /**
     * 30 minutes, 1,800,000 ms. It is subtracted from expireTime so that a check up to half an
     * hour early still qualifies.
     */
    private static final long halfHour = 30L * minuteMs;

}
