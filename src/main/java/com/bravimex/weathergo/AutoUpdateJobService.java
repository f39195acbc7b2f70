/*
 * Runs a background weather refresh, either as a scheduled job or as a started service, and also
 * handles a request to add one default city by id. handleStart decides whether to run from the
 * time since the last saved update, the screen state, the auto-update setting and the network
 * rules. It then sends one forecast query per stored city and counts them in pendingUpdates. Each
 * reply arrives in onWeatherResult, which stores it, lowers the count and, at zero, saves the
 * update time, broadcasts and ends the run through stopUpdate. For a default city, onCityResult
 * copies the looked-up name and time zone before the forecast is stored.
 */
package com.bravimex.weathergo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;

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

public class AutoUpdateJobService extends JobService implements WeatherCallback, LocationCallback2 {

    private static final String TAG = AutoUpdateJobService.class.getName();
    private WeatherClient weatherManager;
    private PowerManager powerManager;
    private DisplayManager displayManager;
    WeatherDataManager cityStore;
    private JobParameters jobParams;
    /**
     * Set by onStartJob and cleared by onStartCommand, so it reflects whichever entry point ran
     * last; stopUpdate reads it to pick jobFinished or stopSelf, and onWeatherResult reads it to
     * choose how location is started.
     */
    private boolean fromJob;

    /**
     * Current city captured when a normal run starts and used for the index in the final
     * broadcast; null routes forecasts into the add-city branch of onWeatherResult.
     */
    private QueryOptions pendingCity = null;
    private QueryOptions locatedCity = null;
    private CityInfo cityInfo;
    private String defaultCityId;
    private boolean isDefaultCityRequest = false;
    /**
     * Static, so the last retry PendingIntent is shared by every instance of this class.
     */
    private static PendingIntent alarmIntent = null;
    private Object countLock = new Object();
    /**
     * Forecast replies still outstanding in the current run; handleStart refuses a new run while
     * it is above zero.
     */
    private int pendingUpdates = 0;

    /**
     * On API 20 and later, any display reporting ON or UNKNOWN counts as on, so an unknown state
     * does not block an update; older releases ask PowerManager.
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called once per forecast reply. The count is lowered first, so every reply counts toward
     * ending the run, whatever its status or content.
     */
    @Override
    public synchronized void onWeatherResult(int requestType, int statusCode, String message, WeatherInfo weatherInfo) {

        synchronized (countLock) {
            pendingUpdates--;
        }

        // Only status 1000 stores data; any other status goes to scheduleRetryAlarm and then to
        // the final count check.
        if (statusCode == 1000) {
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityId())) {
                boolean finished = (pendingUpdates == 0);

                if (finished) {
                    stopUpdate();
                }
                return;
            }

            Logger.info(TAG, "onGetWeatherInfoById, cityId=" + weatherInfo.getCityId() + ", name=" + weatherInfo.getCityName());
            Logger.info("[AutoUpdateJobService.onWeatherResult], weatherInfo:" + weatherInfo);

            String cityId;

            // Taken for a default-city request, and also in a normal run that began with no
            // current city; the stored city then uses whatever defaultCityId holds, and a null id
            // is dropped by the check below.
            if (isDefaultCityRequest || pendingCity == null) {
                // Checked again because cities may have been added since the run began; at the
                // limit the forecast is discarded and the request state is reset.
                if (!isUpdateLimitReached()) {

                    CityInfo city = new CityInfo();

                    city.setCityId(defaultCityId);
                    String name = "";
                    String timeZone = "";

                    // Name and time zone come from cityInfo as filled by onCityResult.
                    // Without them the name falls back to the forecast's own city name and the
                    // time zone to an empty string.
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
                            stopUpdate();
                        }
                        return;
                    }

                    // Returns the stored city's id; an empty id leaves the default-city-added flag
                    // unsaved.
                    cityId = cityStore.updateCityWeather(city, weatherInfo);

                    QueryOptions queryOptions = cityStore.findCity(defaultCityId);
                    QueryOptions locatedCityInfo = cityStore.getLocatedCity();
                    QueryOptions currentCity = cityStore.getCurrentCity();
                    // The new city becomes current only when there is neither a located nor a
                    // current city, so an existing selection is kept.
                    if (locatedCityInfo == null && currentCity == null && queryOptions != null) {
                        cityStore.setCurrentCity(queryOptions.getIndex());
                    }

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

