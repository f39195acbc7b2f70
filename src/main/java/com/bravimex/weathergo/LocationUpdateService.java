/*
 * Runs one location refresh as a started service with no binding, in the same three steps as the
 * job variant. A location fix from the client reaches onLocatedResult, which sends a city query
 * whose type depends on the foreground extra. onCityResult stores the city and the raw fix, and
 * onWeatherResult updates the shared weather data and chooses the current page. Results leave
 * through handler messages and a location-updated broadcast. Each failure path and the end of
 * weather handling call stopSelf, and onDestroy detaches the client and cancels any pending query.
 */
package com.bravimex.weathergo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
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
public class LocationUpdateService extends Service implements LocationCallback, WeatherCallback, LocationCallback2 {

    static final String TAG = LocationUpdateService.class.getName();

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
    Handler handler = new LocationServiceHandler(this);
    // 定位后经纬度信息
    BDLocation bdLocation;
    int retryCount = 0;
    // 手工定位标志
    boolean manualLocate = false;
    // 启动Intent中是否带有前台定位标志
    boolean foregroundRun = false;

    /**
     * Application context set in onCreate; the CommonUtils, PermissionUtils and SavedCity.load
     * calls read it, so onCreate must run before any start is handled.
     */
    Context context;

    // 电源管理
    private PowerManager powerManager;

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
        if (null != locationClient) {
            // startLocation removes this listener before adding it again, so a client found here
            // is not registered twice.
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
        // Stays not sticky unless a new location request actually starts.
        int result = START_NOT_STICKY;

        // The manual flag is only overwritten when the extra is present, so a start without it
        // keeps the earlier value.
        if (intent != null && intent.hasExtra("extra_located_manual")) {
            manualLocate = intent.getBooleanExtra("extra_located_manual", false);
        }
        // Only the presence of the extra counts, not its value, and each start resets the flag, so
        // a later start without it switches to the type-2 city query.
        if (intent != null && intent.hasExtra("extra_located_foreground")){
            foregroundRun = true;
        } else {
            foregroundRun = false;
        }

        Logger.info(TAG, "AppID:com.bravimex.weathergo, ApeAppVersion:901003");
        long time = System.currentTimeMillis();
        // durTime is only logged; the cache decision is made again in startLocation.
        long durTime = time - CommonUtils.getLocationTime(context);
        Logger.debug(TAG, "[onStartCommand]durTime:%d, manual:%s", durTime, manualLocate);
        // 如果当前屏幕不亮，则设置NeedLocation标志，停止自身
        boolean isScreenOn = powerManager.isScreenOn();
        Logger.debug(TAG, "[onStartCommand]isScreenOn:%s", isScreenOn);
        Logger.record("[LocationUpdateService.onStartCommand], isScreenOn:" + isScreenOn);
        if (!isScreenOn) {
            CommonUtils.setNeedLocation(context,true);
            stopSelf();
        } else {
            // 屏幕是点亮状态，重置NeedLocation标志位
            CommonUtils.setNeedLocation(context,false);
            // 如果已经获得定位权限，且支持定位或是手动触发定位，则开始定位；否则直接结束
            if (PermissionUtils.hasMissingPermissionsForGroup(context, 1) ||
                    (!TemperatureFormatter.isAutoLocateEnabled(context) && !manualLocate) || !startLocation()) {
                stopSelf();
            } else {
                // Reached only when the client was started; the run then waits for the callbacks,
                // which call stopSelf.
                result = super.onStartCommand(intent, flags, startId);
            }
        }

        return result;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through startService.
        return null;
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
        // Only code 1000 and -1003 are handled; any other code returns without stopping the
        // service.
        if (code == 1000) {
            // A fix counts as missing when either coordinate is null, empty, or equals "4.9E-324",
            // the string form of Double.MIN_VALUE.
            if (cityInfo == null || TextUtils.isEmpty(cityInfo.getLatitude()) ||
                    TextUtils.isEmpty(cityInfo.getLongitude()) ||
                    cityInfo.getLatitude().equals(String.valueOf(Double.MIN_VALUE)) ||
                    cityInfo.getLongitude().equals(String.valueOf(Double.MIN_VALUE))) {
                Logger.info(TAG, "[onLocatedResult]system located failed");
                handler.sendEmptyMessage(4098);
                stopSelf();
            } else {
                StringBuilder info = new StringBuilder("[onLocatedResult]system located Success and get city by GEO");
                info.append(", lat:").append(cityInfo.getLatitude());
                info.append(", long:").append(cityInfo.getLongitude());
                Logger.debug(TAG, info.toString());
                Logger.record(info.toString());
                // A foreground start sends channel type 1 and any other start channel type 2.
                if (foregroundRun) {
                    // The returned task is kept so stopLocation can cancel it, and this service
                    // receives the city result.
                    locationTask = cityLocator.queryCityByLocation(cityInfo.getLatitude(),
                            cityInfo.getLongitude(), this);
                } else {
                    locationTask = cityLocator.queryCityByLocation2(cityInfo.getLatitude(),
                            cityInfo.getLongitude(), this);
                }
            }
        } else if (code == -1003) {
            Logger.info(TAG, "[onLocatedResult]system located failed");
            handler.sendEmptyMessage(4098);
            stopSelf();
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
            // fix cleared, service stopped.
            if (cityInfoes == null || cityInfoes.size() == 0) {
                Logger.debug(TAG, "[onCityResult]get city by GEO Failed");
                handler.sendEmptyMessage(4098);
                SavedCity.clear(this);
                stopSelf();
            } else {
                Logger.debug(TAG, "[onCityResult]get city by GEO Success");
                // Only the first city is used. Saving the current time restarts the two-minute
                // cache checked in startLocation.
                final CityInfo cityInfo = cityInfoes.get(0);
                cityInfo.setValid(true);
                CommonUtils.correctCityInfo(cityInfo);
                // 记录本次定位成功的时间和结果
                CommonUtils.saveLocationTime(context,System.currentTimeMillis());
                CommonUtils.saveCityInfo(context, cityInfo);
                // onWeatherResult passes this field to updateCityWeather, so it must be set before
                // the weather result arrives.
                currentCity = cityInfo;
                // 发送城市定位成功的消息
                Message msg = new Message();
                msg.obj = cityInfo;
                msg.what = 4097;
                handler.sendMessage(msg);

                // A stored fix is what isSameCity compares against later; without one, any older
                // saved fix is cleared.
                if (bdLocation != null) {
                    // 保存经纬度信息
                    SavedCity savedCity = new SavedCity(bdLocation);
                    savedCity.save(context);
                    Logger.record("[LocationUpdateService.onCityResult], location city from service:" + cityInfo);
                } else {
                    SavedCity.clear(this);
                }
            }
        } else {
            Logger.debug(TAG, "[onCityResult]get city by GEO Failed");
            handler.sendEmptyMessage(4098);
            SavedCity.clear(this);
            stopSelf();
        }

        // Cleared on every outcome so a fix is saved with at most one city result.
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
        if (code == 1000) {
            // Code 1000 with missing weather, city id or city name changes no data, but the
            // default-city step and stopSelf still run.
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityId()) ||
                    TextUtils.isEmpty(weatherInfo.getCityName())) {
                // 天气信息无效时不处理
            } else {
                Logger.record("[LocationUpdateService.onWeatherResult], weatherInfo:" + weatherInfo);
                // This is decided before updateCityWeather changes anything. The current page
                // follows the located city when either one is missing or both share a page.
                boolean changeCurrentToLocated = false;
                QueryOptions locatedCity = weatherManager.getLocatedCity();
                // This local hides the CityInfo field, which is why the update call below uses
                // this.currentCity.
                QueryOptions currentCity = weatherManager.getCurrentCity();
                if (currentCity == null || locatedCity == null) {
                    changeCurrentToLocated = true;
                }
                // Example: current id 3 and located id 3 give true; current 3 and located 5 give
                // false, so the chosen page stays.
                if (currentCity != null && locatedCity != null &&
                        currentCity.getId() == locatedCity.getId()) {
                    changeCurrentToLocated = true;
                }

                // An empty returned id skips the page switch, the broadcast, message 4099 and the
                // alert notification.
                String cityId = weatherManager.updateCityWeather(this.currentCity, weatherInfo);
                Logger.debug(TAG, "[onWeatherResult]processCityWeather, cityId:%s", cityId);
                if (!TextUtils.isEmpty(cityId)) {
                    // Read again after the update so the switch and comparison use the updated
                    // located entry.
                    locatedCity = weatherManager.getLocatedCity();
                    Logger.info(TAG, "located city:%s",
                            locatedCity == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]",
                                    locatedCity.getCityId(), locatedCity.getCityName()));
                    if (changeCurrentToLocated && locatedCity != null) {
                        weatherManager.setCurrentCity(locatedCity.getId());
                    }
                    currentCity = weatherManager.getCurrentCity();
                    // The broadcast is sent only when both getters return the same object, with no
                    // city attached.
                    if (currentCity != null && locatedCity != null && locatedCity == currentCity){
                        sendNotification(1000, null);
                    }

