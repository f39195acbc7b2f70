/*
 * Holds one weather card's views and decides whether the card must be redrawn. init binds every
 * child view from the root layout and records the current city key; after that, the listeners in
 * this package read the fields directly. isNeedRefresh compares incoming weather with a copy kept
 * here and with the stored city key, and can save its answer so the next call returns it once. The
 * 24-hour bottom section lives in a ViewStub and is inflated on demand by inflateBottom.
 */
package com.bravimex.weathergo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weathergo.ads.RoundRectLayout;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.power.WindmillView;
import com.bravimex.weathergo.realtime.widget.TemperatureLayout;
import com.bravimex.weathergo.widget.RippleView;
import com.bravimex.weathergo.widget.SummaryItemView;
import com.bravimex.weathergo.widget.WeatherScrollView;
import com.bravimex.weathergo.widget.ptr.PullToRefreshScrollView;

/**
 * Fields without a modifier are package-private so listeners such as ScrollChangeListener and
 * BottomScrollClickListener can read them; they stay null until init runs.
 */
public class WeatherCardHolder {
    private static final String TAG = WeatherCardHolder.class.getName();

    /**
     * Taken from the root view in init; AddCityClickListener casts it to an Activity.
     */
    Context context;

    private View rootView;

    /**
     * Set in init and never cleared here; isInitialized exposes it.
     */
    private boolean initialized = false;

    /**
     * True until the first isNeedRefresh call that finds no weather and no cached city; that one
     * call reports a change.
     */
    private boolean firstLoad = true;

    PullToRefreshScrollView pullRefresh;

    WeatherScrollView scrollView;

    /**
     * The heights of this layout and currentBottomLayout add up to the scroll distance used by
     * BottomScrollClickListener.
     */
    RelativeLayout currentTopLayout;

    LinearLayout currentBottomLayout;

    ImageView weatherTypeIcon;

    TemperatureLayout temperatureLayout;

    TextView conditionText;

    TextView publishDateText;

    LinearLayout liveLayout;

    LinearLayout detailsLayout;

    LinearLayout buttonArea;

    ImageView adsButton;

    RelativeLayout luckAdsContainer;

    TextView adsText;

    RoundRectLayout roundLayout;

    ImageView themeButton;

    ImageView shareButton;

    ImageView voiceButton;

    FrameLayout twentyFourButtonLayout;

    ImageView twentyFourButton;

    RippleView twentyFourRipple;

    LinearLayout currentInfoLayout;

    LinearLayout weatherContainer;

    LinearLayout addCityLayout;

    LinearLayout mainWeatherContainer;

    LinearLayout tomorrowWeather;

    LinearLayout todayWeather;

    LinearLayout twentyFourHourWeather;

    LinearLayout twentyFourHourBg;

    LinearLayout topLayout;

    ImageView switchButton;

    /**
     * Looked up again in inflateBottom once the stub has been inflated.
     */
    RecyclerView twentyFourHourList;

    /**
     * Null until inflateBottom runs.
     */
    LinearLayout bottomLayout;

    /**
     * Can be inflated only once, which bottomInflated guards.
     */
    ViewStub twentyFourHourStub;

    private boolean bottomInflated;

    LinearLayout moreButton;

    LinearLayout forecastBg;

    RecyclerView daysRecycler;

    LinearLayout daysTopLayout;

    View lifeWeather;

    RelativeLayout lifeBg;

    SummaryItemView travItem;

    SummaryItemView fluItem;

    SummaryItemView sportItem;

    SummaryItemView uvIndexItem;

    View detailWeather;

    RelativeLayout detailBg;

    SummaryItemView pressureItem;

    SummaryItemView humidityItem;

    SummaryItemView precipitationItem;

    SummaryItemView visibilityItem;

    RelativeLayout windSpeedBg;

    /**
     * Both windmills are driven by ScrollChangeListener with the same speed.
     */
    WindmillView firstWindmill;

    WindmillView secondWindmill;

    TextView directionLabel;

    TextView speedLabel;

