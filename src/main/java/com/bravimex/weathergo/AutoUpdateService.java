/*
 * Runs a background weather refresh as a started service and also adds a default city when started
 * with a DEFAULT_CITY intent. onStartCommand skips the run when replies are outstanding or the
 * last update is too recent, or when the screen is off, auto update is disabled or the network
 * rules fail. Otherwise it sends one forecast query per stored city and counts them in
 * pendingUpdates. onWeatherResult stores each reply, lowers the count and, at zero, saves the
 * update time, broadcasts and stops the service. For a default city, onCityResult supplies the
 * name and time zone before the forecast is stored.
 */
package com.bravimex.weathergo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;

import com.bravimex.weathergo.ads.AdSettings;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.tips.AlertNotifier;

import java.util.List;

public class AutoUpdateService extends Service implements WeatherCallback, LocationCallback2 {

    private static final String TAG = AutoUpdateService.class.getName();
    private WeatherClient weatherManager;
    private PowerManager powerManager;
    private DisplayManager displayManager;
    WeatherDataManager cityStore;

    /**
     * Current city at the start of a normal run, used for the final broadcast index; null sends
     * forecasts to the add-city branch of onWeatherResult.
     */
    private QueryOptions pendingCity = null;
    private QueryOptions locatedCity = null;
    private CityInfo cityInfo;
    private String defaultCityId;
    /**
     * Set while a default-city lookup and its forecast are in flight; onCityResult continues only
     * while it is true.
     */
    private boolean isDefaultCityRequest = false;
    private static PendingIntent alarmIntent = null;
    private Object countLock = new Object();
    /**
     * Outstanding forecast replies; above zero, onStartCommand ends a new start at once.
     */
    private int pendingUpdates = 0;

