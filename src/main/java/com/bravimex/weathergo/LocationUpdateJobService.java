/*
 * Runs one location refresh, either as a scheduled job through onStartJob or as a started service
 * through onStartCommand; both entry points set backgroundRun and then share shouldLocate. A
 * refresh goes from the location client to onLocatedResult, which sends the coordinates to a city
 * query. onCityResult then stores the city and the raw fix, and onWeatherResult updates the shared
 * weather data and chooses the current page. Results leave through handler messages and a
 * location-updated broadcast. Each failure path and the end of onWeatherResult call finishOrStop,
 * and onDestroy detaches the client and cancels any pending query.
 */
package com.bravimex.weathergo;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.location.saved.SavedCity;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.LocationErrors;
import com.bravimex.weathergo.core.service.LocationFetcher;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.services.LocationHelper;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.PermissionUtils;
import com.bravimex.weathergo.tips.AlertNotifier;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务类<br>
 * 定位流程：<br>
 * 1. 通过定位SDK定位，返回经纬度信息<br>
 * 2. 将得到的经纬度信息作为参数请求城市信息和天气信息<br>
 * 3. 保存定位结果并广播通知<br>
 */
public class LocationUpdateJobService extends JobService implements LocationCallback, WeatherCallback, LocationCallback2 {

    static final String TAG = LocationUpdateJobService.class.getName();

    // 定位客户端对象
    LocationHelper locationClient;
    LocationFetcher searchTask;
    // 城市定位异步操作对象
    AsyncResult locationTask = null;
    // 当前城市信息
    private CityInfo currentCity;
    // 天气访问客户端对象
    WeatherClient cityLocator;
    // 主线程Handler
    Handler handler = new LocationJobHandler(this);
    // 定位后经纬度信息
    BDLocation bdLocation;
    int retryCount = 0;
    // 手工定位标志
    boolean manualLocate = false;
    /**
     * True while running as a job. onStartJob sets it and onStartCommand clears it, so whichever
     * entry point ran last decides how finishOrStop ends the run, which city query is sent,
     * whether the broadcast flags a background run, and what ensureDefaultCity receives.
     */
    boolean backgroundRun;

    /**
     * Application context set in onCreate; the CommonUtils, PermissionUtils and SavedCity.load
     * calls read it, so it must be set before shouldLocate runs.
     */
    Context context;

    // 电源管理
    private PowerManager powerManager;

    /**
     * Kept from onStartJob so finishOrStop can pass the same parameters back to jobFinished; it is
     * not set by a direct start, where finishOrStop uses stopSelf instead.
     */
    private JobParameters jobParams;

    /**
     * Shared weather store, read and updated only in onWeatherResult.
     */
    private WeatherDataManager weatherManager;

