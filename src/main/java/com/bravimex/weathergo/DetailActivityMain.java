/*
 * Shows one weather card per saved city in a ViewPager, with the located city first, and keeps the
 * title bar, the page dots, the background, the weather effect, the voice and the ad slot in step
 * with the page on screen. onCreate builds the city list and the pager and then starts config,
 * country, upgrade, wallpaper and location checks. Each instantiated page registers its
 * WeatherCardHolder in cityViewHolders and then loads cached weather through runnables posted to
 * messageHandler. A network refresh (WeatherRefreshTask) saves the new report and then posts its
 * UI work back to that main-thread handler. Bus events and update broadcasts reload the list and
 * rebuild every page through updateWeatherDataAndView or ResetPageRunnable.
 */
package com.bravimex.weathergo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravimex.remoteconfig.ConfigCache;
import com.bravimex.remoteconfig.ConfigLoader;
import com.bravimex.weathergo.ads.AdManager;
import com.bravimex.weathergo.callback.DetailCallback;
import com.bravimex.weathergo.config.AppConfig;
import com.bravimex.weathergo.config.NWConfigsData;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.event.BusEvent;
import com.bravimex.weathergo.forecast.adapter.ForecastAdapter;
import com.bravimex.weathergo.market.MarketManager;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.StringUtil;
import com.bravimex.weathergo.share.ShareDialog;
import com.bravimex.weathergo.time.DateUtil;
import com.bravimex.weathergo.ui.BackgroundManager;
import com.bravimex.weathergo.ui.audio.AudioPlayer;
import com.bravimex.weathergo.ui.effect.EffectFactory;
import com.bravimex.weathergo.ui.effect.TimeOfDay;
import com.bravimex.weathergo.ui.effect.view.WeatherEffectView;
import com.bravimex.weathergo.wallpaper.ImageType;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperImageLoader;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weathergo.wallpaper.net.WallpaperJsonTask;
import com.bravimex.weathergo.wallpaper.storage.WallpaperPrefs;
import com.bravimex.weathergo.widget.ptr.PullToRefreshScrollView;
import com.common.upgrade.core.UpgradeManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Main weather screen: one page per city, the located city first. Each page is a card bound by
 * WeatherCardHolder; the title bar shows the city of the current page and opens the city manager
 * and the settings. Fields and methods without a modifier are used by the listeners and runnables
 * of this package.
 */
public class DetailActivityMain extends Activity implements View.OnClickListener {
    static final String TAG = "DetailActivityMain";

    /** Scroll message: arg1 = l, arg2 = t, obj = the ScrollView. */
    static final int MSG_SCROLL_CHANGED = 101;
    /** AdMessageHandler reports no ad when an ad request gets no answer in this time. */
    private static final long AD_TIMEOUT = 10 * 1000L;
    /** The current page reloads, and a new ad is asked for, every 30 minutes on screen. */
    private static final long AD_REFRESH_INTERVAL = 30 * 60 * 1000L;
    /**
     * onResume waits this long before its refresh while resumeBlocked is set, which it is from
     * onCreate on.
     */
    private static final long RESUME_BLOCKED_DELAY = 1000L;
    /**
     * The request code checked in onActivityResult to tell a return from the location-settings
     * dialog.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 1234;

    /**
     * Condition code to voice sound, grouped as BackgroundManager groups the codes.
     */
    private static final SparseIntArray VOICE_RES = new SparseIntArray();

    static {
        // Each row starts with a raw sound resource, and the numbers after it are the condition
        // codes that play it.
        int[][] sounds = {
                {R.raw.weather_sound_thunder, 1, 2, 3, 4, 9, 10, 11},
                {R.raw.weather_sound_rain, 5, 6, 8},
                {R.raw.weather_sound_sleet, 12, 13, 19},
                {R.raw.weather_sound_snow, 15, 16, 17},
                {R.raw.weather_sound_dust, 20, 22},
                {R.raw.weather_sound_fog, 21},
                {R.raw.weather_sound_sunny, 23},
                {R.raw.weather_sound_night, 24},
                {R.raw.weather_sound_cloudy, 25, 26}};
        // A code missing from every row is not in the map, so VOICE_RES.get(code, -1) gives -1 for
        // it.
        for (int[] sound : sounds) {
            // The loop starts at 1 because index 0 holds the resource, not a code; for example,
            // the rain row maps codes 5, 6 and 8 to the rain sound.
            for (int i = 1; i < sound.length; i++) {
                VOICE_RES.put(sound[i], sound[0]);
            }
        }
    }

    /**
     * Index into cityList and cityViewHolders of the page on screen; selectPage sets it on every
     * page change.
     */
    int currentPosition;
    /**
     * Rebuilt by loadCityList, with the located city at index 0; page positions are indexes into
     * this list.
     */
    List<QueryOptions> cityList = new ArrayList<>();
    /** Holder of each page by position; null while the page is not instantiated. */
    List<WeatherCardHolder> cityViewHolders = new ArrayList<>();
    /**
     * Its adapter is weatherPagerAdapter, and its current item is kept equal to currentPosition
     * through PageChangeListener.
     */
    ViewPager viewPager;
    FrameLayout backgroundLayout;
    /**
     * Draws the weather effect and the background fade-in of the current page; it also receives
     * messageHandler in onCreate.
     */
    WeatherEffectView currentCityLayout;
    /**
     * Main-looper handler for scroll messages and for every runnable this screen posts; onDestroy
     * clears all of it.
     */
    Handler messageHandler;
    /**
     * Handler for the ad timeout message 2 that reloadAd sends and that reportNoAd and releaseAds
     * cancel.
     */
    Handler adHandler;
    int lastScrollY;
    /**
     * Set while a ScrollAdjustRunnable is posted, so that MessageHandler posts no second one.
     */
    boolean scrollAdjustPending;
    RotorSpeedResolver rotorSpeedResolver = new RotorSpeedResolver();
    AdManager adLoader;
    /**
     * Non-null only while ads are active: showAdsIfNeeded sets it to adLoader, and releaseAds
     * clears it.
     */
    AdManager adsManager;
    ViewGroup adsContainer;
    /**
     * Ads are shown only when this is non-empty (showAdsIfNeeded).
     */
    String countryCode;
    /**
     * Network config last loaded under configKey; showAdsIfNeeded reads its ads switch.
     */
    NWConfigsData nwConfigs;
    /**
     * Key under which ConfigLoader loads NWConfigsData, both in onCreate and in onStop.
     */
    String configKey = "nw_configs";
    WeatherPagerAdapter weatherPagerAdapter;
    /**
     * City id from a notification tap, waiting to be shown by PendingPageRunnable.
     */
    String pendingPage;
    /**
     * True while pendingPage has not been shown; while it is set, updateWeatherDatasToViews holds
     * back the 24-hour scroll.
     */
    boolean pendingPageFlag;
    boolean resumeBlocked;
    /**
     * Tracks whether the screen is between onPause and onResume.
     */
    boolean paused;
    UpgradeManager upgradeManager;
    ShareDialog weatherDialog;
    WeatherDataManager weatherRepository;
    DetailCallback detailCallback;

