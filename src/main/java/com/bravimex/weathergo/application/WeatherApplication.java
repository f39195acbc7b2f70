/*
 * Starts each app process and sets up its long-lived services. onCreate chooses the work by
 * process name. The main process runs initMainProcess, which in a fixed order starts the helpers,
 * the background and data managers, location, receivers, alarms, the core client, wallpaper themes
 * and network settings, then configures an SDK from a bundled asset. The ':weatherdetail' process
 * only gives WebView its own data directory. Every process installs the leak watcher. Other code
 * reaches the static instance, the data service and the location helper, and a content observer on
 * the weather provider feeds the widget refresh handler.
 */
package com.bravimex.weathergo.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.service.NetworkConfig;
import com.bravimex.weathergo.core.service.model.SessionConfig;
import com.bravimex.weathergo.core.service.net.WeatherRequests;
import com.bravimex.weathergo.core.service.net.okhttp.OkHttpRequest;
import com.bravimex.weathergo.core.service.net.ApiRequest.HttpMethod;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;
import com.bravimex.weathergo.stats.AppHelper;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.provider.WeatherProvider;
import com.bravimex.weathergo.receiver.WeatherReceiver;
import com.bravimex.weathergo.receiver.WeatherScreenReceiver;
import com.bravimex.weathergo.services.LocationHelper;
import com.bravimex.weathergo.speed.SpeedJobScheduler;
import com.bravimex.weathergo.tips.AlarmScheduler;
import com.bravimex.weathergo.tips.TipPrefs;
import com.bravimex.weathergo.ui.BackgroundManager;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.PermissionState;
import com.bravimex.weathergo.settings.ProcessUtils;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.duapps.ad.base.DuAdNetwork;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

public class WeatherApplication extends Application {
    /**
     * Created lazily by initLocationService, which only the main process calls, so in other
     * processes this stays null.
     */
    public LocationHelper locationService;

    /**
     * Assigned at the very end of onCreate, so getRefWatcher returns null to any code that runs
     * earlier in onCreate.
     */
    private RefWatcher refWatcher;
    /**
     * Assigned in onCreate of every process; getInstance returns null until then.
     */
    private static WeatherApplication instance;
    private DataService dataService;
    private WeatherScreenReceiver screenReceiver;
    private AlarmScheduler weatherTips;

    private WeatherClient core;

    public static WeatherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        initEarly();
        super.onCreate();
        instance = this;
        // Created before the process check so getDataService returns it in every process, while
        // only the main process passes it on to the core client.
        dataService = new DataService();