    LinearLayout daysWeather;

    LinearLayout detailWeatherLayout;

    LinearLayout lifeWeatherLayout;

    LinearLayout copyrightLayout;

    RelativeLayout windSpeedContainer;

    /**
     * A WeatherInfo owned by this holder and updated with copyFrom, so it is never the caller's
     * object; null when no weather has been accepted.
     */
    private WeatherInfo cityInfo;

    /**
     * City key read at init or at the last key change; when the stored key differs, a refresh is
     * forced.
     */
    private String cityKey;

    private String targetCity;

    /**
     * One-shot answer saved by isNeedRefresh: "Y" or "N" replays that result on the next call,
     * empty means no saved answer, and any other value is cleared and ignored.
     */
    private String refreshFlag;

    private boolean visible;

    TextView copyrightText;

    ImageView copyrightImage;

    LinearLayout twentyFourHourRoot;

    TextView headlineText;

    public boolean isInitialized() {
        return initialized;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * context must be set before initCityKey, which reads the key through it; bindViews also
     * attaches a listener that holds this holder.
     */
    public void init(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        this.initialized = true;
        bindViews(rootView);
        initCityKey();
    }

    /**
     * A saved flag answers first. Otherwise data counts as changed when weather appears or
     * disappears, or when the id, or a non-empty cached country, differs and weatherUpdated is
     * true; a change is copied into cityInfo. If data is unchanged, a new city key still forces a
     * refresh. When refreshSet is true, the answer is saved for the next call.
     */
    public boolean isNeedRefresh(WeatherInfo weatherInfo, boolean refreshSet, boolean weatherUpdated) {
        boolean isNeedRefresh = true;
        boolean dataChanged = false;
        Logger.log(TAG, "isNeedRefresh, mNeedRefresh:" + refreshFlag + ", recordIsNeedRefresh:" + refreshSet
                + ", isDistrictCity:" + weatherUpdated);
        // A recorded decision is consumed once
        if (!TextUtils.isEmpty(refreshFlag)) {
            if ("Y".equals(refreshFlag)) {
                refreshFlag = "";
                return true;
            } else if ("N".equals(refreshFlag)) {
                refreshFlag = "";
                return false;
            } else {
                // An unknown value is dropped and the normal comparison below runs.
                refreshFlag = "";
            }
        }

        // Example: a first call with null and no cache returns true; a second such call returns
        // false unless the city key changed.
        if (weatherInfo == null) {
            if (cityInfo == null && firstLoad) {
                firstLoad = false;
                dataChanged = true;
            } else if (cityInfo != null) {
                dataChanged = true;
            }
        } else {
            if (cityInfo != null) {
                // A different id or country counts as a change only when the caller says weather
                // was updated; otherwise the old copy stays.
                if (!cityInfo.getId().equals(weatherInfo.getId())) {
                    dataChanged = weatherUpdated;
                } else if (!TextUtils.isEmpty(cityInfo.getLocation().country) && !cityInfo.getLocation().country
                        .equals(weatherInfo.getLocation().country)) {
                    dataChanged = weatherUpdated;
                }
            } else {
                // The first weather for this card always counts as a change.
                dataChanged = true;
            }
        }

        if (dataChanged) {
            if (weatherInfo != null) {
                // Created once and then reused, so later changes overwrite the same object.
                if (cityInfo == null) {
                    cityInfo = new WeatherInfo();
                }
                cityInfo.copyFrom(weatherInfo);
            } else {
                cityInfo = null;
            }
        }

        String currentKey;
        // Short-circuit evaluation reads the key only when data is unchanged, so a data change
        // leaves cityKey as it was.
        if (!dataChanged && !(currentKey = loadCityKey()).equals(cityKey)) {
            isNeedRefresh = true;
            cityKey = currentKey;
        } else {
            // Reached when the key is unchanged or the data changed, so the answer is just
            // dataChanged.
            isNeedRefresh = dataChanged;
        }

        // Saving the answer makes the next call return it without comparing again, and that call
        // consumes the flag.
        if (refreshSet) {
            if (isNeedRefresh) {
                refreshFlag = "Y";
            } else {
                refreshFlag = "N";
            }
        }
        return isNeedRefresh;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTargetCity(String targetCity) {
        this.targetCity = targetCity;
    }

    /**
     * Binds the section containers first, then each group; bindAds also attaches the add-city
     * click listener.
     */
    private void bindViews(View rootView) {
        headlineText = (TextView) rootView.findViewById(R.id.tv_weather_headline_text);
        mainWeatherContainer = (LinearLayout) rootView.findViewById(R.id.main_weather_container);
        daysWeather = (LinearLayout) rootView.findViewById(R.id.days_weather);
        detailWeatherLayout = (LinearLayout) rootView.findViewById(R.id.detail_weather);
        windSpeedContainer = (RelativeLayout) rootView.findViewById(R.id.wind_speed_container);
        lifeWeatherLayout = (LinearLayout) rootView.findViewById(R.id.life_weather);
        twentyFourHourRoot = (LinearLayout) rootView.findViewById(R.id.twenty_four_hour_weather);
        bindRefresh(rootView);
        bindAds(rootView);
        bindToday(rootView);
        bindTwentyFour(rootView);
        bindForecast(rootView);
        bindLife(rootView);
        bindDetail(rootView);
        bindWind(rootView);
        bindCopyright(rootView);
    }

    /**
     * Reads the key through TemperatureFormatter with this holder's context, so context must
     * already be set.
     */
    private String loadCityKey() {
        return TemperatureFormatter.getCityKey(context);
    }

    private void initCityKey() {
        cityKey = loadCityKey();
    }

    private void bindRefresh(View rootView) {
        pullRefresh = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh);
        // The pull-to-refresh wrapper owns the real scroll view; scrollView is the inner one used
        // for scrolling and hit rects.
        scrollView = pullRefresh.getRefreshableView();
    }

    private void bindAds(View rootView) {
        adsButton = (ImageView) rootView.findViewById(R.id.iv_btn_ads);
        luckAdsContainer = (RelativeLayout) rootView.findViewById(R.id.luck_ads_container);
        adsText = (TextView) rootView.findViewById(R.id.iv_text_ads);
        roundLayout = (RoundRectLayout) rootView.findViewById(R.id.roundLayout);
        currentInfoLayout = (LinearLayout) rootView.findViewById(R.id.ly_weather_current_info);
        currentTopLayout = (RelativeLayout) rootView.findViewById(R.id.rl_weather_current_top);
        currentBottomLayout = (LinearLayout) rootView.findViewById(R.id.rl_weather_current_info_bottom);
        weatherTypeIcon = (ImageView) rootView.findViewById(R.id.iv_weather_type);
        temperatureLayout = (TemperatureLayout) rootView.findViewById(R.id.tl_weather_temp);
        conditionText = (TextView) rootView.findViewById(R.id.weather_condition);
        publishDateText = (TextView) rootView.findViewById(R.id.weather_publish_date);
        liveLayout = (LinearLayout) rootView.findViewById(R.id.ly_weather_live);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.details);
        buttonArea = (LinearLayout) rootView.findViewById(R.id.ly_btn_area);
        themeButton = (ImageView) rootView.findViewById(R.id.iv_btn_theme);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_btn_share);
        voiceButton = (ImageView) rootView.findViewById(R.id.iv_btn_voice);
        twentyFourButtonLayout = (FrameLayout) rootView.findViewById(R.id.iv_btn_24_layout);
        twentyFourButton = (ImageView) rootView.findViewById(R.id.iv_btn_24hours);
        twentyFourRipple = (RippleView) rootView.findViewById(R.id.iv_btn_24_ripple);
        // Uses the same id as mainWeatherContainer, so both fields refer to one view.
        weatherContainer = (LinearLayout) rootView.findViewById(R.id.main_weather_container);
        addCityLayout = (LinearLayout) rootView.findViewById(R.id.ly_add_city);
        // The listener keeps this holder and reads its context at click time.
        addCityLayout.setOnClickListener(new AddCityClickListener(this));

    }

    private void bindToday(View rootView) {
        todayWeather = (LinearLayout) rootView.findViewById(R.id.today_weather);
        tomorrowWeather = (LinearLayout) rootView.findViewById(R.id.tomorrow_weather);
    }

    private void bindTwentyFour(View rootView) {
        twentyFourHourWeather = (LinearLayout) rootView.findViewById(R.id.twenty_four_hour_weather);
        twentyFourHourBg = (LinearLayout) rootView.findViewById(R.id.twenty_four_hour_bg);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        switchButton = (ImageView) rootView.findViewById(R.id.switch_btn);
        twentyFourHourList = (RecyclerView) rootView.findViewById(R.id.twenty_four_hour_layout);
        twentyFourHourStub = (ViewStub) rootView.findViewById(R.id.twenty_four_hour_content_replace);
        moreButton = (LinearLayout) rootView.findViewById(R.id.more_btn);
    }

    public boolean isBottomInflated() {
        return bottomInflated;
    }

    /**
     * Inflates the 24-hour bottom stub once; later calls, and calls made before init, do nothing.
     */
    public void inflateBottom() {
        if (!bottomInflated && rootView != null) {
            // A ViewStub can be inflated only once, because inflating removes it from its parent;
            // the flag stops a second attempt.
            twentyFourHourStub.inflate();
            bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
            // The earlier lookup came before inflation, so the list is fetched again.
            twentyFourHourList = (RecyclerView) rootView.findViewById(R.id.twenty_four_hour_layout);
            bottomInflated = true;
        }
    }

    private void bindForecast(View rootView) {
        forecastBg = (LinearLayout) rootView.findViewById(R.id.forecast_bg);
        daysRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_days);
        daysTopLayout = (LinearLayout) rootView.findViewById(R.id.days_top_layout);
    }

    private void bindLife(View rootView) {
        lifeWeather = rootView.findViewById(R.id.life_weather);
        lifeBg = (RelativeLayout) rootView.findViewById(R.id.life_bg);
        travItem = (SummaryItemView) rootView.findViewById(R.id.trav);
        fluItem = (SummaryItemView) rootView.findViewById(R.id.flu);
        sportItem = (SummaryItemView) rootView.findViewById(R.id.sport);
        uvIndexItem = (SummaryItemView) rootView.findViewById(R.id.uv_index);
    }

    private void bindDetail(View rootView) {
        detailWeather = rootView.findViewById(R.id.detail_weather);
        detailBg = (RelativeLayout) rootView.findViewById(R.id.detail_bg);
        pressureItem = (SummaryItemView) rootView.findViewById(R.id.pressure);
        humidityItem = (SummaryItemView) rootView.findViewById(R.id.hum);
        precipitationItem = (SummaryItemView) rootView.findViewById(R.id.pcpn);
        visibilityItem = (SummaryItemView) rootView.findViewById(R.id.visibility);
    }

    private void bindWind(View rootView) {
        windSpeedBg = (RelativeLayout) rootView.findViewById(R.id.wind_speed_bg);
        firstWindmill = (WindmillView) rootView.findViewById(R.id.first_windmill);
        secondWindmill = (WindmillView) rootView.findViewById(R.id.second_windmill);
        directionLabel = (TextView) rootView.findViewById(R.id.label_direction);
        speedLabel = (TextView) rootView.findViewById(R.id.label_speed);
    }

    private void bindCopyright(View rootView) {
        copyrightText = (TextView) rootView.findViewById(R.id.copyright_txt);
        copyrightLayout = (LinearLayout) rootView.findViewById(R.id.copyright);
        copyrightImage = (ImageView) rootView.findViewById(R.id.copyright_img);
    }

    /**
     * Returns this holder's own copy, or null when no weather has been accepted.
     */
    public WeatherInfo getCityInfo() {
        return cityInfo;
    }
}