                    Logger.debug(TAG, "[onWeatherResult]update weather success, locatedCity:%s, currentCity:%s", locatedCity, currentCity);

                    handler.sendEmptyMessage(4099);
                    AlertNotifier.showAlertNotification(getApplicationContext());
                }
            }
        } else {
            Logger.debug(TAG, "[onWeatherResult]update weather failed");
            // A weather failure sends 4100 rather than 4098, and clears the saved fix.
            handler.sendEmptyMessage(4100);
            SavedCity.clear(this);
        }

        if (!CommonUtils.isDefaultCityAdded(this)) {
            // True is passed here whatever the start mode, while the job variant passes false for
            // a direct start.
            weatherManager.ensureDefaultCity(true);
        }

        // Every weather result, valid or not, stops the service here.
        stopSelf();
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
        long interval = time - CommonUtils.getLocationTime(context);
        // Example: a location saved 90 s ago gives 90000, which is not above 120000, so the cached
        // city is broadcast, false is returned and onStartCommand stops the service. Math.abs
        // makes a saved time in the future count as stale too.
        if(Math. abs(interval) > 2 * 60 * 1000){
            Logger.info(TAG, "[startLocation]the last located time cache timeout, relocated");
            if (null != locationClient) {
                // 解除之前正在进行的定位操作
                locationClient.removeListener(locationListener);
                locationClient.stop();
            } else {
                // A client not available in onCreate is fetched again here; if it is still null
                // the start fails.
                locationClient = WeatherApplication.getInstance().getLocationService();
            }
            if (null != locationClient) {
                Logger.info(TAG, "[startLocation]start baidu located service");
                // Cleared so a fix from an earlier request cannot be saved with this request's
                // city.
                bdLocation = null;
                // 注册定位监听者
                locationClient.addListener(locationListener);
                locationClient.start();
                success = true;
            }
        } else {
            Logger.info(TAG, "[startLocation]use the cache located city");
            CityInfo cityInfo = CommonUtils.loadCityInfo(context);
            // The cached path reports only through the broadcast, with no city query or weather
            // update.
            sendNotification(1000, cityInfo);
        }
        return success;
    }

    /**
     * 停止定位<br>
     */
    private void stopLocation() {
        Logger.info(TAG, "[stopLocation]stop located~~~");
        // Each step checks for null, so this also works when nothing was started.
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
        // The broadcast carries the code, the manual flag and the city; no background extra is
        // added.
        Logger.debug(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        intent.putExtra("extra_located_code", code);
        intent.putExtra("extra_located_manual", manualLocate);
        intent.putExtra("extra_located_object", cityInfo);
        sendBroadcast(intent);
    }

    /**
     * True only when a saved fix exists, it matches newInfo, and the cached city has a non-empty
     * id.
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
    private BDLocationListener locationListener = new LocationReceiveListener(this);

}