        // A null name, or any process other than the two named ones, skips both branches and only
        // gets the leak watcher below.
        String processName = ProcessUtils.getProcessName(this, Process.myPid());
        if (processName != null) {
            if (processName.equals(this.getPackageName())) {
                // init process
                initMainProcess();
            } else if (processName.equals(this.getPackageName() + ":weatherdetail")) {
                // detail process uses its own WebView data directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From Android P a WebView data directory cannot be shared by several
                    // processes, so this process must set its own suffix before any WebView is
                    // created in it.
                    WebView.setDataDirectorySuffix("detail");
                }
            }
        }

        refWatcher = LeakCanary.install(this);
    }

    /**
     * Do init for Main process
     */
    private void initMainProcess() {
        Context context = this.getApplicationContext();

        //Init context, helpers
        initHelper(context);

        //Init background manager
        BackgroundManager.getInstance().init(context);

        //To create WeatherDataManager instance as early as possible
        WeatherDataManager.getInstance().init(context);

        // Initialize the location service
        initLocationService(this);

        CommonUtils.scheduleLocationService(this);

        // Receivers and the content observer are registered only after WeatherDataManager is
        // initialized, so a provider change that triggers a widget refresh finds the data manager
        // ready.
        registerReceivers();

        CommonUtils.startAutoUpdateService(this);

        // The returned instance is not kept; the call only makes sure the tips preferences exist
        // before the alarm scheduler is used.
        TipPrefs.getInstance(this);
        weatherTips = AlarmScheduler.getInstance(this);
        // The two alarms are independent: the forecast alarm depends on any reminder being on, the
        // weather alarm on the notification preference read by isTipsEnabled.
        if (TemperatureFormatter.isAnyReminderEnabled(this)) {
            weatherTips.scheduleForecastAlarm();
        }

        if (isTipsEnabled(this)) {
            weatherTips.scheduleWeatherAlarm();
        }

        core = WeatherClient.getInstance();
        // Takes the DataService created in onCreate, so this must run after that assignment.
        core.init(this, dataService);

        //Check wallpaper updates
        WallpaperThemeDataCache.getInstance(this).requestThemes();

        // Sync those network related settings
        syncGeneralSettings(getApplicationContext());

        //Speed enhancement related
        SpeedJobScheduler.register(getApplicationContext());
        PermissionState.getInstance().refreshPermissions(getApplicationContext());
        // The final SDK initialization is wrapped so that a failure to read its asset or to
        // initialize is only printed and does not stop startup; every earlier step has already run
        // by then.
        try {
            String assetJson = readAssetJson(getApplicationContext());
            DuAdNetwork.init(this, assetJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isTipsEnabled(Context context) {
        return TemperatureFormatter.isNotificationEnabled(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Do init for the helpers
     *
     * @param context
     */
    private void initHelper(Context context) {
        appHelper = AppHelper.getInstance(this);
        appHelper.initialize();
    }

    /**
     * Hook for early initialization, called before super.onCreate().
     */
    private void initEarly() {
    }

    /**
     * init location service
     *
     * @param context application
     */
    public void initLocationService(Context context) {
        // Only the first call creates the helper; later calls keep the existing one and just log
        // it.
        if (locationService == null) {
            locationService = new LocationHelper(context);
        }
        Logger.debug("WeatherApplication", "mLocationService = " + locationService);
    }

    /**
     * Built with the no-argument Handler constructor while the Application is instantiated on the
     * main thread, so its messages run on the main looper; package-private because
     * WeatherChangeObserver posts to it directly.
     */
    Handler uiHandler = new WidgetUpdateHandler(this);
    private ContentObserver weatherObserver;
    private WeatherReceiver weatherReceiver;
    private AppHelper appHelper;
    private Typeface robotoLight;

    private void registerReceivers() {
        //Register screen receiver
        screenReceiver = new WeatherScreenReceiver();
        // USER_PRESENT is registered at runtime, so the screen receiver hears it each time the
        // user unlocks the device.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenFilter);

        //Register weather receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered in code only on Android 8 and above, where manifest-declared receivers no
            // longer get most implicit broadcasts.
            weatherReceiver = new WeatherReceiver();
            IntentFilter weatherFilter = new IntentFilter();
            weatherFilter.addAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
            weatherFilter.addAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
            weatherFilter.addAction("com.bravimex.weather.NOTIFICATION_CANCEL_BROADCAST");
            registerReceiver(weatherReceiver, weatherFilter);
        }

        // A null handler makes onChange run on a binder thread; the observer only posts to
        // uiHandler, which moves the refresh onto the main thread. Passing true also reports
        // changes to any URI under CONTENT_URI.
        weatherObserver = new WeatherChangeObserver(this, null);
        getContentResolver().registerContentObserver(
                WeatherProvider.CONTENT_URI, true,
                weatherObserver);
    }

    // Get a reference to the location service
    public LocationHelper getLocationService() {
        return locationService;
    }

    // Get a reference to the data service
    public DataService getDataService() {
        return dataService;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String processName = ProcessUtils.getProcessName(this, Process.myPid());
        // BackgroundManager is only initialized in the main process, so other processes skip the
        // refresh.
        if (processName != null && processName.equals(this.getPackageName())) {
            BackgroundManager.getInstance().refreshBackground();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices.
        super.onTerminate();
        // Perform any final cleanup before an application is destroyed.
        Logger.info("WeatherApplication", "onTerminate");
        // Each registration is undone once and its field cleared, so a repeated call does nothing;
        // the Android 8 check mirrors the one in registerReceivers.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && weatherReceiver != null) {
            unregisterReceiver(weatherReceiver);
            weatherReceiver = null;
        }
        if (weatherObserver != null) {
            getContentResolver().unregisterContentObserver(weatherObserver);
            weatherObserver = null;
        }
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Throws ClassCastException if the context's application object is not a
        // WeatherApplication.
        WeatherApplication application = (WeatherApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    public Typeface getTypeface() {
        // Loaded once and cached; if the font file cannot be read the error is logged, null is
        // returned and the next call tries again.
        if (robotoLight == null)
            try {
                robotoLight = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
            } catch (Exception e) {
                Logger.info("WeatherApplication", "gettypeface error");
            }
        return robotoLight;
    }

    /**
     * Copies the network options from default shared preferences into the SessionConfig singleton;
     * it is static so settings code can call it after a change, and each preference falls back to
     * a default when never written.
     */
    public static void syncGeneralSettings(Context context) {
        SessionConfig cfg = SessionConfig.getInstance();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to not enabled when the preference was never written.
        boolean enabled = prefs.getBoolean("key_general_enable", false);
        // The fallback code is "0" because "https" never equals "HTTP" even ignoring case;
        // resolveScheme turns the stored or default code into the scheme.
        String scheme = TemperatureFormatter.resolveScheme(
                context,
                prefs.getString("key_general_scheme",
                        "https".equalsIgnoreCase("HTTP") ? "1" : "0"));
        // The fallback code is "1" when the request default method is GET and "0" otherwise.
        String method = TemperatureFormatter.resolveMethod(
                context,
                prefs.getString("key_general_method",
                        WeatherRequests.DEFAULT_METHOD == HttpMethod.GET ? "1" : "0"));
        // The fallback code is "1" when the configured request client class is the OkHttp one and
        // "0" otherwise.
        String network = TemperatureFormatter.resolveNetwork(
                context,
                prefs.getString("key_general_network",
                        WeatherRequests.CLIENT_CLASS_NAME.equals(OkHttpRequest.class.getName()) ? "1" : "0"));
        // The host defaults to the authority currently held by NetworkConfig.
        String host = prefs.getString("key_general_authority", NetworkConfig.getInstance().getAuthority());

        cfg.setScheme(scheme);
        cfg.setMethod(method);
        cfg.setHost(host);
        cfg.setEnabled(enabled);
        cfg.setNetwork(network);
    }

    private String readAssetJson(Context context) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            bis = new BufferedInputStream(context.getAssets().open("DuJson.txt"));
            // Reads in 4096-byte chunks until read returns -1 at end of stream, collecting
            // everything in memory.
            byte[] byteData = new byte[4096];
            int readLength;
            while ((readLength = bis.read(byteData)) > 0) {
                byteArrayOutputStream.write(byteData, 0, readLength);
            }
        } catch (IOException e) {
            // On an IOException the method still returns whatever bytes were read before the
            // error, which may be none.
            e.printStackTrace();
        } finally {
            closeQuietly(bis);
        }
        // Bytes are decoded with the platform default charset.
        return byteArrayOutputStream.toString();
    }

    /**
     * Close errors are printed and swallowed so they never replace the read result.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