    /**
     * 初始化定位
     */

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "[onCreate]create located service");
        context = getApplicationContext();
        cityLocator = WeatherClient.getInstance();
        // 注册定位监听者
        locationClient = WeatherApplication.getInstance().getLocationService();
        // When a client exists here, the listener is attached now; startLocation removes it before
        // adding it again, so it is not registered twice.
        if (null != locationClient) {
            locationClient.addListener(locationListener);
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        weatherManager = WeatherDataManager.getInstance();
    }

    /**
     * 在每次调用startService(Intent)时都会执行此函数
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        // A direct start always runs in service mode, even if this instance was earlier started as
        // a job.
        backgroundRun = false;
        // The manual flag is only overwritten when the extra is present, so a start without it
        // keeps the value from an earlier start.
        if (intent != null && intent.hasExtra("extra_located_manual")) {
            manualLocate = intent.getBooleanExtra("extra_located_manual", false);
        }
        // When shouldLocate returns false it has already stopped the service, so the start is not
        // sticky; otherwise the base Service result is returned.
        if (!shouldLocate())
            return START_NOT_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Ends the run the way its entry point needs: jobFinished with no reschedule for a job,
     * stopSelf for a started service. With backgroundRun false it never touches jobParams.
     */
    final void finishOrStop() {
        if (backgroundRun) {
            jobFinished(jobParams, false);
        } else {
            stopSelf();
        }
    }

    /**
     * Returns true only when a new location request is now in progress, and ends the run itself
     * whenever it returns false. With the screen off it only records that a location is still
     * needed; with the screen on it clears that record and starts locating only if permission
     * group 1 has nothing missing, auto-locate is on or the request is manual, and startLocation
     * really started the client.
     */
    private boolean shouldLocate() {
        boolean needsRun = false;
        Logger.info(TAG, "AppID:com.bravimex.weathergo, ApeAppVersion:901003");
        long time = System.currentTimeMillis();
        // durTime is only logged; the cache decision is made separately in startLocation.
        long durTime = time - CommonUtils.getLocationTime(context);
        Logger.debug(TAG, "[onStartCommand]durTime:%d, manual:%s", durTime, manualLocate);
        // 如果当前屏幕不亮，则设置NeedLocation标志，停止自身
        boolean isScreenOn = powerManager.isScreenOn();
        Logger.debug(TAG, "[onStartCommand]isScreenOn:%s", isScreenOn);
        Logger.record("[LocationUpdateJobService.onStart], isScreenOn:" + isScreenOn);
        if (!isScreenOn) {
            CommonUtils.setNeedLocation(context, true);
            finishOrStop();
        } else {
            // 屏幕是点亮状态，重置NeedLocation标志位
            CommonUtils.setNeedLocation(context, false);
            // 如果已经获得定位权限，且支持定位或是手动触发定位，则开始定位；否则直接结束
            if (PermissionUtils.hasMissingPermissionsForGroup(context, 1) ||
                    (!TemperatureFormatter.isAutoLocateEnabled(context) &&
                    !manualLocate) || !startLocation()) {
                finishOrStop();
            } else {
                // True keeps the run alive until a callback reaches finishOrStop.
                needsRun = true;
            }
        }

        return needsRun;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info(TAG, "onStartJob");
        // Set before shouldLocate so any finishOrStop it triggers calls jobFinished rather than
        // stopSelf.
        backgroundRun = true;
        jobParams = params;
        if (params != null) {
            PersistableBundle extras = params.getExtras();
            int id = params.getJobId();
            // Only job id 1004 reads the manual flag, stored as an int where 1 means manual. Any
            // other value leaves manualLocate unchanged, unlike onStartCommand, which can set it
            // to false.
            if (extras != null &&
                    id == 1004) {
                int status = extras.getInt("extra_located_manual", 0);
                if (status == 1) {
                    manualLocate = true;
                }
            }
        }
        // True tells the scheduler the work continues asynchronously; false means shouldLocate
        // already ended the run.
        return shouldLocate();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // 不重新调度任务
        return false;
    }

    /**
     * 关闭定位客户端
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener, stops the client and cancels any pending city query.
        stopLocation();
    }

    /**
     * 定位回调函数
     *
     * @param code    错误码
     * @param message 错误消息
     */

    @Override
    public void onLocatedResult(int locatedType, int code, String message, CityInfo cityInfo) {
        Logger.info(TAG, "[onLocatedResult]system located service listener, " +
                "result code:%d[%s], message:%s", code, LocationErrors.errorName(code), message);
        // Only code 1000 and -1003 are handled; any other code returns without ending the run or
        // sending a message.
        if (code == 1000) {
            // A fix counts as missing when either coordinate is null, empty, or equals the string
            // form of Double.MIN_VALUE, "4.9E-324"; such a result sends the same 4098 message and
            // ends the run as a -1003 code does.
            if (cityInfo == null || TextUtils.isEmpty(cityInfo.getLatitude()) ||
                    TextUtils.isEmpty(cityInfo.getLongitude()) ||
                    cityInfo.getLatitude().equals(String.valueOf(Double.MIN_VALUE)) ||
                    cityInfo.getLongitude().equals(String.valueOf(Double.MIN_VALUE))) {
                Logger.info(TAG, "[onLocatedResult]system located failed");
                handler.sendEmptyMessage(4098);
                finishOrStop();
            } else {
                StringBuilder info = new StringBuilder("[onLocatedResult]system located Success and get city by GEO");
                info.append(", lat:").append(cityInfo.getLatitude());
                info.append(", long:").append(cityInfo.getLongitude());
                Logger.debug(TAG, info.toString());
                Logger.record(info.toString());
                // A job run sends channel type 2 and a service start channel type 1.
                // LocationUpdateService picks by its foreground flag instead.
                if (backgroundRun) {
                    // The returned task is kept so stopLocation can cancel it, and this service is
                    // passed as the callback for the city result.
                    locationTask = cityLocator.queryCityByLocation2(cityInfo.getLatitude(),
                            cityInfo.getLongitude(), this);
                } else {
                    locationTask = cityLocator.queryCityByLocation(cityInfo.getLatitude(),
                            cityInfo.getLongitude(), this);
                }
            }
        } else if (code == -1003) {
            Logger.info(TAG, "[onLocatedResult]system located failed");
            handler.sendEmptyMessage(4098);
            finishOrStop();
        }
    }

    /**
     * 获取城市信息的回调函数<br>
     *
     * @param code       错误码
     * @param message    错误消息
     * @param cityInfoes 存放城市信息的列表
     */

    @Override
    public void onCityResult(int locatedType, int code, String message, List<CityInfo> cityInfoes) {
        Logger.debug(TAG, "[onCityResult]result code:%d[%s], message:%s", code, LocationErrors.errorName(code), message);
        if (code == 1000) {
            // A 1000 code with a null or empty list is handled as a failure: message 4098, saved
            // fix cleared, run ended.
            if (cityInfoes == null || cityInfoes.size() == 0) {
                Logger.debug(TAG, "[onCityResult]get city by GEO Failed");
                handler.sendEmptyMessage(4098);
                SavedCity.clear(this);
                finishOrStop();
            } else {
                // The success path does not end the run; it stays alive until onWeatherResult
                // calls finishOrStop.
                Logger.debug(TAG, "[onCityResult]get city by GEO Success");
                // Only the first city is used. It is marked valid and corrected before being saved
                // with the current time, which restarts the two-minute cache checked by
                // startLocation.
                final CityInfo cityInfo = cityInfoes.get(0);
                cityInfo.setValid(true);
                CommonUtils.correctCityInfo(cityInfo);
                // 记录本次定位成功的时间和结果
                CommonUtils.saveLocationTime(context,System.currentTimeMillis());
                CommonUtils.saveCityInfo(context, cityInfo);
                // updateCityWeather in onWeatherResult reads this field.
                currentCity = cityInfo;
                // 发送城市定位成功的消息
                Message msg = new Message();
                msg.obj = cityInfo;
                msg.what = 4097;
                handler.sendMessage(msg);

                // A stored fix is what isSameCity later compares against. Without a fix, any older
                // saved fix is cleared so it cannot be paired with this new city.
                if (bdLocation != null) {
                    // 保存经纬度信息
                    SavedCity savedCity = new SavedCity(bdLocation);
                    savedCity.save(context);
                    Logger.record("[LocationUpdateJobService.onCityResult], location city from service:" + cityInfo);
                } else {
                    SavedCity.clear(this);
                }
            }
        } else {
            Logger.debug(TAG, "[onCityResult]get city by GEO Failed");
            handler.sendEmptyMessage(4098);
            SavedCity.clear(this);
            finishOrStop();
        }

        // Cleared on every outcome so a fix is saved with at most one city result; startLocation
        // also clears it before each new request.
        bdLocation = null;
    }

    /**
     * 天气信息的回调函数<br>
     *
     * @param code        错误码
     * @param message     错误消息
     * @param weatherInfo 天气信息结果
     */

    @Override
    public void onWeatherResult(int locatedType, int code, String message, WeatherInfo weatherInfo) {
        Logger.debug(TAG, "[onWeatherResult]result code:%d[%s], message:%s", code, LocationErrors.errorName(code), message);
        // Code 1000 with missing weather, city id or city name changes no data, but the
        // default-city step and finishOrStop below still run.
        if (code == 1000) {
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityId()) ||
                    TextUtils.isEmpty(weatherInfo.getCityName())) {
                // 天气信息无效时不处理
            } else {
                Logger.record("[LocationUpdateJobService.onWeatherResult], weatherInfo:" + weatherInfo);
                // This is decided before updateCityWeather, which may change the located city.
                // The current page follows the located city when either one is missing or both are
                // on the same page.
                boolean changeCurrentToLocated = false;
                QueryOptions locatedCity = weatherManager.getLocatedCity();
                // This local currentCity hides the CityInfo field, which is why the update call
                // below uses this.currentCity.
                QueryOptions currentCity = weatherManager.getCurrentCity();
                if (currentCity == null || locatedCity == null) {
                    changeCurrentToLocated = true;
                }
                // Example: current page id 3 and located id 3 give true, so the page follows the
                // new location; current 3 and located 5 give false, so the chosen page stays.
                if (currentCity != null && locatedCity != null &&
                        currentCity.getId() == locatedCity.getId()) {
                    changeCurrentToLocated = true;
                }

                // An empty returned id skips the page switch, the broadcast, message 4099 and the
                // alert notification.
                String cityId = weatherManager.updateCityWeather(this.currentCity, weatherInfo);
                Logger.debug(TAG, "[onWeatherResult]processCityWeather, cityId:%s", cityId);
                if (!TextUtils.isEmpty(cityId)) {
                    // Read again after the update so the page switch and the comparison use the
                    // updated located entry.
                    locatedCity = weatherManager.getLocatedCity();
                    Logger.info(TAG, "located city:%s",
                            locatedCity == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]",
                                    locatedCity.getCityId(), locatedCity.getCityName()));
                    if (changeCurrentToLocated && locatedCity != null) {
                        weatherManager.setCurrentCity(locatedCity.getId());
                    }
                    currentCity = weatherManager.getCurrentCity();
                    // The broadcast is sent only when both getters return the same object, with
                    // code 1000 and no city attached.
                    if (currentCity != null && locatedCity != null && locatedCity == currentCity){
                        sendNotification(1000, null);
                    }

                    Logger.debug(TAG, "[onWeatherResult]update weather success, locatedCity:%s, currentCity:%s", locatedCity, currentCity);

                    handler.sendEmptyMessage(4099);
                    AlertNotifier.showAlertNotification(getApplicationContext());
                }
            }
        } else {
            // A weather failure sends 4100 rather than the 4098 used for location and city
            // failures, and clears the saved fix.
            Logger.debug(TAG, "[onWeatherResult]update weather failed");
            handler.sendEmptyMessage(4100);
            SavedCity.clear(this);
        }

        // This runs for every weather result while the default city is not yet added; the argument
        // follows backgroundRun.
        if (!CommonUtils.isDefaultCityAdded(this)) {
            if (backgroundRun) {
                weatherManager.ensureDefaultCity(true);
            } else {
                weatherManager.ensureDefaultCity(false);
            }
        }

        // Every weather result, valid or not, ends the run here.
        finishOrStop();
    }

    /**
     * 开始定位<br>
     *
     * @return true 开始定位成功<br>
     * false 使用缓存的定位结果或无法获取定位客户端
     */
    private boolean startLocation() {
        Logger.info(TAG, "[startLocation]start located~~~");
        boolean success = false;
        long time = System.currentTimeMillis();
        // Example: a location saved 90 s ago gives 90000, which is not above 120000, so the cached
        // city is broadcast and false is returned, and shouldLocate then ends the run. Because of
        // Math.abs, a saved time 5 minutes in the future gives 300000 and also counts as stale.
        long interval = time - CommonUtils.getLocationTime(context);
        if(Math. abs(interval) > 2 * 60 * 1000){
            Logger.info(TAG, "[startLocation]the last located time cache timeout, relocated");
            if (null != locationClient) {
                // 解除之前正在进行的定位操作
                locationClient.removeListener(locationListener);
                locationClient.stop();
            } else {
                // A client that was not available in onCreate is fetched again here; if it is
                // still null, success stays false and the run ends.
                locationClient = WeatherApplication.getInstance().getLocationService();
            }
            if (null != locationClient) {
                Logger.info(TAG, "[startLocation]start baidu located service");
                // Cleared before the new request so a fix from an earlier request cannot be saved
                // with this request's city.
                bdLocation = null;
                // 注册定位监听者
                locationClient.addListener(locationListener);
                locationClient.start();
                success = true;
            }
        } else {
            Logger.info(TAG, "[startLocation]use the cache located city");
            CityInfo cityInfo = CommonUtils.loadCityInfo(context);
            // The cached path reports only through the broadcast: no handler message, city query
            // or weather update follows.
            sendNotification(1000, cityInfo);
        }
        return success;
    }

    /**
     * 停止定位<br>
     */
    private void stopLocation() {
        Logger.info(TAG, "[stopLocation]stop located~~~");
        // Each step checks for null, so this also works when startLocation never ran or a query
        // was never sent.
        if (null != locationClient) {
            // 解除定位
            locationClient.removeListener(locationListener);
            locationClient.stop();
        }
        if (null != searchTask) {
            searchTask.stopUpdates();
        }
        if (null != locationTask) {
            // 中断异步操作
            locationTask.cancel();
            // Nulled so a later call does not cancel the same task again.
            locationTask = null;
        }
    }

    /**
     * 发送广播，触发到相应窗体页面
     *
     * @param code 定位结果码
     * @param cityInfo 定位到的城市
     */

    final void sendNotification(int code, CityInfo cityInfo) {
        // Receivers get the result code, the manual and background flags, and the city, which is
        // null when called from onWeatherResult.
        Logger.debug(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        intent.putExtra("extra_located_code", code);
        intent.putExtra("extra_located_manual", manualLocate);
        intent.putExtra("extra_located_background", backgroundRun);
        intent.putExtra("extra_located_object", cityInfo);
        sendBroadcast(intent);
    }

    /**
     * True only when a saved fix exists, it matches newInfo, and the cached city has a non-empty
     * id; any saved fix found is also logged.
     */
    final boolean isSameCity(BDLocation newInfo) {
        boolean match = false;
        SavedCity oldCityInfo = SavedCity.load(context);
        if (null != oldCityInfo){
            StringBuilder info = new StringBuilder("oldCityInfo:");
            info.append(oldCityInfo);
            Logger.record(info.toString());
            Logger.debug(TAG, info.toString());
        }
        if (null != oldCityInfo && oldCityInfo.matches(newInfo) &&
                !TextUtils.isEmpty(CommonUtils.loadCityInfo(context).getCityId())) {
            match = true;
        }
        return match;
    }

    // 百度定位监听者
    private BDLocationListener locationListener = new BaiduLocationListener(this);

}