    /**
     * Holds one dot per page; updateIndicator rebuilds it when the page count changes.
     */
    private LinearLayout indicatorLayout;
    private TextView cityNameView;
    private ImageView locationIcon;
    private View manageCityButton;
    private View settingsButton;
    private AudioPlayer audioPlayer;
    private BroadcastReceiver updateReceiver;
    /** Set by a notification tap on the 24-hour block: the current page, once the pending page is shown, scrolls there. */
    private boolean scrollTo24Hour;
    /**
     * Posted by onResume when a refresh is due, and removed in onPause so that it never runs while
     * the screen is hidden.
     */
    private final Runnable resumeRunnable = new ResumeRunnable(this);
    /**
     * Reposted on every onResume, so the 30-minute count starts again each time the screen comes
     * back.
     */
    private final Runnable adRefreshRunnable = new AdRefreshRunnable(this);

    /**
     * Order matters: the handlers exist before any view gets them, and cityList is loaded before
     * the adapter counts pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_main);

        messageHandler = new MessageHandler();
        adHandler = new AdMessageHandler(this);
        weatherRepository = WeatherDataManager.getInstance();
        detailCallback = new DetailMainAdapter(this);
        audioPlayer = new AudioPlayer(this);
        // Makes the first onResume wait RESUME_BLOCKED_DELAY before its refresh.
        resumeBlocked = true;

        backgroundLayout = (FrameLayout) findViewById(R.id.main_background);
        currentCityLayout = (WeatherEffectView) findViewById(R.id.effect_view);
        currentCityLayout.setHandler(messageHandler);
        indicatorLayout = (LinearLayout) findViewById(R.id.ly_page_indicator);
        cityNameView = (TextView) findViewById(R.id.tv_city_name);
        locationIcon = (ImageView) findViewById(R.id.iv_location_icon);
        manageCityButton = findViewById(R.id.iv_manage_city);
        manageCityButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.iv_settings);
        settingsButton.setOnClickListener(this);
        adsContainer = (ViewGroup) findViewById(R.id.ads_container);
        // Listens to every layout pass of the ad slot's view tree, so the pages can follow the
        // slot's size.
        adsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new AdViewLayoutListener(this));
        adLoader = new AdManager(this, new AdsEventListener(this));

        // Fills cityList and sizes cityViewHolders before the adapter asks for its count.
        loadCityList();
        currentPosition = getCurrentCityPosition();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        weatherPagerAdapter = new WeatherPagerAdapter();
        viewPager.setAdapter(weatherPagerAdapter);
        // Without animation, so the opening page is shown directly rather than scrolled to from
        // page 0.
        viewPager.setCurrentItem(currentPosition, false);
        PageChangeListener pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOnClickListener(new ViewPagerClickListener(this));
        // Posted, so it runs after the pager has been attached and laid out.
        messageHandler.post(new OffscreenLimitRunnable(this));
        // The first page is selected without a page change.
        pageChangeListener.onPageSelected(currentPosition);

        // The launch screen stays under this one until it is told to finish.
        messageHandler.post(new ClearDetailRunnable(this));

        // Runs after the adapter exists, so a city id from the launching notification can post its
        // page switch.
        handleIntent(getIntent());

        // Registered after the pager is built, because onMessageEvent uses viewPager and
        // weatherPagerAdapter.
        EventBus.getDefault().register(this);
        registerUpdateReceiver();

        // NetworkConfigCallback gets the loaded NWConfigsData; the ads depend on it and on the
        // country id from the next call.
        ConfigLoader.load(this, configKey, NWConfigsData.class, new NetworkConfigCallback(this));
        ConfigCache.getCountryId(this, new CountryIdCallback(this));
        upgradeManager = UpgradeManager.newInstance(this, getPackageName(), getString(R.string.app_name));
        // newInstance may return null, and then no version check runs.
        if (upgradeManager != null) {
            upgradeManager.checkVersionBackground(new UpgradeCheckListener(this));
        }
        // The wallpaper theme list is fetched only when WallpaperPrefs says a request is due.
        if (WallpaperPrefs.isRequestDue(this)) {
            new WallpaperJsonTask(new WallpaperThemeListener(this), AppConfig.getInstance(this)).execute();
        }
        // The location-settings check uses Google Play services, so it is skipped when they are
        // missing.
        if (CommonUtils.isGoogleServicesAvailable(this)) {
            checkLocationSettings();
        }
        backfillTimeZones();
    }

    /**
     * The screen is reused for a new launch intent, such as a notification tap, instead of being
     * created again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this intent from now on rather than the one that first started
        // the screen.
        setIntent(intent);
        // A notification tap starts the launch screen again, and it finishes only when told.
        messageHandler.post(new DetailStaticRunnable(this));
        handleIntent(intent);
        // Coming back from the wallpaper screens (no extras), the background is loaded again.
        updateBackground(currentPosition);
    }

    @Override
    protected void onResume() {
        // From here to the end of this method, the code runs each time the screen comes to the
        // front, including after onCreate.
        super.onResume();
        paused = false;
        // Redraws the shown page, which takes in a notification's 24-hour tap, and speaks when voice is on.
        applyWeatherInfo(currentWeather());
        // A pending resume refresh is removed before a new one is posted, so at most one is
        // waiting.
        if (CommonUtils.isRefreshNeeded(this)) {
            messageHandler.removeCallbacks(resumeRunnable);
            messageHandler.postDelayed(resumeRunnable, resumeBlocked ? RESUME_BLOCKED_DELAY : 0);
        }
        messageHandler.removeCallbacks(adRefreshRunnable);
        // The ad and page refresh runs 30 minutes after the screen was last resumed.
        messageHandler.postDelayed(adRefreshRunnable, AD_REFRESH_INTERVAL);
    }

    @Override
    protected void onPause() {
        // Effect animation, sound and both timed runnables stop, so nothing runs while the screen
        // is hidden.
        super.onPause();
        paused = true;
        currentCityLayout.pause();
        audioPlayer.stop();
        messageHandler.removeCallbacks(resumeRunnable);
        messageHandler.removeCallbacks(adRefreshRunnable);
    }

    /**
     * onStop comes after onPause, so the timed runnables are already removed when this runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Refreshes the config library's cache while the screen is hidden; the result is applied
        // at the next start, so it is ignored here.
        ConfigLoader.load(this, configKey, NWConfigsData.class, new EmptyConfigCallback(this));
    }

    /**
     * Receivers and the bus are released before super.onDestroy, so no event or broadcast arrives
     * at a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        releaseAds();
        audioPlayer.release();
        // Removing every callback and message drops runnables that would otherwise touch the views
        // of the destroyed screen.
        messageHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * super.onBackPressed is not called, so back does not finish the screen here; what happens
     * next is left to MarketManager and the callback given to it.
     */
    @Override
    public void onBackPressed() {
        new MarketManager(this, new ActivityFinishCallback(this)).showCommentPromptIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a dialog closed without turning location on, do nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // The user turned location on from the settings dialog: locate now.
        if (requestCode == REQUEST_LOCATION_SETTINGS && resultCode == RESULT_OK) {
            CommonUtils.startLocationUpdate(this, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view identity tells them apart.
        if (v == manageCityButton) {
            startActivity(new Intent(this, ManagerCityActivity.class));
        } else if (v == settingsButton) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    /**
     * City-list events from the city manager and the add-city screens; a unit change from the
     * settings (10000) redraws every page too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        // Events without a type are ignored, since the switch needs a code.
        if (event == null || event.type == null) {
            return;
        }
        switch (event.type.getCode()) {
            case 10000:
            case 10001:
                // -1 keeps the city that was on screen, as updateWeatherDataAndView describes.
                updateWeatherDataAndView(-1);
                break;
            // Shows the page of the city WeatherDataManager now calls current; a city not in the
            // list goes to page 0 (positionOf).
            case 10002: {
                QueryOptions current = WeatherDataManager.getInstance().getCurrentCity();
                if (current != null) {
                    switchToPage(positionOf(current), -1, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the notification extras; an intent without them only resets scrollTo24Hour to false.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String cityId = intent.getStringExtra("notification_city_id");
        // An empty or missing city id leaves pendingPage and pendingPageFlag as they were.
        if (!TextUtils.isEmpty(cityId)) {
            pendingPage = cityId;
            pendingPageFlag = true;
            if (weatherPagerAdapter != null) {
                // The switch is posted so that it runs after the current lifecycle call has
                // returned.
                messageHandler.post(new PendingPageRunnable(this));
            }
        }
        // Overwritten on every intent, so an older 24-hour request is dropped when a new intent
        // comes without it.
        scrollTo24Hour = intent.getBooleanExtra("notification_click_24hour", false);
        Logger.info(TAG, "handleIntent, notification:" + intent.getBooleanExtra("notification", false)
                + ", cityId:" + cityId + ", 24hour:" + scrollTo24Hour);
    }

    /**
     * Called once, from onCreate; onDestroy unregisters the receiver.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
        filter.addAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        // From Android 13 on, registration states the export flag, and RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering these broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }
    }

    /**
     * Asks whether the device's location settings allow a balanced-power location request;
     * LocationSettingsResultCallback handles the answer, and a dialog it starts returns through
     * onActivityResult with REQUEST_LOCATION_SETTINGS.
     */
    private void checkLocationSettings() {
        GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        client.connect();
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                .build();
        LocationServices.SettingsApi.checkLocationSettings(client, request)
                .setResultCallback(new LocationSettingsResultCallback(this));
    }

    /**
     * Cities saved without a time zone get it from a city lookup (WeatherQueryCallback).
     */
    private void backfillTimeZones() {
        // Runs on a new thread so the store read and the queries stay off the main thread; one
        // query is made for each city id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> ids = weatherRepository.getCityIdsWithoutTimeZone();
                // A null list from the store means there is nothing to backfill.
                if (ids != null) {
                    for (String id : ids) {
                        WeatherClient.getInstance().queryCityByWoeid2(id, new WeatherQueryCallback(DetailActivityMain.this));
                    }
                }
            }
        }).start();
    }