                    // cityInfo is created in onCreate, so this runs each time, clearing the copied
                    // details and the id for the next request.
                    if (cityInfo != null) {
                        cityInfo.clear();
                        defaultCityId = null;
                    }

                    // With no located city yet, location is started to suit the entry point: a
                    // scheduled manual location from a job, a direct location update otherwise.
                    if (locatedCityInfo == null) {
                        if (fromJob) {
                            CommonUtils.scheduleManualLocation(this, 0);
                        } else {
                            CommonUtils.startLocationUpdate(this, false);
                        }
                    }
                } else {
                    isDefaultCityRequest = false;

                    if (cityInfo != null) {
                        cityInfo.clear();
                        defaultCityId = null;
                    }
                }
            } else {

                cityStore.updateWeatherInfo(weatherInfo);
            }

            // Runs for every stored successful reply, not only the last.
            AlertNotifier.showAlertNotification(getApplicationContext());

            // Only the last reply saves the update time that handleStart later measures against,
            // and sends the refresh broadcasts.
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
            // A failed reply may queue a retry alarm; the run still ends below once no reply is
            // outstanding.
            scheduleRetryAlarm(getApplicationContext(), statusCode);

        }

        boolean finished = (pendingUpdates == 0);
        if (finished) {
            stopUpdate();
        }
    }

    /**
     * Reply to the city lookup sent for a default city. Only request type 4098 with status 1000
     * and at least one result continues: the first result is copied into cityInfo and the forecast
     * for defaultCityId is queried. Every other case ends the run without changing pendingUpdates.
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
                    stopUpdate();
                }
            } else {
                stopUpdate();
            }
        } else {
            stopUpdate();
        }
    }

    /**
     * The cap is 10 stored cities when a located city exists and 9 otherwise. For example, 9
     * cities hit the limit with no located city but not with one.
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
        // The retry count persists in preferences across runs. For codes -2006 and -1000, a count
        // of 0 or 1 is raised by one and an alarm is set, while a count of 2 resets to 0 with no
        // alarm, so at most two retries follow in a row. Other codes set no alarm and save the
        // count unchanged; nothing happens when auto update is off.
        Logger.info(TAG, "updateAutoUpdate");
        boolean enabled;
        boolean schedule = true;
        long nextTime = 0;
        // 10 * 60 * 1000 = 600000 ms, ten minutes.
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
            intent.setClass(context, AutoUpdateJobService.class);
            // Same class, request code 0 and no flags give an equal PendingIntent each time, so
            // setting it again replaces the earlier alarm.
            alarmIntent = PendingIntent.getService(context, 0, intent, 0);
            // RTC does not wake the device; when it fires, the service goes through
            // onStartCommand, so the freshness and screen checks apply again.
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

    /**
     * Lookups for cities lacking a time zone report to a JobUpdateCallback rather than to this
     * class, so they never touch pendingUpdates.
     */
    private void requestAllCities() {
        List<String> cityIds = cityStore.getCityIdsWithoutTimeZone();
        if (cityIds == null || cityIds.size() <= 0) {
            return;
        }

        for (int i = 0; i < cityIds.size(); i++) {
            weatherManager.queryCityByWoeid2(cityIds.get(i), new JobUpdateCallback(this));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug(TAG, "onCreate");

        cityInfo = new CityInfo();

        cityStore = WeatherDataManager.getInstance();
        weatherManager = WeatherClient.getInstance();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * Plain service starts, including retry alarms, arrive here. fromJob is cleared first because
     * handleStart and stopUpdate depend on it. A refused run returns START_NOT_STICKY so the
     * system does not restart the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");

        fromJob = false;

        boolean continued = handleStart(intent);
        return continued ? super.onStartCommand(intent, flags, startId) : START_NOT_STICKY;
    }

    /**
     * jobFinished is told no reschedule is needed.
     */
    private void stopUpdate() {
        if (fromJob) {
            jobFinished(jobParams, false);
        } else {
            stopSelf();
        }
    }

    /**
     * Returns true only when queries were sent and replies are awaited; every false return has
     * already called stopUpdate.
     */
    private boolean handleStart(Intent intent) {
        Logger.debug(TAG, "onStart");

        Context context = getApplicationContext();

        boolean screenOn = isScreenOn();
        // Math.abs turns a clock set backwards into a positive gap, which can then be large enough
        // to allow an update.
        long durTime = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
        Logger.info(TAG, "AutoUpdateJobService : mUpdateCount = " + pendingUpdates
                + ", durTime:" + durTime);

        // skip while updates are pending or the last update is less than 3 h 59 min old
        if (pendingUpdates > 0 || durTime < 14340000L) {
            stopUpdate();
            return false;
        }

        Logger.info(TAG, "AutoUpdateJobService : isScreenOn = " + screenOn);
        Logger.info("[AutoUpdateJobService.onStartCommand], isScreenOn = " + screenOn);
        // With the screen off no query is sent; a need-update flag is saved instead.
        if (!screenOn) {
            CommonUtils.setNeedUpdate(context, true);
            stopUpdate();
            return false;
        }

        boolean networkOpened = CommonUtils.isNetworkAvailable(context);
        boolean isWifiEnabled = CommonUtils.isWifiConnected(context);
        boolean isWifiOnly = TemperatureFormatter.isWifiUpdateEnabled(PreferenceManager.getDefaultSharedPreferences(context));

        Logger.info(TAG, "isNetworkOpened = " + networkOpened +
                "; isWifiEnabled = " + isWifiEnabled +
                "; isWifiOnly = " + isWifiOnly);

        String defaultCityId = null;

        // The id comes from the job extras only for job 1003, or from a DEFAULT_CITY start intent
        // otherwise.
        if (fromJob) {
            if (jobParams != null) {
                int jobId = jobParams.getJobId();
                PersistableBundle extra = jobParams.getExtras();

                Logger.debug(TAG, "jobId : " + jobId);

                if (jobId == 1003 && extra != null) {
                    defaultCityId = extra.getString("default_id");
                }
            }

        } else {
            if (intent != null) {
                Logger.info(TAG, "intent : " + intent + "; Action: " + intent.getAction());

                if ("com.bravimex.weathergo.DEFAULT_CITY".equals(intent.getAction())) {
                    defaultCityId = intent.getStringExtra("default_id");
                }
            }
        }

        // The default-city path skips the auto-update and network checks; at the city limit the
        // request falls through to a normal refresh.
        if (!TextUtils.isEmpty(defaultCityId)
                && !isUpdateLimitReached()) {

            // process request of adding default city
            pendingCity = null;
            this.defaultCityId = defaultCityId;
            isDefaultCityRequest = true;
            // One outstanding reply: the forecast that onCityResult requests once the lookup
            // succeeds.
            pendingUpdates = 1;
            weatherManager.queryCityByWoeid2(defaultCityId, this);

        } else {
            boolean autoUpdateEnabled = TemperatureFormatter.isAutoUpdateEnabled(context);

            if (!autoUpdateEnabled) {
                stopUpdate();
                return false;
            }

            if (!networkOpened
                    || (isWifiOnly && !isWifiEnabled)) {
                stopUpdate();
                return false;
            }

            final String time = formateTime(System.currentTimeMillis());
            Logger.debug(TAG, "===>AUTO UPDATE WEATHER, <<<<< time:" + time + " >>>>>");

            requestAllCities();
            pendingCity = cityStore.getCurrentCity();
            locatedCity = cityStore.getLocatedCity();
            List<QueryOptions> citylist = cityStore.getCityList();
            if (citylist != null) {
                // The count starts at the list size, null entries included, and the loop lowers it
                // for each skipped duplicate.
                pendingUpdates = citylist.size();
            }

            Logger.info("[AutoUpdateJobService.onStartCommand], begin updateWeather mUpdateCount= "
                    + pendingUpdates);

            // A null list leaves the count at 0, so both a null and an empty list end the run
            // here.
            if (pendingUpdates <= 0) {
                stopUpdate();
                return false;
            }

            for (QueryOptions city : citylist) {
                if (city != null) {

                    Logger.debug(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL<===");
                    Logger.debug(TAG, "cityId=" + city.getCityId() + ", name=" + city.getName());

                    // An entry sharing the located city's id under a different index is skipped
                    // and taken off the count, so that id is not queried twice.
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

            // Only the normal path clears the need-update flag saved by a screen-off start.
            CommonUtils.setNeedUpdate(context, false);
        }

        return true;
    }

    /**
     * Returning true keeps the job active until stopUpdate calls jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.debug(TAG, "onStartJob");

        fromJob = true;
        jobParams = params;

        return handleStart(null);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