    /**
     * Any display that is ON or in an UNKNOWN state counts as on from API 20; before that,
     * PowerManager decides.
     */
    private boolean isScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            final Display[] displays = displayManager.getDisplays();
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON
                        || display.getState() == Display.STATE_UNKNOWN) {
                    return true;
                }
            }
            return false;
        } else {
            return powerManager.isScreenOn();
        }
    }

    private String formateTime(long time) {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info("kestrel", "AutoUpdateService : onCreate");
        cityInfo = new CityInfo();
        cityStore = WeatherDataManager.getInstance();
        weatherManager = WeatherClient.getInstance();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }


    /**
     * Every refused start calls stopSelf and returns START_NOT_STICKY; a run that sends queries
     * keeps the base class's start mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");

        Context context = getApplicationContext();

        boolean screenOn = isScreenOn();
        // The absolute difference keeps a backwards clock change from producing a negative gap.
        long durTime = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
        Logger.info(TAG, "AutoUpdateService : mUpdateCount = " + pendingUpdates
                + ", durTime:" + durTime);

        // skip while updates are pending or the last update is newer than the interval minus one minute
        if (pendingUpdates > 0
                || durTime < (AdSettings.getUpdateInterval(this) - 60000L)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Logger.info(TAG, "AutoUpdateService : isScreenOn = " + screenOn);
        Logger.info("[AutoUpdateService.onStartCommand], isScreenOn = " + screenOn);
        // No query runs with the screen off; the saved need-update flag records the missed
        // refresh.
        if (!screenOn) {
            CommonUtils.setNeedUpdate(context, true);
            stopSelf();
            return START_NOT_STICKY;
        }

        boolean isNetworkOpened = CommonUtils.isNetworkAvailable(context);
        boolean isWifiEnabled = CommonUtils.isWifiConnected(context);
        boolean isWifiOnly = TemperatureFormatter.isWifiUpdateEnabled(PreferenceManager.getDefaultSharedPreferences(context));

        Logger.info(TAG, "isNetworkOpened = " + isNetworkOpened +
                "; isWifiEnabled = " + isWifiEnabled +
                "; isWifiOnly = " + isWifiOnly);

        String defaultCityId;

        if (intent != null) {
            Logger.info(TAG, "intent : " + intent + "; Action: " + intent.getAction());
            // A default-city start with an empty id, or at the city limit, continues as a normal
            // refresh below.
            if ("com.bravimex.weathergo.DEFAULT_CITY".equals(intent.getAction())) {
                defaultCityId = intent.getStringExtra("default_id");

                if (defaultCityId != null
                        && !defaultCityId.isEmpty()
                        && !isUpdateLimitReached()) {

                    // process request of adding default city
                    pendingCity = null;
                    this.defaultCityId = defaultCityId;
                    isDefaultCityRequest = true;
                    // One outstanding reply: the forecast requested from onCityResult after the
                    // lookup.
                    pendingUpdates = 1;
                    weatherManager.queryCityByWoeid2(defaultCityId, this);

                    return super.onStartCommand(intent, flags, startId);
                }
            }
        }

        boolean isAutoUpdateEnabled;
        isAutoUpdateEnabled = TemperatureFormatter.isAutoUpdateEnabled(context);

        if (!isAutoUpdateEnabled) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (!isNetworkOpened
                || (isWifiOnly && !isWifiEnabled)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        final String time = formateTime(System.currentTimeMillis());
        Logger.debug(TAG, "===>AUTO UPDATE WEATHER, <<<<< time:" + time + " >>>>>");

        // Time-zone lookups report to an AutoUpdateCallback and are not counted in pendingUpdates.
        requestAllCities();
        pendingCity = cityStore.getCurrentCity();
        locatedCity = cityStore.getLocatedCity();
        List<QueryOptions> citylist = cityStore.getCityList();
        if (citylist != null) {
            // A null list leaves the count at 0 and ends the run below; null entries in a list are
            // counted but not queried.
            pendingUpdates = citylist.size();
        }

        Logger.info("[AutoUpdateService.onStartCommand], begin updateWeather mUpdateCount= " + pendingUpdates);

        if (pendingUpdates <= 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        for (QueryOptions city : citylist) {
            if (city != null) {

                Logger.debug(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL<===");
                Logger.debug(TAG, "cityId=" + city.getCityId() + ", name=" + city.getName());

                // A second entry with the located city's id is not queried again and comes off the
                // count.
                if (locatedCity != null
                        && locatedCity.getIndex() != city.getIndex()
                        && locatedCity.getCityId().equals(city.getCityId())) {
                    Logger.debug(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL, SKIP<===");
                    pendingUpdates--;
                    continue;
                }

                weatherManager.queryForecast2(city.getCityId(), this);
            }
        }

        // Not reached by the default-city path, which keeps the flag as it was.
        CommonUtils.setNeedUpdate(context, false);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each forecast reply lowers the count under countLock before anything else, so failed and
     * dropped replies still bring the run to its end.
     */
    @Override
    public synchronized void onWeatherResult(int requestType, int statusCode, String message, WeatherInfo weatherInfo) {

        synchronized (countLock) {
            pendingUpdates--;
        }

        // Only status 1000 stores data; any other status may schedule a retry.
        if (statusCode == 1000) {
            // A reply without a city id is counted but not stored.
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityId())) {
                boolean finished = (pendingUpdates == 0);

                if (finished) {
                    stopSelf();
                }
                return;
            }

            Logger.info(TAG, "onGetWeatherInfoById, cityId=" + weatherInfo.getCityId() + ", name=" + weatherInfo.getCityName());
            Logger.info("[AutoUpdateService.onWeatherResult], weatherInfo:" + weatherInfo);

            String cityId;

            // Also taken when a normal run began with no current city; the id used is then
            // whatever defaultCityId holds, and a null one is dropped below.
            if (isDefaultCityRequest || pendingCity == null) {
                // Rechecked because the number of cities may have changed; at the limit the
                // forecast is discarded and the request state cleared.
                if (!isUpdateLimitReached()) {

                    CityInfo city = new CityInfo();

                    city.setCityId(defaultCityId);
                    String name = "";
                    String timeZone = "";

                    // Name and time zone from onCityResult take precedence. Otherwise the
                    // name comes from the forecast and the time zone is empty.
                    if (cityInfo != null) {
                        name = cityInfo.getName();
                        timeZone = cityInfo.getTimezone();
                    }

                    if (!TextUtils.isEmpty(name)) {
                        city.setName(name);
                    } else {
                        city.setName(weatherInfo.getCityName());
                    }

                    if (!TextUtils.isEmpty(timeZone)) {
                        city.setTimezone(timeZone);
                    } else {
                        city.setTimezone("");
                    }

                    if (TextUtils.isEmpty(city.getCityId())) {
                        Logger.debug(TAG, "onGetWeatherInfoById, cityId is null");

                        boolean finished = (pendingUpdates == 0);
                        if (finished) {
                            stopSelf();
                        }
                        return;
                    }

                    // An empty returned id means the default-city-added flag is not saved.
                    cityId = cityStore.updateCityWeather(city, weatherInfo);

                    // The broadcast carries the new city's index only when the store can find it
                    // by id.
                    QueryOptions queryOptions = cityStore.findCity(defaultCityId);

                    Intent intent = new Intent("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
                    intent.putExtra("default_city_added", true);
                    if (queryOptions != null) {
                        intent.putExtra("updated_weather_city_index", queryOptions.getIndex());
                    }
                    sendBroadcast(intent);

                    Logger.info(TAG, "cityId = " + cityId);

                    if (!TextUtils.isEmpty(cityId)) {
                        CommonUtils.saveDefaultCityAdded(this, true);
                    }

                    isDefaultCityRequest = false;

                    if (cityInfo != null) {
                        cityInfo.clear();
                        defaultCityId = null;
                    }

                    // Starts LocationUpdateService only while there is no located city.
                    if (cityStore.getLocatedCity() == null) {
                        startLocationService(this);
                    }
                } else {
                    isDefaultCityRequest = false;

                    if (cityInfo != null) {
                        cityInfo.clear();
                        defaultCityId = null;
                    }
                }
            } else {

                // Normal run: the reply updates the stored weather of its own city.
                cityStore.updateWeatherInfo(weatherInfo);
            }

            AlertNotifier.showAlertNotification(getApplicationContext());

            // Only the last reply saves the update time that onStartCommand measures the next
            // start against.
            boolean finished = (pendingUpdates == 0);
            if (finished) {
                Logger.debug(TAG, "[onGetWeatherInfoById]mUpdateCount=" + pendingUpdates);

                CommonUtils.saveUpdateTime(this, System.currentTimeMillis());
                sendUpdateNotification();

                Intent intent = new Intent("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
                if (pendingCity != null) {
                    intent.putExtra("updated_weather_city_index", pendingCity.getIndex());
                }
                sendBroadcast(intent);
            }

        } else {
            // The run still stops below once no reply is outstanding.
            scheduleRetryAlarm(getApplicationContext(), statusCode);

        }

        boolean finished = (pendingUpdates == 0);
        if (finished) {
            stopSelf();
        }
    }

    /**
     * Continues only for request type 4098 with status 1000 and a non-empty list, while a
     * default-city request is pending: the first result's details are copied, then the forecast
     * for defaultCityId is queried. Every other case stops the service without lowering
     * pendingUpdates.
     */
    @Override
    public void onCityResult(int requestType, int statusCode, String message, List<CityInfo> cityinfos) {
        if (requestType == 4098
                && statusCode == 1000) {
            if (cityinfos != null && cityinfos.size() > 0) {
                CityInfo cityInfo = cityinfos.get(0);

                if (isDefaultCityRequest) {
                    this.cityInfo.copyFrom(cityInfo);
                    weatherManager.queryForecast2(defaultCityId, this);
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * 10 cities are allowed with a located city and 9 without; for example, 9 stored cities hit
     * the limit only when no located city exists.
     */
    private boolean isUpdateLimitReached() {
        int cityCount = cityStore.getCityCount();
        QueryOptions locatedCity = cityStore.getLocatedCity();
        if (locatedCity != null) {
            return cityCount >= 10;
        }
        return cityCount >= 9;
    }

    // retry to schedule update alarm
    private void scheduleRetryAlarm(Context context, int errorCode) {
        // The persisted counter allows up to two retries in a row for codes -2006 and -1000: a
        // count of 0 becomes 1, 1 becomes 2, and 2 resets to 0 with no alarm. Other codes leave
        // the count as it was and set no alarm.
        Logger.info(TAG, "updateAutoUpdate");
        boolean enabled;
        boolean schedule = true;
        long nextTime = 0;
        // 600000 ms, ten minutes after the failure.
        final long interval = 10 * 60 * 1000;

        final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        enabled = TemperatureFormatter.isAutoUpdateEnabled(context);
        if (!enabled) {
            return;
        }

        nextTime = System.currentTimeMillis() + interval;

        long retryTimes = 0;
        retryTimes = getRetryTimes(context);

        switch (errorCode) {
            case -2006:
            case -1000:
                if (retryTimes < 2) {
                    schedule = true;
                    retryTimes = retryTimes + 1;
                } else {
                    schedule = false;
                    retryTimes = 0;
                }
                break;

            default:
                schedule = false;
                break;
        }

        Logger.info(TAG, "updateAutoUpdate: retryTimes = " + retryTimes);
        saveRetryTimes(retryTimes);

        if (schedule) {
            Intent intent = new Intent();
            intent.setClass(context, AutoUpdateService.class);
            // An equal PendingIntent each time, so a new alarm replaces a pending one.
            alarmIntent = PendingIntent.getService(context, 0, intent, 0);
            // RTC alarms do not wake the device; the fired start repeats every check in
            // onStartCommand.
            manager.set(AlarmManager.RTC, nextTime, alarmIntent);
        }
    }

    private void saveRetryTimes(long retryTimes) {
        Context context = getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("update_retry_times", retryTimes);
        editor.commit();
    }

    /**
     * Returns 0 when no retry count has been saved.
     */
    public static long getRetryTimes(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("update_retry_times", 0);
    }

    private void sendUpdateNotification() {
        Logger.info(TAG, "sendNotification");
        final Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        sendBroadcast(intent);
    }

    private void startLocationService(Context context) {
        Intent intent = new Intent(context, LocationUpdateService.class);
        startService(intent);
    }

    private void requestAllCities() {
        List<String> cityIds = cityStore.getCityIdsWithoutTimeZone();
        if (cityIds == null || cityIds.size() <= 0) {
            return;
        }

        for (int i = 0; i < cityIds.size(); i++) {
            weatherManager.queryCityByWoeid2(cityIds.get(i), new AutoUpdateCallback(this));
        }
    }
}