    /**
     * The located city first, then the others in their stored order.
     */
    private void loadCityList() {
        // Example: stored [A, L, B] with L located becomes [L, A, B]; a later located city would
        // go in front of an earlier one.
        List<QueryOptions> cities = new ArrayList<>();
        List<QueryOptions> stored = WeatherDataManager.getInstance().getCityList();
        if (stored != null) {
            for (QueryOptions city : stored) {
                if (city.isLocated()) {
                    cities.add(0, city);
                } else {
                    cities.add(city);
                }
            }
        }
        cityList = cities;
        // One null slot per city, and one for the add-city page when there is no city, so that the
        // slots match getCount.
        List<WeatherCardHolder> holders = new ArrayList<>();
        for (int i = 0; i < Math.max(cities.size(), 1); i++) {
            holders.add(null);
        }
        cityViewHolders = holders;
    }

    /**
     * No current city means page 0, the located city when there is one.
     */
    private int getCurrentCityPosition() {
        QueryOptions current = WeatherDataManager.getInstance().getCurrentCity();
        return current == null ? 0 : positionOf(current);
    }

    /**
     * Compares ids; a city that is not in the list gives 0, the first page.
     */
    private int positionOf(QueryOptions city) {
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getId() == city.getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gives null for out-of-range positions, including the add-city page when cityList is empty.
     */
    private QueryOptions cityAt(int position) {
        return position >= 0 && position < cityList.size() ? cityList.get(position) : null;
    }

    private WeatherCardHolder holderAt(int position) {
        return position >= 0 && position < cityViewHolders.size() ? cityViewHolders.get(position) : null;
    }

    /**
     * Everything a page change does: current city, title, dots and background.
     */
    private void selectPage(int position) {
        // Also stores the city as current in WeatherDataManager, so getCurrentCityPosition finds
        // this page after a reload.
        currentPosition = position;
        QueryOptions city = cityAt(position);
        if (city != null) {
            WeatherDataManager.getInstance().setCurrentCity(city.getId());
        }
        updateIndicator(position);
        updateBackground(position);
    }

    /**
     * Index of the city with this id, or 0 when there is none.
     */
    int getCityPosition(String cityId) {
        // Matches by getCityId, the string id that notifications carry, where positionOf matches
        // by getId.
        for (int i = 0; i < cityList.size(); i++) {
            if (TextUtils.equals(cityList.get(i).getCityId(), cityId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows page index after delay ms (none when negative).
     */
    void switchToPage(int index, int delay, boolean smooth) {
        // A negative delay becomes 0; the switch is still posted, so it runs after the current
        // message and not at once.
        messageHandler.postDelayed(new TabSwitchRunnable(this, index, smooth), Math.max(delay, 0));
    }

    /**
     * Redraws page index from the cached weather, and fetches it from the network when fetch is
     * set, or when fetchIfNeeded is set and the last refresh is stale (CommonUtils.isRefreshNeeded).
     * switchPage shows the page first.
     */
    void loadWeather(int index, boolean fetch, boolean switchPage, boolean fetchIfNeeded) {
        // The page switch is only posted, so the redraw below still works on the page at index.
        if (switchPage) {
            switchToPage(index, -1, false);
        }
        // The cached weather is drawn first, so the page shows something while the network fetch
        // runs.
        refreshWeatherAt(index);
        QueryOptions city = cityAt(index);
        if (city != null && (fetch || (fetchIfNeeded && CommonUtils.isRefreshNeeded(this)))) {
            // A page that is not instantiated has no holder; the fetch still runs, just without a
            // refresh indicator.
            WeatherCardHolder holder = holderAt(index);
            PullToRefreshScrollView view = holder != null ? holder.pullRefresh : null;
            if (view != null) {
                view.setRefreshing(true);
            }
            fetchCityWeather(view, city);
        }
    }

    /**
     * Redraws page index from the weather now cached for its city.
     */
    void refreshWeatherAt(int index) {
        // Nothing is drawn for a page that is not instantiated, or for the add-city page.
        WeatherCardHolder holder = holderAt(index);
        QueryOptions city = cityAt(index);
        if (holder == null || city == null) {
            return;
        }
        WeatherInfo info = WeatherDataManager.getInstance().getWeather(city.getCityId());
        // isNeedRefresh takes in a changed city; a new report of the same city is copied here.
        if (!holder.isNeedRefresh(info, false, true) && info != null && holder.getCityInfo() != null) {
            holder.getCityInfo().copyFrom(info);
        }
        // The card is redrawn whether or not the report was copied in.
        updateWeatherDatasToViews(holder);
    }

    /**
     * Reloads the city list and rebuilds every page. index is the page to show afterwards; -1
     * keeps the city shown so far, or else shows the current city.
     */
    void updateWeatherDataAndView(int index) {
        // The city on screen is taken before the list is reloaded, because the reload can change
        // its index.
        QueryOptions shown = cityAt(currentPosition);
        loadCityList();
        int position = index;
        if (position < 0) {
            position = shown != null ? positionOf(shown) : getCurrentCityPosition();
        }
        // Clamped to the new page count; for example, index 5 with 3 pages gives 2, and any index
        // with an empty list gives 0.
        position = Math.max(0, Math.min(position, weatherPagerAdapter.getCount() - 1));
        // getItemPosition returns POSITION_NONE, so this rebuilds every page, and their holders
        // come back through instantiateItem.
        weatherPagerAdapter.notifyDataSetChanged();
        messageHandler.post(new OffscreenLimitRunnable(this));
        // setCurrentItem to the page already shown fires no onPageSelected, so selectPage is
        // called directly in that case.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        } else {
            selectPage(position);
        }
    }

    /**
     * Weather of a city read from the cache, handed over by ForecastLoadRunnable; the page is
     * filled when its holder takes it in.
     */
    void onForecastsLoaded(QueryOptions city, int index) {
        // The holder may have been destroyed by the time the posted load runs; the call then
        // returns without drawing.
        WeatherCardHolder holder = holderAt(index);
        if (holder == null || city == null) {
            return;
        }
        WeatherInfo info = WeatherDataManager.getInstance().getWeather(city.getCityId());
        if (holder.isNeedRefresh(info, false, true)) {
            messageHandler.post(new DetailUpdateRunnable(this, holder));
        }
        // Only the page on screen changes the background, so a neighbour page loading off screen
        // leaves it alone.
        if (index == currentPosition) {
            updateBackground(index);
        }
    }

    /**
     * Starts a network refresh of city; view, when given, stops its refresh indicator at the end.
     */
    void fetchCityWeather(PullToRefreshScrollView view, QueryOptions city) {
        // The index is taken from cityList now; a city no longer in the list gives -1.
        new WeatherRefreshTask(view, city, cityList.indexOf(city)).start();
    }

    /**
     * Fills a card from the weather its holder keeps.
     */
    void updateWeatherDatasToViews(WeatherCardHolder holder) {
        // -1 when the holder is no longer in the list; then the voice state falls back to the
        // default, and refreshWindDirection does nothing.
        int position = cityViewHolders.indexOf(holder);
        WeatherInfo info = holder.getCityInfo();
        // Bound before the null check, so a card without weather also loses its weather listeners.
        bindWeatherListeners(holder, info);
        // No report: placeholder icon and "--", and the rest of the card keeps its last content.
        if (info == null) {
            holder.weatherTypeIcon.setImageResource(BackgroundManager.getInstance().getWeatherIconRes(0));
            holder.temperatureLayout.setTempValue("--");
            holder.conditionText.setText("");
            holder.publishDateText.setText("");
            holder.headlineText.setText("");
            return;
        }
        BackgroundManager bm = BackgroundManager.getInstance();
        String timeZone = info.getCity().timeZone;
        int code = StringUtil.parseInt(info.getCurrent().condition);

        holder.weatherTypeIcon.setImageResource(bm.getWeatherIconRes(code));
        holder.temperatureLayout.setTempValue(displayTemperature(info.getTemperature()));
        String conditionText = info.getCurrent().text;
        holder.conditionText.setText(TextUtils.isEmpty(conditionText) ? bm.getConditionText(code) : conditionText);
        String publishTime = info.getCurrent().updateMillis;
        // The publish time is shown only when it is all digits, which Long.parseLong needs.
        if (!TextUtils.isEmpty(publishTime) && TextUtils.isDigitsOnly(publishTime)) {
            holder.publishDateText.setText(getString(R.string.card_publish_time,
                    DateUtil.formatTimeInZone(timeZone, Long.parseLong(publishTime))));
        } else {
            holder.publishDateText.setText("");
        }
        holder.headlineText.setText(info.getCurrent().headlineText);
        TextView details = (TextView) holder.detailsLayout.findViewById(R.id.tv_weather_details);
        details.setText(getString(R.string.card_details_format,
                displayTemperature(info.getCurrent().realfeelValue),
                info.getAtmosphere().humidity));

        // The list may hold fewer than two days; a missing day is drawn as "--" by fillDay.
        List<WeatherInfo.DayWeather> twoDays = WeatherDataManager.getInstance().getTodayAndTomorrow(info);
        fillDay(holder.todayWeather, twoDays.size() > 0 ? twoDays.get(0) : null, R.string.card_today);
        fillDay(holder.tomorrowWeather, twoDays.size() > 1 ? twoDays.get(1) : null, R.string.card_tomorrow);

        // The 24-hour list exists only after its first toggle, so it is filled only then.
        if (holder.isBottomInflated()) {
            fillHourly(holder, info);
        }
        fillDays(holder, info, timeZone);

        holder.travItem.setValue(info.getLifeIndex().travBrf);
        holder.fluItem.setValue(info.getLifeIndex().fluBrf);
        holder.sportItem.setValue(info.getLifeIndex().sportBrf);
        holder.uvIndexItem.setValue(info.getLifeIndex().uvBrf);
        holder.pressureItem.setValue(info.getAtmosphere().pressure);
        // The percent sign is added only to a non-empty humidity, so a missing value stays blank.
        holder.humidityItem.setValue(TextUtils.isEmpty(info.getAtmosphere().humidity) ? ""
                : info.getAtmosphere().humidity + "%");
        holder.precipitationItem.setValue(info.getAtmosphere().pcpn);
        holder.visibilityItem.setValue(info.getAtmosphere().visibility);

        refreshWindDirection(position);
        // windSpeedOf turns an empty speed into "0", so a missing speed gives the lowest rotor
        // speed.
        float rotorSpeed = rotorSpeedResolver.resolve(Float.valueOf(windSpeedOf(info)));
        Rect viewRect = new Rect();
        // The scroll view's hit rectangle, in its parent's coordinates, goes to both windmills
        // along with the speed.
        holder.scrollView.getHitRect(viewRect);
        holder.firstWindmill.update(rotorSpeed, viewRect);
        holder.secondWindmill.update(rotorSpeed, viewRect);

        // The voice button follows this page's voice state, or the stored default when it was
        // never toggled.
        holder.voiceButton.setSelected(weatherPagerAdapter.isVoiceOn(position));

        // The 24-hour scroll waits until no notification page is pending and runs only on the page
        // on screen.
        if (scrollTo24Hour && !pendingPageFlag && position == currentPosition) {
            // Cleared before the post, so the scroll happens once per notification tap.
            scrollTo24Hour = false;
            final ScrollToTopClickListener scroll = new ScrollToTopClickListener(this, holder);
            // Posted to the scroll view so the scroll runs after the card has been laid out with
            // its new content.
            holder.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scroll.onClick(null);
                }
            });
        }
    }

    /**
     * Listeners that need the card's weather; without weather they are removed.
     */
    private void bindWeatherListeners(WeatherCardHolder holder, WeatherInfo info) {
        // Removing the listeners stops taps and scrolls on a card without weather from reaching
        // listeners that would get a null report.
        if (info == null) {
            holder.scrollView.setScrollListener(null);
            holder.voiceButton.setOnClickListener(null);
            holder.moreButton.setOnClickListener(null);
            holder.liveLayout.setOnClickListener(null);
            holder.headlineText.setOnClickListener(null);
            holder.detailWeatherLayout.setOnClickListener(null);
            holder.copyrightLayout.setOnClickListener(null);
            return;
        }
        // Each listener keeps the report it was made with, so they are made again on every redraw
        // to see the newest report.
        holder.scrollView.setScrollListener(new ScrollChangeListener(this, info, holder));
        holder.voiceButton.setOnClickListener(new VoiceToggleClickListener(this, holder, info));
        holder.moreButton.setOnClickListener(new HourlyForecastClickListener(this, info));
        holder.liveLayout.setOnClickListener(new SummaryClickListener(this, info));
        holder.headlineText.setOnClickListener(new WeatherSummaryClickListener(this, info));
        holder.detailWeatherLayout.setOnClickListener(new WeatherSummaryDetailClickListener(this, info));
        holder.copyrightLayout.setOnClickListener(new DetailLinkClickListener(this, info));
    }

    private void fillDay(LinearLayout dayLayout, WeatherInfo.DayWeather day, int labelRes) {
        ((TextView) dayLayout.findViewById(R.id.day_label)).setText(labelRes);
        ImageView icon = (ImageView) dayLayout.findViewById(R.id.day_icon);
        TextView temp = (TextView) dayLayout.findViewById(R.id.day_temp);
        TextView condition = (TextView) dayLayout.findViewById(R.id.day_condition);
        BackgroundManager bm = BackgroundManager.getInstance();
        // A day without both its high and its low is drawn as a placeholder, with "--" for both
        // ends.
        if (day == null || TextUtils.isEmpty(day.high) || TextUtils.isEmpty(day.low)) {
            icon.setImageResource(bm.getWeatherIconRes(0));
            temp.setText(getString(R.string.card_temp_range, "--", "--"));
            condition.setText("");
            return;
        }
        int code = StringUtil.parseInt(day.condition);
        icon.setImageResource(bm.getWeatherIconRes(code));
        // The range is shown as low, then high, each converted by TemperatureFormatter into the
        // chosen unit.
        temp.setText(getString(R.string.card_temp_range, TemperatureFormatter.formatTemperature(day.low, this),
                TemperatureFormatter.formatTemperature(day.high, this)));
        condition.setText(bm.getConditionText(code));
    }

    /**
     * The list is built by inflateBottom; before that it is null, and there is nothing to fill.
     */
    private void fillHourly(WeatherCardHolder holder, WeatherInfo info) {
        if (holder.twentyFourHourList == null) {
            return;
        }
        // The layout manager is set once, and the adapter is replaced on every fill.
        if (holder.twentyFourHourList.getLayoutManager() == null) {
            holder.twentyFourHourList.setLayoutManager(
                    new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        holder.twentyFourHourList.setAdapter(new HourlyAdapter(this, info.getHourlyList(), info.getCity().timeZone));
    }

    private void fillDays(WeatherCardHolder holder, WeatherInfo info, String timeZone) {
        List<WeatherInfo.DayWeather> days = info.getDayForecasts();
        // With no daily forecast the list is emptied rather than left with another report's days.
        if (days == null || days.isEmpty()) {
            holder.daysRecycler.setAdapter(null);
            return;
        }
        // Starts from day 0 and widens over all days; for example, lows 10 and 12 with highs 20
        // and 25 give min 10 and max 25.
        int min = StringUtil.parseInt(days.get(0).low);
        int max = StringUtil.parseInt(days.get(0).high);
        for (WeatherInfo.DayWeather day : days) {
            min = Math.min(min, StringUtil.parseInt(day.low));
            max = Math.max(max, StringUtil.parseInt(day.high));
        }
        if (holder.daysRecycler.getLayoutManager() == null) {
            holder.daysRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        ForecastAdapter adapter = new ForecastAdapter(this, days, min, max, 0, 5.5f, true, timeZone);
        adapter.setItemClickListener(new DailyForecastClickListener(this, days));
        holder.daysRecycler.setAdapter(adapter);
    }

    /**
     * A Celsius value in the chosen unit as a whole number ("21.6" shows 22); text that is not a
     * number is shown as it is.
     */
    private String displayTemperature(String celsius) {
        // A null from the formatter is passed on as null.
        String value = TemperatureFormatter.formatTemperature(celsius, this);
        if (value == null) {
            return null;
        }
        try {
            // Math.round rounds half up, so "21.6" gives 22 and "-3.5" gives -3.
            return String.valueOf(Math.round(Float.parseFloat(value.trim())));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * An empty speed becomes "0", so the Float.valueOf calls that use this never see an empty
     * string.
     */
    private String windSpeedOf(WeatherInfo info) {
        String speed = info.getAtmosphere().windSpeed;
        return TextUtils.isEmpty(speed) ? "0" : speed;
    }

    /**
     * Redraws the current card and plays its condition when voice is on for it.
     */
    void applyWeatherInfo(WeatherInfo info) {
        // The card is redrawn from its holder's report; info is only used for the sound.
        WeatherCardHolder holder = holderAt(currentPosition);
        if (holder != null) {
            updateWeatherDatasToViews(holder);
        }
        playVoice(info);
    }

    /**
     * Plays info's condition when voice is on for the current page, else stops the sound.
     */
    private void playVoice(WeatherInfo info) {
        // The voice state is checked for currentPosition, so a page that is not on screen never
        // plays.
        if (weatherPagerAdapter.isVoiceOn(currentPosition) && info != null) {
            int code = StringUtil.parseInt(info.getCurrent().condition);
            audioPlayer.resume();
            // A code that is not in VOICE_RES hands -1 to the player.
            audioPlayer.setResId(VOICE_RES.get(code, -1));
            audioPlayer.play();
        } else {
            audioPlayer.stop();
        }
    }

    /**
     * The cached weather of the current page, or null.
     */
    private WeatherInfo currentWeather() {
        // Reads the weather cache, not the holder, so this works even before the current page is
        // instantiated.
        QueryOptions city = cityAt(currentPosition);
        return city != null ? weatherRepository.getWeather(city.getCityId()) : null;
    }

    /**
     * Wind direction and speed labels of page position.
     */
    void refreshWindDirection(int position) {
        // Needs the holder's report, so a page that is not instantiated, or has no weather, is
        // left as it is.
        WeatherCardHolder holder = holderAt(position);
        if (holder == null || holder.getCityInfo() == null) {
            return;
        }
        WeatherInfo info = holder.getCityInfo();
        String speed = windSpeedOf(info);
        // The level and the raw speed text are both shown in the label.
        int level = BackgroundManager.getInstance().speedToLevel(Float.valueOf(speed));
        holder.directionLabel.setText(compassPoint(info.getAtmosphere().windDirection));
        holder.speedLabel.setText(getString(R.string.wind_level_format, level, speed));
    }

    /**
     * A wind direction in degrees as one of eight compass points; empty when unknown.
     */
    private static String compassPoint(String degrees) {
        // Non-digit text, including a minus sign or a decimal point, gives an empty label.
        if (TextUtils.isEmpty(degrees) || !TextUtils.isDigitsOnly(degrees)) {
            return "";
        }
        String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Each point covers 45 degrees; for example, 100 gives 100/45 = 2.22, which rounds to 2,
        // "E", and 350 gives 7.78, which rounds to 8, and 8 % 8 = 0, "N".
        return points[Math.round(Integer.parseInt(degrees) / 45f) % 8];
    }

    /**
     * Rebuilds the page dots when the page count changed, marks position, and shows its city in
     * the title bar.
     */
    void updateIndicator(int position) {
        // With no adapter yet the count is 0 and all dots are removed.
        int count = weatherPagerAdapter != null ? weatherPagerAdapter.getCount() : 0;
        // Dots are rebuilt only when the page count changes; a plain page change only recolours
        // them.
        if (indicatorLayout.getChildCount() != count) {
            indicatorLayout.removeAllViews();
            int size = (int) getResources().getDimension(R.dimen.guide_dot_width);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // The margin goes between dots, so the first dot has none.
                if (i > 0) {
                    params.leftMargin = (int) getResources().getDimension(R.dimen.guide_dot_margin);
                }
                indicatorLayout.addView(dot, params);
            }
        }
        // Example: with 3 dots and position 1, dot 1 is white and dots 0 and 2 are unselected.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.circle_select_white : R.drawable.circle_unselect);
        }
        // One page needs no dots.
        indicatorLayout.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);

        // The title shows the page's city, with the location icon only for the located city; the
        // add-city page shows an empty title.
        QueryOptions city = cityAt(position);
        cityNameView.setText(city != null ? city.getCityName() : "");
        locationIcon.setVisibility(city != null && city.isLocated() ? View.VISIBLE : View.GONE);
    }

    /**
     * Background and weather effect of page position: the background fades in on the effect view
     * and then moves to backgroundLayout (BackgroundFadeListener).
     */
    private void updateBackground(int position) {
        // An applied theme other than the default gives every page its image instead.
        if (showThemeBackground()) {
            return;
        }
        // Nothing changes for the add-city page or for a city without cached weather, so the last
        // background stays.
        QueryOptions city = cityAt(position);
        if (city == null) {
            return;
        }
        WeatherInfo info = WeatherDataManager.getInstance().getWeather(city.getCityId());
        if (info == null) {
            return;
        }
        int code = StringUtil.parseInt(info.getCurrent().condition);
        TimeOfDay timeOfDay = getTimeOfDay(info);
        int bgResId = BackgroundManager.getInstance().getBackgroundResource(code, timeOfDay);
        // -1 from BackgroundManager means no picture for this weather and time of day.
        if (bgResId != -1) {
            fadeInBackground(getResources().getDrawable(bgResId));
        }
        // The effect brings its own background only when there is no picture for the weather.
        currentCityLayout.setWeatherType(EffectFactory.resolveIcon(StringUtil.parseInt(info.getCurrent().accCode), timeOfDay),
                bgResId == -1);
        // The effect is told the page's top height and scroll, so its fade matches where that page
        // is scrolled; a page that is not instantiated gives 0 and 0.
        WeatherCardHolder holder = holderAt(position);
        int maxHeight = holder != null ? holder.currentTopLayout.getHeight() : 0;
        int scrollY = holder != null ? holder.scrollView.getScrollY() : 0;
        currentCityLayout.updateScroll(maxHeight, scrollY);
    }

    /**
     * The background fades in on the effect view and then moves to backgroundLayout.
     */
    void fadeInBackground(Drawable background) {
        // The drawable is set first, so the fade animates the new background from transparent.
        currentCityLayout.setBackground(background);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new BackgroundFadeListener(this, background));
        currentCityLayout.startAnimation(fadeIn);
    }

    /**
     * The applied theme (WallpaperThemeDataCache's current theme) other than the default (id 0):
     * stops the weather effect and loads the theme's first image, from its unpacked files or the
     * server, as the background. False leaves the app's own backgrounds.
     */
    private boolean showThemeBackground() {
        WallpaperThemeData theme = WallpaperThemeDataCache.getInstance(this).getCurrentTheme();
        // No theme, the default theme, or a theme without images leaves the app's weather
        // backgrounds in use.
        if (theme == null || theme.getThemeId() == 0 || theme.getImages() == null || theme.getImages().isEmpty()) {
            return false;
        }
        // The effect's own background is reset before the theme image loads.
        currentCityLayout.resetBackground();
        WallpaperImageData image = new WallpaperImageData();
        image.setId(theme.getThemeId());
        image.setImageType(ImageType.DetailImage);
        image.setFolder(theme.getFolder());
        image.setName(theme.getName());
        // Only the theme's first image is used.
        image.setFileName(theme.getImages().get(0));
        WallpaperImageLoader.getInstance(this).loadImage(image, new ThemeBackgroundListener(this));
        return true;
    }

    /**
     * Night before sunrise and after sunset in the city's zone; day when they are unknown.
     */
    private TimeOfDay getTimeOfDay(WeatherInfo info) {
        String sunrise = info.getCurrent().sunrise;
        String sunset = info.getCurrent().sunset;
        // Sunrise and sunset must be all-digit millisecond values for Long.parseLong; anything
        // else counts as day.
        if (TextUtils.isEmpty(sunrise) || TextUtils.isEmpty(sunset)
                || !TextUtils.isDigitsOnly(sunrise) || !TextUtils.isDigitsOnly(sunset)) {
            return TimeOfDay.Day;
        }
        String timeZone = info.getCity().timeZone;
        String sunriseTime = DateUtil.formatTimeInZone(timeZone, Long.parseLong(sunrise));
        String sunsetTime = DateUtil.formatTimeInZone(timeZone, Long.parseLong(sunset));
        String currentTime = DateUtil.formatTimeInZone(timeZone, System.currentTimeMillis());
        // The three times are compared as the text DateUtil.formatTimeInZone returns, in the
        // city's zone, so the order is string order.
        if (currentTime.compareTo(sunriseTime) < 0 || currentTime.compareTo(sunsetTime) > 0) {
            return TimeOfDay.Night;
        }
        return TimeOfDay.Day;
    }

    /**
     * Text shared from the current page: city, condition and temperature.
     */
    String buildShareInfo() {
        // The holder's report is used, not the cache, so the text matches what the card shows.
        QueryOptions city = cityAt(currentPosition);
        WeatherCardHolder holder = holderAt(currentPosition);
        WeatherInfo info = holder != null ? holder.getCityInfo() : null;
        String cityName = city != null ? city.getCityName() : "";
        // No report yet: the city name is shared with "--" for the condition and the temperature.
        if (info == null) {
            return getString(R.string.share_weather_text, cityName, "--", "--", TemperatureFormatter.format(this));
        }
        int code = StringUtil.parseInt(info.getCurrent().condition);
        String condition = info.getCurrent().text;
        // An empty condition text falls back to the text BackgroundManager gives for the code, as
        // on the card.
        if (TextUtils.isEmpty(condition)) {
            condition = BackgroundManager.getInstance().getConditionText(code);
        }
        return getString(R.string.share_weather_text, cityName, condition,
                displayTemperature(info.getTemperature()), TemperatureFormatter.format(this));
    }

    /**
     * Asks the notification and widgets to redraw.
     */
    void sendNotificationUpdate() {
        // The broadcast carries only its action and no extras.
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        sendBroadcast(intent);
    }

    /**
     * Stores whether the weather summary opens the detail web page (pref "show_ac_link").
     */
    void updateAcEnable(boolean enable) {
        // apply writes in the background; isAcLinkEnabled reads the same key, and false is its
        // default.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_ac_link", enable).apply();
    }

    boolean isAcLinkEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_ac_link", false);
    }

    /**
     * Applies the loaded network config (nwConfigs).
     */
    void applyNetworkConfigs() {
        showAdsIfNeeded();
    }

    /**
     * The ad slot is used only when the config turns ads on and the country is known.
     */
    void showAdsIfNeeded() {
        // Ads need all of these: a loaded config, its ads flag present and true, and a known
        // country code.
        boolean showAds = nwConfigs != null && nwConfigs.getIsShowAds() != null
                && nwConfigs.getIsShowAds().getValue() && !TextUtils.isEmpty(countryCode);
        if (showAds) {
            // A non-null adsManager means ads are already active, so repeated calls do not start
            // another load.
            if (adsManager == null) {
                adsManager = adLoader;
                reloadAd();
            }
        } else {
            // When the conditions fail, the slot is emptied and hidden.
            releaseAds();
        }
    }

    /**
     * Asks for a new ad; AdMessageHandler reports no ad if none comes in time.
     */
    void reloadAd() {
        if (adsManager != null) {
            // Any earlier timeout is removed first, so only one timeout message is pending at a
            // time.
            adHandler.removeMessages(2);
            adHandler.sendEmptyMessageDelayed(2, AD_TIMEOUT);
            adsManager.loadAd();
        }
    }

    /**
     * Shows the ad slot when it has an ad, hides it otherwise.
     */
    void reportNoAd(boolean hasAd) {
        // An answer cancels the timeout, so a late timeout cannot hide an ad that did arrive.
        adHandler.removeMessages(2);
        adsContainer.setVisibility(hasAd ? View.VISIBLE : View.GONE);
    }

    /**
     * Can be called whether or not ads are active; it always empties and hides the slot.
     */
    void releaseAds() {
        adHandler.removeMessages(2);
        if (adsManager != null) {
            adsManager.release();
            adsManager = null;
        }
        adsContainer.removeAllViews();
        adsContainer.setVisibility(View.GONE);
    }

    void recordAdClickTime() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong("ad_click_time", System.currentTimeMillis()).apply();
    }

