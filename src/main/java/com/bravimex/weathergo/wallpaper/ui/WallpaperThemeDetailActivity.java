/*
 * Shows one wallpaper theme, picked by the "id" intent extra, as a swipeable pager of preview
 * pages with dot indicators and one action button whose label and click listener follow the
 * theme's status. onCreate reads the theme from WallpaperThemeDataCache, swaps the pager's
 * scroller, then builds pages from the theme's own images or, for theme id 0, from the bundled
 * default drawables. The click listeners call back into showDownloadProgress, cancelDownload and
 * applyWallpaper, while PackageDownloadListener moves the progress bar and button as
 * WallpaperPackageManager reports download and unzip events. A result for request code 102 moves
 * the pager to the returned page.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.bravimex.weathergo.DetailActivityMain;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.stats.AppHelper;
import com.bravimex.weathergo.stats.StatsReporter;
import com.bravimex.weathergo.wallpaper.ImageType;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weathergo.wallpaper.callback.DownloadListener;
import com.bravimex.weathergo.wallpaper.download.WallpaperPackageManager;
import com.bravimex.weathergo.wallpaper.dao.WallpaperDbManager;
import com.bravimex.weathergo.wallpaper.ui.adapter.WallpaperDetailAdapter;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WallpaperThemeDetailActivity extends WallpaperBaseActivity {

    /**
     * Bundled preview drawables shown for theme id 0; their count sets how many default pages and
     * dots are built.
     */
    public static final int[] defaultImages = new int[] {
            R.drawable.wallpaper_default_1,
            R.drawable.wallpaper_default_2
    };

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button actionButton;
    private ProgressBar progressBar;

    private WallpaperThemeData wallpaper;
    /**
     * One indicator per page, rebuilt by setupDots; onPageSelected highlights the entry at the
     * page position modulo its length.
     */
    private ImageView[] dots;

    private AppHelper usageTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_theme_detail_layout);
        usageTracker = AppHelper.getInstance(this);
        initViews();
        setupUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportResume(this);
    }

    private void initViews() {
        if (getIntent() != null) {
            // A missing or negative id leaves wallpaper null, which loadContent turns into a
            // hidden pager, dot row and button area.
            int id = getIntent().getIntExtra("id", -1);
            if (id > -1) {
                wallpaper = WallpaperThemeDataCache.getInstance(this).getThemeById(id);
            }
        }
        viewPager = (ViewPager) findViewById(R.id.wallpaper_detail_viewpager);
        // Must run after viewPager is found, because the replacement scroller is written into that
        // pager instance.
        setupPagerScroller();
        dotsLayout = (LinearLayout) findViewById(R.id.wallpaper_detail_dots);
        // Forced left-to-right so the first dot stays at the left edge in right-to-left locales as
        // well.
        dotsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        actionButton = (Button) findViewById(R.id.wallpaper_detail_btn);
        progressBar = (ProgressBar) findViewById(R.id.wallpaper_process_bar);
    }

    private void setupUi() {
        setupActionBar();
        loadContent();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.actionbar_up_back_5_0));
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("title");
            // A missing or empty title keeps the action bar's default title.
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
    }

    // Replaces the ViewPager's scroller to control the page scroll duration
    private void setupPagerScroller() {
        try {
            // Reflection reaches ViewPager's private mScroller field; if the lookup or assignment
            // throws, the stack trace is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            DetailScroller scroller = new DetailScroller(this);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int scaleScrollDistance(int originDistance) {
        // Duration in milliseconds is about 0.278 times the distance in pixels; a 1080-pixel
        // scroll gives (int)(0.2777778 × 1080) = 300 ms.
        return (int) (0.2777778f * originDistance);
    }
    public class DetailScroller extends Scroller {

        public DetailScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Only scrolls that begin at x 0 get the distance-based duration; any other start
            // keeps the duration the pager passed in.
            if (startX == 0) {
                duration = scaleScrollDistance(Math.abs(dx));
            }

            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    private void loadContent() {
        boolean showWallpaperDetail;
        // The do-while(false) runs once and lets each case break out as soon as it has chosen a
        // page source; the theme's own images win, so a theme with id 0 and a non-empty image list
        // shows its images rather than the defaults.
        do {
            if (wallpaper != null && wallpaper.getImages() != null && wallpaper.getImages().size() > 0) {
                showDetailPages();
                showWallpaperDetail = true;
                break;
            }
            if (wallpaper != null && wallpaper.getThemeId() == 0) {
                showDefaultPages();
                showWallpaperDetail = true;
                break;
            }
            showWallpaperDetail = false;
        } while (false);

        if (showWallpaperDetail) {
            viewPager.setVisibility(View.VISIBLE);
            dotsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.wallpaper_detail_btn_layout).setVisibility(View.VISIBLE);
            // Both branches that set showWallpaperDetail to true require a non-null wallpaper, so
            // the button is only configured for a real theme.
            updateDownloadButton(wallpaper);
        } else {
            viewPager.setVisibility(View.GONE);
            dotsLayout.setVisibility(View.GONE);
            findViewById(R.id.wallpaper_detail_btn_layout).setVisibility(View.GONE);
        }
    }

    private void showDetailPages() {
        // Each image gets an inflated page view with no parent and a WallpaperImageData carrying
        // that image's file name; the two lists match by index and go to the adapter together.
        setupDots(wallpaper.getImages().size());
        viewPager.addOnPageChangeListener(new DotPageChangeListener());

        List<View> pages = new ArrayList<>();
        List<WallpaperImageData> imageData = new ArrayList<>();

        for (int i = 0; i < wallpaper.getImages().size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.wallpaper_detail_item, null);
            pages.add(view);
            WallpaperImageData detailImage = buildPageItem(wallpaper, wallpaper.getImages().get(i), i);
            imageData.add(detailImage);
        }

        viewPager.setAdapter(new WallpaperDetailAdapter(this, pages, imageData));
    }

    private void showDefaultPages() {
        setupDots(defaultImages.length);
        viewPager.addOnPageChangeListener(new DotPageChangeListener());

        List<View> pages = new ArrayList<>();
        List<WallpaperImageData> imageData = new ArrayList<>();

        for (int i = 0; i < defaultImages.length; i++) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.wallpaper_detail_item, null);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.wallpaper_detail_img);
            imageView.setImageResource(defaultImages[i]);
            pages.add(rootView);
            // Default pages carry a null file name, since the drawable has already been set on the
            // page's ImageView.
            WallpaperImageData detailImage = buildPageItem(wallpaper, null, i);
            imageData.add(detailImage);
        }

        viewPager.setAdapter(new WallpaperDetailAdapter(this, pages, imageData));
    }

    /**
     * Order is the page index. Width, height and download size are left at 0 for these detail
     * entries.
     */
    private WallpaperImageData buildPageItem(WallpaperThemeData themeData, String fileName, int i) {
        WallpaperImageData data = new WallpaperImageData();
        // The data id is the theme id, so every page of one theme shares the same id and differs
        // only by order.
        data.setId(themeData.getThemeId());
        data.setOrder(i);
        data.setImageType(ImageType.DetailImage);
        data.setWidth(0);
        data.setHeight(0);
        data.setFolder(themeData.getFolder());
        data.setName(themeData.getName());
        data.setFileName(fileName);
        data.setDownloadSize(0L);
        data.setDownloaded(false);
        return data;
    }

    private class DotPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (dots != null) {
                for (int i = 0; i < dots.length; i++) {
                    // The modulo keeps the index inside the dot range; with 2 dots, position 3
                    // highlights dot 1.
                    if (i == position % dots.length) {
                        dots[i].setBackgroundResource(R.drawable.wallpaper_circle_select);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.wallpaper_circle_unselect);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void setupDots(final int size) {
        // Earlier dots are removed first so a repeated call replaces the row instead of adding a
        // second set.
        if (dotsLayout != null) {
            dotsLayout.removeAllViews();
        }
        if (dots != null) {
            dots = null;
        }
        // A size of 0 gives an empty array and an empty dot row.
        dots = new ImageView[size];
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.guide_dot_width), (int) getResources().getDimension(R.dimen.guide_dot_width));
            dots[i] = dot;
            // The first dot starts selected to match page 0; every later dot gets a start margin,
            // so spacing appears only between dots.
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.wallpaper_circle_select);
            } else {
                dots[i].setBackgroundResource(R.drawable.wallpaper_circle_unselect);
                params.setMarginStart((int) getResources().getDimension(R.dimen.guide_dot_margin));
            }
            dot.setLayoutParams(params);
            dotsLayout.addView(dot);
        }
    }

    private void updateDownloadButton(WallpaperThemeData data) {
        // Null data logs and hides the button; loadContent never reaches here with a null theme.
        if (data == null) {
            Logger.log("WallpaperDetailActivity", "[showWallpaperBtn] : data is null");
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            // Status picks the button: 1 and 2 download, 3 progress, 4 and 5 pause, 7 apply, 8
            // applied. Any other value leaves the button visible with whatever text and listener
            // it already had.
            switch (data.getStatus()) {
                case 1:
                case 2:
                    setDownloadButton();
                    break;
                case 3:
                    showDownloadProgress();
                    break;
                case 4:
                    setPauseButton();
                    break;
                case 5:
                    setPauseButton();
                    break;
                case 7:
                    setApplyButton();
                    break;
                case 8:
                    setAppliedButton();
                    break;
            }
        }

    }

    /**
     * Each button setter replaces text, background and listener together, so the label always
     * matches what a click will do.
     */
    private void setDownloadButton() {
        actionButton.setText(R.string.wallpaper_theme_download);
        actionButton.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        actionButton.setOnClickListener(new DownloadClickListener(this));
    }

    private void setApplyButton() {
        actionButton.setText(R.string.wallpaper_theme_apply);
        actionButton.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        actionButton.setOnClickListener(new ApplyClickListener(this));
    }

    private void setAppliedButton() {
        actionButton.setText(R.string.wallpaper_theme_already_apply);
        actionButton.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        actionButton.setOnClickListener(new AlreadyAppliedClickListener(this));
    }

    private void setPauseButton() {
        actionButton.setText(R.string.wallpaper_theme_download_pause);
        actionButton.setBackgroundResource(R.drawable.wallpaper_detail_btn_bg);
        // The paused state reuses the resume listener, which calls showDownloadProgress and so
        // requests the download again.
        actionButton.setOnClickListener(new ResumeDownloadClickListener(this));
    }

    /**
     * Initial progress is read from getZipDownloadSize and the total from getZipSize, both
     * narrowed to int. Download and resume clicks also land here, so each of them registers a new
     * listener with the package manager.
     */
    final void showDownloadProgress() {
        int progress = (int)wallpaper.getZipDownloadSize();
        int total = (int)wallpaper.getZipSize();
        actionButton.setText(formatPercent(progress, total));
        // The transparent background sets the progress state apart from the other button states,
        // which all use wallpaper_detail_btn_bg.
        actionButton.setBackgroundResource(R.drawable.wallpaper_detail_btn_transparent_bg);
        actionButton.setOnClickListener(new CancelDownloadClickListener(this));
        updateProgress(progress, total);

        registerDownloadListener();
    }

    private void registerDownloadListener() {
        // A fresh PackageDownloadListener is passed on each call; its callbacks update this
        // activity's progress bar and button.
        WallpaperPackageManager.getInstance(this).downloadThemePackage(wallpaper, new PackageDownloadListener());
    }

    final void cancelDownload() {
        WallpaperPackageManager.getInstance(this).cancelDownloadThemePackage(wallpaper);
    }

    final void applyWallpaper() {
        // With a null wallpaper the status and usage record are skipped, but selectTheme and the
        // navigation to the main screen still run.
        if (wallpaper != null) {
            // Status 8 is the value updateDownloadButton maps to the applied button.
            wallpaper.setStatus(8);
            // Usage is recorded under the theme id converted to a string.
            usageTracker.recordUsage(this, String.valueOf(wallpaper.getThemeId()));
        }
        WallpaperDbManager.getInstance(this).selectTheme(wallpaper);

        openMainDetail();
    }

    private void openMainDetail() {
        Intent detailIntent = new Intent();
        detailIntent.setClass(this, DetailActivityMain.class);
        // Starts the main detail screen without finishing this one, so back returns here.
        startActivity(detailIntent);
    }

    // Scales sizes above Integer.MAX_VALUE down so they fit the ProgressBar
    private void updateProgress(long progress, long total) {
        if (progressBar != null) {
            int max;
            int p;
            if (total > Integer.MAX_VALUE) {
                // The product is computed as a long and then multiplied as a float; for progress
                // 1,073,741,824 of total 4,294,967,296 the ratio is a quarter of
                // Integer.MAX_VALUE, about 536.9 million.
                float ratio = Integer.MAX_VALUE * progress * 1.0f / total;
                p = (int) ratio;
                // Any result below 1, zero progress included, is raised to 1; max is always
                // Integer.MAX_VALUE on this branch.
                if (p < 1) {
                    max = Integer.MAX_VALUE;
                    p = 1;
                } else {
                    max = Integer.MAX_VALUE;
                }
            } else {
                max = (int) total;
                p = (int) progress;
            }
            // Setters run only when the value changes, so repeated progress callbacks with the
            // same numbers leave the bar alone.
            if (progressBar.getMax() != max) {
                progressBar.setMax(max);
            }
            if (progressBar.getProgress() != p) {
                progressBar.setProgress(p);
            }
        }
    }

    private String formatPercent(int progress, int total) {
        // A zero total becomes 1 to avoid dividing by zero, and progress above total caps the
        // ratio at 1; 50 of 200 gives 0.25, shown as "25%", while 300 of 200 and 5 of 0 both show
        // "100%".
        if (total == 0) {
            total = 1;
        }
        if (total < progress) {
            total = progress;
        }
        // The division is done in float and widened to double before DecimalFormat multiplies it
        // by 100.
        double ratio = 1.0f * progress / total;
        DecimalFormat format = new DecimalFormat("0%");
        return format.format(ratio);
    }

    private class PackageDownloadListener implements DownloadListener {
        @Override
        public void onStart() {
            Logger.log("WallpaperDetailActivity", "[onPackageDownloadStart]");
        }

        @Override
        public void onProgress(long progress, long total) {
            // Updates are skipped while either view is missing; the bar gets the long values, and
            // the label uses values narrowed to int.
            if (progressBar != null) {
                if (actionButton != null) {
                    updateProgress(progress, total);
                    actionButton.setText(formatPercent((int)progress, (int)total));
                }
            }
        }

        @Override
        public void onSuccess(String downloadFile) {
            Logger.log("WallpaperDetailActivity", "[onPackageDownloadSuccess] : file = " + downloadFile);
        }

        @Override
        public void onCancel() {
            Logger.log("WallpaperDetailActivity", "[onPackageDownloadCancel]");
        }

        @Override
        public void onPause() {
            Logger.log("WallpaperDetailActivity", "[onPackageDownloadPause]");
            setPauseButton();
        }

        @Override
        public void onError(String msg) {
            Logger.log("WallpaperDetailActivity", "[onPackageDownloadFail] : msg = " + msg);
            // A failed download, or a failed unzip (its zip is deleted), falls back to the pause
            // button, whose click starts the download again.
            setPauseButton();
        }

        @Override
        public void onComplete() {
            Logger.log("WallpaperDetailActivity", "[onUnzipPackageSuccess]");
            // The apply button appears once unzipping succeeds, not when the download finishes.
            setApplyButton();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is read as a page index; negative codes such as RESULT_OK (-1) are
        // ignored, and the pages are refreshed before the pager moves.
        if (102 == requestCode) {
            if (resultCode >= 0) {
                if (viewPager != null) {
                    if (viewPager.getAdapter() != null) {
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(resultCode);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached image-data list that WallpaperThemeShowActivity reads, once this
        // screen is destroyed.
        WallpaperThemeDataCache.getInstance(this).setImageDataList(null);
    }
}
