/*
 * Acts as the launch screen and finally hands off to the main detail screen through launchMain. It
 * first sets up an immersive window, then shows one of three things: the guide pages, a
 * full-screen splash ad, or a plain welcome layout. The ad path checks runtime permissions, loads
 * the ad on a worker thread and reacts to the SDK listener callbacks; message 1 is queued on
 * handler 10 s ahead, and those callbacks remove it. handleIntent captures extras from the
 * starting intent and launchMain forwards them, starting the next screen at most once per
 * instance. A static sInstance lets finishSplash close the screen from outside.
 */
package com.bravimex.weathergo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weathergo.ads.AdConfig;
import com.bravimex.weathergo.ads.AdManager;
import com.bravimex.weathergo.ads.AdType;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.stats.AppHelper;
import com.bravimex.weathergo.settings.PermissionState;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailActivity extends Activity implements View.OnClickListener, SplashADListener{
    /**
     * Set in onCreate and cleared in onDestroy or finishSplash, so it refers to the splash screen
     * only while that screen exists.
     */
    private static DetailActivity sInstance;
    /**
     * Guards launchMain so the next screen starts at most once, even when several paths (dismiss,
     * click, delayed start) reach it.
     */
    private boolean mLaunched = false;
    /**
     * Notification extras that handleIntent copies from the intent and launchMain passes on
     * unchanged to the main screen.
     */
    private boolean fromNotification;
    private String notificationCityId;
    private long notificationTime;
    private boolean notificationClick24Hour;

    private boolean startupFlag;
    private SharedPreferences prefs;

    private ViewPager guideViewPager;
    private LinearLayout dotsLayout;
    private ImageView[] dots;

    SplashAD splashAD;
    private ViewGroup splashTop;
    ViewGroup splashContainer;
    private ViewGroup splashBottom;
    TextView skipView;
    Timer countdownTimer;
    /**
     * -1 means the skip countdown has not started; onADTick sets it to 3000 ms and CountdownTask
     * lowers it by 1000 each period, never below 0.
     */
    long remainingTime = -1;
    /**
     * Receives message 0 (sent 5 s after the guide is shown, or on a guide tap) and message 1
     * (queued 10 s after an ad load starts); onDestroy removes both.
     */
    Handler handler = new WelcomeHandler(this);
    /**
     * Posted with a 1 s delay on every path that skips the ad or fails to get one.
     */
    private Runnable delayedStart = new MainLaunchRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Lollipop and later get transparent status and navigation bars, drawn by the app with
        // content laid out behind them; KitKat only gets a translucent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 清除半透明状态栏和导航栏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 全屏布局，并且隐藏虚拟按键
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);

            // Required for the setStatusBarColor and setNavigationBarColor calls below to take
            // effect.
            window.addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        sInstance = this;

        prefs = getSharedPreferences("startupInspectFlag", Context.MODE_PRIVATE);
        //初始化引导模块标识
        startupFlag = isGuideNeeded();
        boolean showAcLink = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_ac_link", false);
        // The guide needs both the guide flag and the show_ac_link preference; it clears its
        // stored flag at once and sends message 0 after 5 s.
        if(startupFlag && showAcLink){
           setContentView(R.layout.accu_guide);
           saveGuideFlag(false);
            initGuide();
            handler.sendEmptyMessageDelayed(0, 5000);
        }else{
            if(AdManager.isSplashEnabled(this)){
                window.setBackgroundDrawableResource(R.drawable.welcome_bg_sugar);
                setContentView(R.layout.welcome_zh);
                initSplashViews();

                AdConfig config = AdManager.getSplashConfig(this);
                long showInterval = AdManager.getShowInterval(this);
                long lastShowTime = getAdShowTime(this);
                // All four conditions must hold: the configured type is AdType.GdtOpenScreen,
                // phone-state permission is granted, the run is not a monkey test, and more than
                // showInterval ms have passed since the last shown ad. For example, with
                // showInterval 3600000 and a last show 1800000 ms ago, the ad is skipped. abs()
                // makes a clock that moved backwards count by its distance as well.
                if (config != null && config.getType() == AdType.GdtOpenScreen
                        && PermissionState.getInstance().isPhoneStatePermitted()
                        && !ActivityManager.isUserAMonkey()
                        && Math.abs(System.currentTimeMillis() - lastShowTime) > showInterval) {
                    showSplashAd();
                } else {
                    // If any condition fails, the screen just waits 1 s and runs delayedStart.
                    handler.postDelayed(delayedStart, 1000);
                }
            }else{
                setContentView(R.layout.welcome_en);
                handler.postDelayed(delayedStart, 1000);
            }
        }

        // Fills the notification fields and launch origin that launchMain later forwards;
        // onNewIntent repeats this step for a new intent.
        handleIntent();
        Logger.info("WelcomeActivity", "onNewIntent, onCreate:"+fromNotification);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //初始化引导
    private void initGuide() {
        guideViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        guideViewPager.setOnClickListener(this);
            dotsLayout = (LinearLayout) findViewById(R.id.dots);
        // Two blank, clickable pages; the dot count comes from the page list size, so the pages
        // and the indicator stay in step.
        List<ImageView> pages = new ArrayList<ImageView>();
        ImageView page1 = createGuideImage();
        ImageView page2 = createGuideImage();
        pages.add(page1);
        pages.add(page2);
        initDots(pages.size());
        guideViewPager.setAdapter(new GuidePagerAdapter(pages));
        guideViewPager.addOnPageChangeListener(new GuidePageListener());
    }

    private class GuidePageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            if (dots != null) {
                for (int i = 0; i < dots.length; i++) {
                    // arg0 is the selected page; the modulo keeps the index inside the dots array
                    // even if the adapter held more pages than dots.
                    if (i == arg0 % dots.length) {
                        dots[i].setBackgroundResource(R.drawable.circle_select_white);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.circle_unselect);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private ImageView createGuideImage(){
        ImageView image1 = new ImageView(this);
        image1.setScaleType(ScaleType.FIT_XY);
        image1.setOnClickListener(new DetailClickListener(this));
        return image1;
    }

    private void initDots(int n) {
        if (dotsLayout != null) {
            // Clears dots left by an earlier call, so repeated calls do not stack indicators.
            dotsLayout.removeAllViews();
        }
        if (dots != null) {
            dots = null;
        }
        dots = new ImageView[n];
        for (int i = 0; i < n; i++) {
            ImageView dotView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.guide_dot_width), (int) getResources().getDimension(R.dimen.guide_dot_width));
            dots[i] = dotView;
            if (i == 0) {// 第一个ImageView高亮
                dots[i].setBackgroundResource(R.drawable.circle_select_white);
            } else {
                dots[i].setBackgroundResource(R.drawable.circle_unselect);
                // Only dots after the first get a left margin, so the row starts flush.
                params.leftMargin = (int)getResources().getDimension(R.dimen.guide_dot_margin);
            }
            dotView.setLayoutParams(params);
            dotsLayout.addView(dotView);
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {
        private List<ImageView> pages;
        GuidePagerAdapter( List<ImageView> pages) {
            this.pages = pages;
        }
        @Override
        public int getCount() {
            int count = 0;
            // A null or empty page list gives zero pages.
            if( pages != null && pages.size()>0){
                count = pages.size();
            }
            return count;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches each page to its view.
            return arg0 == arg1;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it whenever
            // notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    // 引导页当前关闭
    private boolean isGuideNeeded(){
        return false;
    }

    private void saveGuideFlag(Boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showNewFunctionFlag2", flag);
        // commit writes synchronously on the calling thread, so the flag is stored before the
        // guide continues.
        editor.commit();
        Logger.debug("WelcomeActivity", "storage showNewFunctionFlag success.");
    }

    //初始化开屏广告页中View
    private void initSplashViews() {
        splashTop = (ViewGroup) findViewById(R.id.splash_top);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        // Hidden until onADTick first reports the remaining time.
        skipView.setVisibility(View.INVISIBLE);
        splashBottom = (ViewGroup) findViewById(R.id.splash_bottom);
        int selfWidth = getResources().getDisplayMetrics().widthPixels;
        int selfHeight = getResources().getDisplayMetrics().heightPixels;
        // Dividing by 0.6666667 makes the ad area 1.5 times the screen width, a 2:3 portrait box.
        // For example, 1080 px wide gives 1620 px; on a 2340 px tall screen the top is capped at
        // 1620 and the bottom panel gets (2340 - 1620) * 0.7 / 2 = 252 px of padding above and
        // below. If the screen is no taller than that, the ad area fills the screen and the bottom
        // panel is removed.
        int height = (int) (selfWidth / 0.6666667f);
        LayoutParams params = splashTop.getLayoutParams();
        if (selfHeight > height) {
            params.height = height;
            splashBottom.setVisibility(View.VISIBLE);
            int p = (int) ((selfHeight - height) * 0.7F / 2.0F);
            splashBottom.setPadding(splashBottom.getPaddingStart(), p, splashBottom.getPaddingEnd(), p);
        } else {
            params.height = LayoutParams.MATCH_PARENT;
            splashBottom.setVisibility(View.GONE);
        }
        splashTop.setLayoutParams(params);
    }

    private void showSplashAd() {
        // From Android M the runtime permissions are checked first; on earlier versions they are
        // granted at install, so the ad loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            loadAd();
        }
    }

    private void loadAd() {
        Logger.debug("WelcomeActivity", "requestAd");
        // SplashAdLoader runs the ad request off the main thread. Message 1 is queued 10 s ahead
        // and removed by onADDismissed, onNoAD and onADClicked, so it only arrives if none of them
        // is called in time.
        new Thread(new SplashAdLoader(this)).start();
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // If nothing is missing, the ad loads immediately; otherwise it waits for
        // onRequestPermissionsResult with request code 1024.
        if (permissions.size() == 0) {
            loadAd();
        } else {
            String[] permissionStrings = new String[permissions.size()];
            permissions.toArray(permissionStrings);
            requestPermissions(permissionStrings, 1024);
        }
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        boolean granted = true;
        // A single denial fails the check; an empty result array, as after a cancelled request,
        // passes because the loop never runs.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The ad loads only for the 1024 request with nothing denied; any other result falls back
        // to the delayed launch.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            loadAd();
        } else {
            handler.postDelayed(delayedStart, 1000);
        }
    }

    @Override
    public void onADDismissed() {
        Logger.debug("WelcomeActivity", "onADDismissed");
        // Removing message 1 before launching stops the pending 10 s message from arriving after
        // the ad is done.
        handler.removeMessages(1);
        launchMain();
    }
    @Override
    public void onNoAD(AdError adError) {
        Logger.debug("WelcomeActivity", "onNoAD code = " + adError.getErrorCode() + " msg = "
                + adError.getErrorMsg());
        handler.removeMessages(1);
        // With no ad to show, launch follows after the usual 1 s delay.
        handler.postDelayed(delayedStart, 1000);

    }
    @Override
    public void onADPresent() {
        Logger.debug("WelcomeActivity", "onADPresent");
        // Stores the show time that onCreate compares with showInterval before it requests the
        // next ad.
        saveAdShowTime(this);
    }
    @Override
    public void onADClicked() {
        Logger.debug("WelcomeActivity", "onADClicked");
        handler.removeMessages(1);
        launchMain();
    }
    @Override
    public void onADTick(long millisUntilFinished) {
        // Only acts while remainingTime is still -1. If the first tick is 3000 ms or less,
        // remainingTime stays -1 and each later tick writes the rounded seconds directly (2600 ms
        // shows 3). Otherwise the label is fixed at 3 and a timer counts it down.
        if (remainingTime < 0) {
            if (millisUntilFinished <= 3000) {
                if (skipView != null) {
                    skipView.setVisibility(View.VISIBLE);
                    skipView.setText(getString(R.string.gdt_skip, Math.round((float)millisUntilFinished / 1000)));
                }
            } else {
                remainingTime = 3000;
                if (skipView != null) {
                    skipView.setVisibility(View.VISIBLE);
                    skipView.setText(getString(R.string.gdt_skip,
                            Math.round((float)remainingTime / 1000)));
                }
                // 每隔广告时长的四分之一刷新一次跳过倒计时
                long period = millisUntilFinished * 1000 / 4000;
                // With a first tick of 5000 ms the period is 1250 ms, so the label goes 3, 2, 1,
                // 0, reaching 0 at 3750 ms and staying there.
                countdownTimer = new Timer();
                countdownTimer.schedule(new CountdownTask(), period, period);
            }
        }
    }

    class CountdownTask extends TimerTask {
        final DetailActivity activity = DetailActivity.this;

        private CountdownTask() {
        }

        @Override
        public void run() {
            remainingTime -= 1000;
            // Clamped so the label never shows a negative count.
            if (remainingTime < 0) {
                remainingTime = 0;
            }
            if (skipView != null) {
                // Timer tasks run on a background thread; posting to skipView moves the label
                // update onto the view's UI thread.
                skipView.post(new SkipCountdownRunnable(this));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so handleIntent and launchMain read the new extras
        // and action.
        setIntent(intent);
        handleIntent();
        Logger.info("WelcomeActivity", "onNewIntent, mFromNotification:"+fromNotification);
    }

    @Override
    public void onBackPressed() {
        Logger.debug("WelcomeActivity", "onBackPressed.");
    }

    @Override
    protected void onDestroy() {
        Logger.debug("WelcomeActivity", "onDestroy.");
        super.onDestroy();
        // Drops pending guide and ad messages so they are not handled after destruction.
        handler.removeMessages(0);
        handler.removeMessages(1);
        sInstance = null;
        if (splashAD != null) {
            splashAD = null;
        }
        if (countdownTimer != null) {
            // Stops the countdown timer's thread; purge removes the cancelled task from its queue.
            countdownTimer.cancel();
            countdownTimer.purge();
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("notification", false);
            notificationCityId = intent.getStringExtra("notification_city_id");
            notificationTime = intent.getLongExtra("notification_time", 0);
            notificationClick24Hour = intent.getBooleanExtra("notification_click_24hour", false);
            String originId = intent.getStringExtra("app_launch_from");
            // A missing or empty app_launch_from, or no intent at all, records the origin as
            // launcher.
            if (!TextUtils.isEmpty(originId)) {
                AppHelper.getInstance(this).setLaunchOrigin(originId);
            } else {
                AppHelper.getInstance(this).setLaunchOrigin("launcher");
            }
        } else {
            AppHelper.getInstance(this).setLaunchOrigin("launcher");
        }
    }

    public void launchMain() {
        if (!mLaunched) {
            // launchMain does not finish this screen; finishSplash or destruction closes it.
            mLaunched = true;
            Logger.info("WelcomeActivity", "nthpower action:%s", getIntent().getAction());
            // The add-city shortcut opens city search in a new task instead of the main screen and
            // skips the notification extras.
            if ("com.bravimex.weathergo.ACTION_SHORTCUT_ADD_CITY".equals(getIntent().getAction())) {
                Intent searchIntent = new Intent(this, SearchCityActivity.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                searchIntent.putExtra("extra_shortcut_add_city", true);
                startActivity(searchIntent);
                return;
            }
            // The extras that handleIntent read are forwarded under the same keys.
            Intent intent = new Intent(this, DetailActivityMain.class);
            intent.putExtra("notification", fromNotification);
            intent.putExtra("notification_city_id", notificationCityId);
            intent.putExtra("notification_time", notificationTime);
            intent.putExtra("notification_click_24hour", notificationClick24Hour);
            startActivity(intent);
        }
    }

    public static void finishSplash() {
        // Skips an instance that is already finishing or destroyed, then clears the reference so a
        // second call does nothing.
        if (sInstance != null && !sInstance.isDestroyed() && !sInstance.isFinishing()) {
            sInstance.finish();
            sInstance = null;
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.guide_viewpager:
                // A tap on the guide pager sends message 0 at once instead of waiting for the
                // delayed one.
                handler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    private void saveAdShowTime(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // commit writes synchronously, so the next launch reads this time even if the process ends
        // soon after.
        editor.putLong("open_ad_show_time", System.currentTimeMillis());
        editor.commit();
    }

    private long getAdShowTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when no ad has been shown, so the interval check passes on first run
        // unless showInterval exceeds the current epoch milliseconds.
        return pref.getLong("open_ad_show_time", 0);
    }
}