    /**
     * Keeps the pages clear of the ad slot at the bottom.
     */
    void adjustAdsPadding() {
        // A hidden slot takes no room, so the pager then has no bottom padding.
        int bottom = adsContainer.getVisibility() == View.VISIBLE ? adsContainer.getHeight() : 0;
        // setPadding is skipped when the bottom is already right, so a layout pass that changes
        // nothing does not change padding again.
        if (viewPager.getPaddingBottom() != bottom) {
            viewPager.setPadding(viewPager.getPaddingLeft(), viewPager.getPaddingTop(),
                    viewPager.getPaddingRight(), bottom);
        }
    }

    /**
     * Shows the ad slot again if it still holds an ad.
     */
    void attachAdsViewToLayout() {
        // Visibility comes from whether the slot has a child view, not from the ad manager.
        adsContainer.setVisibility(adsContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns a wind speed into the windmills' rotor speed, in degrees per frame.
     */
    static class RotorSpeedResolver {
        float resolve(Float windSpeed) {
            int level = BackgroundManager.getInstance().speedToLevel(windSpeed);
            // Grows linearly with the wind level; for example, level 0 gives 1 and level 3 gives 1
            // + 3 × 2 = 7.
            return 1f + level * 2f;
        }
    }

    /**
     * Main-thread handler. Message 101 comes from ScrollChangeListener when a page stops
     * scrolling: a stop inside the top section scrolls on to the 24-hour block, and the weather
     * effect fades with the scroll.
     */
    class MessageHandler extends Handler {
        MessageHandler() {
            // Bound to the main looper, so the runnables posted here may touch views whatever
            // thread posts them.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_SCROLL_CHANGED) {
                return;
            }
            // Scrolls of a page that is not on screen are ignored, because msg.obj must be the
            // current holder's scroll view.
            WeatherCardHolder holder = holderAt(currentPosition);
            if (holder == null || holder.scrollView != msg.obj) {
                return;
            }
            int t = msg.arg2;
            int topHeight = holder.currentTopLayout.getHeight();
            // The scroll target is the top margin plus the current section's height plus the
            // weather container's height.
            int target = getResources().getDimensionPixelSize(R.dimen.weather_contents_margin_top)
                    + topHeight + holder.weatherContainer.getHeight();
            // A stop strictly between 0 and the target starts the adjustment; at 0, or at or past
            // the target, the page is left where it is.
            if (!scrollAdjustPending && t > 0 && t < target) {
                scrollAdjustPending = true;
                post(new ScrollAdjustRunnable(DetailActivityMain.this));
            }
            // The effect is updated for every scroll message of the current page, whether or not
            // an adjustment was posted.
            currentCityLayout.updateScroll(topHeight, t);
        }
    }

    /**
     * Refreshes one page from the network and saves the result.
     */
    class WeatherRefreshTask implements LocationCallback2 {
        /**
         * Kept for the runnables this task posts, which take the task itself.
         */
        final DetailActivityMain activity = DetailActivityMain.this;
        final PullToRefreshScrollView refreshView;
        final QueryOptions city;
        final int index;

        WeatherRefreshTask(PullToRefreshScrollView refreshView, QueryOptions city, int index) {
            this.refreshView = refreshView;
            this.city = city;
            this.index = index;
        }

        void start() {
            // The answer arrives in onWeatherResult.
            WeatherClient.getInstance().queryForecast2(city.getCityId(), this);
        }

        @Override
        public void onWeatherResult(int requestCode, int resultCode, String message, WeatherInfo weatherInfo) {
            Logger.info(TAG, "refresh weather, cityId:" + city.getCityId() + ", code:" + resultCode);
            // Only result code 1000 with a non-null report counts as success; anything else shows
            // the failure toast.
            if (resultCode == 1000 && weatherInfo != null) {
                // The cached report is read before the new one is saved, so the runnables get the
                // old report as well as the new one.
                WeatherInfo cached = WeatherDataManager.getInstance().getWeather(city.getCityId());
                WeatherDataManager.getInstance().updateWeatherInfo(weatherInfo);
                // Marks the refresh as done, so onResume and loadWeather's fetchIfNeeded do not
                // fetch again at once.
                CommonUtils.setRefreshNeeded(activity, false);
                // The relocate path needs an old report; a located city without one takes the
                // plain success path.
                if (city.isLocated() && cached != null) {
                    // The located city: its page takes the new report, and locating starts again.
                    messageHandler.post(new RelocateSuccessRunnable(this, cached, weatherInfo, index));
                    messageHandler.post(new RelocatedCityRunnable(this));
                } else {
                    messageHandler.post(new SuccessToastRunnable(this));
                    messageHandler.post(new PageIndexRunnable(this, index));
                }
            } else {
                messageHandler.post(new FailureToastRunnable(this));
            }
            // The refresh indicator stops after success and after failure alike.
            if (refreshView != null) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                });
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        final DetailActivityMain activity = DetailActivityMain.this;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs on every selection, including the direct call in onCreate.
            selectPage(position);
            // A page swiped to while the screen is shown (not the first page of onCreate) speaks too;
            // DetailLoadRunnable redraws it.
            if (viewPager.isShown()) {
                playVoice(currentWeather());
            }
            // Both runnables are posted, so they run after selectPage has moved currentPosition.
            messageHandler.post(new PageRefreshRunnable(this));
            messageHandler.post(new DetailLoadRunnable(activity));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * One card per city; with no city a single card offers to add one.
     */
    class WeatherPagerAdapter extends PagerAdapter {
        final DetailActivityMain activity = DetailActivityMain.this;
        private final SparseBooleanArray voiceOn = new SparseBooleanArray();
        private final SparseArray<String> units = new SparseArray<>();

        @Override
        public int getCount() {
            // Never below 1, so an empty list still has the add-city page.
            return Math.max(cityList.size(), 1);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged destroys and rebuilds all of
            // them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated anew; holders are not reused across pages.
            View view = LayoutInflater.from(activity).inflate(R.layout.detail_weather_card, container, false);
            WeatherCardHolder holder = new WeatherCardHolder();
            holder.init(view);
            container.addView(view);
            // The guard keeps a position past the slot list, which can happen during a rebuild,
            // from throwing.
            if (position < cityViewHolders.size()) {
                cityViewHolders.set(position, holder);
            }
            QueryOptions city = cityAt(position);
            // The add-city page has no city: the pull-to-refresh content is hidden, and the page
            // gets no weather listeners or load.
            if (city == null) {
                holder.pullRefresh.setVisibility(View.GONE);
                holder.addCityLayout.setVisibility(View.VISIBLE);
                return view;
            }
            holder.setTargetCity(city.getCityId());
            bindCardListeners(holder, city);
            // The cache read is posted, so the page is added to the pager before its weather is
            // drawn.
            messageHandler.post(new ForecastLoadRunnable(this, city, position));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager first; the holder slot is then cleared.
            container.removeView((View) object);
            WeatherCardHolder holder = holderAt(position);
            // The slot is cleared only if it still holds this view's holder, so a newer holder at
            // the same position, made during a rebuild, is kept.
            if (holder != null && holder.getRootView() == object) {
                cityViewHolders.set(position, null);
            }
        }

        /**
         * These listeners depend on the city, not on its weather, so they are bound once per page
         * here.
         */
        private void bindCardListeners(final WeatherCardHolder holder, QueryOptions city) {
            holder.pullRefresh.setOnRefreshListener(new PullRefreshListener(activity, holder.pullRefresh, city));
            holder.twentyFourButtonLayout.setOnClickListener(new ScrollToTopClickListener(activity, holder));
            holder.getRootView().findViewById(R.id.iv_scroll_down)
                    .setOnClickListener(new BottomScrollClickListener(activity, holder));
            holder.shareButton.setOnClickListener(new WeatherDialogClickListener(activity));
            holder.themeButton.setOnClickListener(new WallpaperOpenListener(activity));
            holder.daysTopLayout.setOnClickListener(new ForecastClickListener(activity));
            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTwentyFourHour(holder);
                }
            });
        }

        void setVoiceOn(int position, boolean on) {
            // Keyed by page position, not by city, so the state stays with the position when the
            // list changes.
            voiceOn.put(position, on);
            WeatherCardHolder holder = holderAt(position);
            if (holder != null) {
                holder.voiceButton.setSelected(on);
            }
        }

        boolean isVoiceOn(int position) {
            // A position never toggled uses the stored voice setting as its default.
            return voiceOn.get(position, TemperatureFormatter.isVoiceEnabled(activity));
        }

        /**
         * Redraws page position when the temperature unit differs from the one it was drawn in.
         */
        void update(int position, String unit) {
            // The first call for a position always redraws, since no unit is stored for it yet.
            if (TextUtils.equals(units.get(position), unit)) {
                return;
            }
            units.put(position, unit);
            WeatherCardHolder holder = holderAt(position);
            // A page without a holder or a report only records the unit; it is drawn in the new
            // unit when it is next filled.
            if (holder != null && holder.getCityInfo() != null) {
                messageHandler.post(new DetailRefreshRunnable(activity, holder));
            }
        }
    }

    /**
     * The 24-hour list is built on first use; later taps show and hide it.
     */
    private void toggleTwentyFourHour(WeatherCardHolder holder) {
        // The first tap builds the bottom section and fills the 24-hour list, since
        // updateWeatherDatasToViews fills it only once it exists.
        if (!holder.isBottomInflated()) {
            holder.inflateBottom();
            if (holder.getCityInfo() != null) {
                fillHourly(holder, holder.getCityInfo());
            }
        } else {
            // Later taps flip between VISIBLE and GONE without filling again.
            holder.bottomLayout.setVisibility(holder.bottomLayout.getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reloads every page when the background update or locating changed the stored weather.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The located code is only logged; every action handled here does the same reset.
            Logger.info(TAG, "update broadcast:" + intent.getAction() + ", code:"
                    + intent.getIntExtra("extra_located_code", 0));
            // Posted to the main-looper handler, which runs ResetPageRunnable on the main thread.
            messageHandler.post(new ResetPageRunnable(DetailActivityMain.this));
        }
    }

    /**
     * Rows of the 24-hour list: time, icon and temperature.
     */
    static class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourHolder> {
        private final Context context;
        private final List<WeatherInfo.HourWeather> hours;
        private final String timeZone;

        HourlyAdapter(Context context, List<WeatherInfo.HourWeather> hours, String timeZone) {
            this.context = context;
            // A null hour list becomes an empty one, so getItemCount gives 0 instead of failing.
            this.hours = hours != null ? hours : new ArrayList<WeatherInfo.HourWeather>();
            this.timeZone = timeZone;
        }

        @Override
        public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HourHolder(LayoutInflater.from(context).inflate(R.layout.item_hourly_weather, parent, false));
        }

        @Override
        public void onBindViewHolder(HourHolder holder, int position) {
            WeatherInfo.HourWeather hour = hours.get(position);
            // Each hour is shown in the city's zone, not the device's zone.
            holder.time.setText(DateUtil.formatTimeInZone(timeZone, hour.date));
            holder.icon.setImageResource(BackgroundManager.getInstance()
                    .getWeatherIconRes(StringUtil.parseInt(hour.condition)));
            // The degree sign is added after the formatter's converted value.
            holder.temp.setText(TemperatureFormatter.formatTemperature(hour.tmp, context) + "°");
        }

        @Override
        public int getItemCount() {
            return hours.size();
        }

        static class HourHolder extends RecyclerView.ViewHolder {
            final TextView time;
            final ImageView icon;
            final TextView temp;

            /**
             * Views are looked up once per row holder and then reused on every bind.
             */
            HourHolder(View view) {
                super(view);
                time = (TextView) view.findViewById(R.id.hour_time);
                icon = (ImageView) view.findViewById(R.id.hour_icon);
                temp = (TextView) view.findViewById(R.id.hour_temp);
            }
        }
    }
}
