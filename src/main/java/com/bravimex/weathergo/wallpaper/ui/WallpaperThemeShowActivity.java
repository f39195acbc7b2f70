/*
 * Shows the image list held in WallpaperThemeDataCache as a full-screen pager, starting at the
 * "position" intent extra. Each page is an ImageView tagged with its WallpaperImageData and handed
 * to WallpaperShowAdapter. ShowPageChangeListener keeps the position field at the selected page,
 * and the back key finishes with that position as the result code so the caller can show the same
 * page.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.stats.StatsReporter;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weathergo.wallpaper.ui.adapter.WallpaperShowAdapter;

import java.util.ArrayList;
import java.util.List;

public class WallpaperThemeShowActivity extends Activity {

    private ViewPager viewPager;
    /**
     * -1 means no extra was given; initViews turns it into 0, and afterwards it follows the
     * selected page.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag hides the status bar; setFullscreenUi also lays content out
        // behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wallpaper_theme_show_layout);
        initViews();
        setupUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportResume(this);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.wallpaper_show_viewpager);
        viewPager.addOnPageChangeListener(new ShowPageChangeListener());

        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", -1);
        }
        if (-1 == position) {
            position = 0;
        }
    }

    private void setupUi() {
        setFullscreenUi();
        loadWallpapers();
    }

    private void setFullscreenUi() {
        // The layout flags are applied only on Lollipop and later; older versions keep just the
        // fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
    }

    private void loadWallpapers() {
        List<WallpaperImageData> imageDatas = WallpaperThemeDataCache.getInstance(this).getImageDataList();
        // A null or empty list sets no adapter and leaves the pager blank, yet back still returns
        // the position.
        if (imageDatas != null && imageDatas.size() > 0) {
            List<ImageView> pages = new ArrayList<>();
            for (WallpaperImageData imageData : imageDatas) {
                ImageView imageView = new ImageView(this);
                imageView.setTag(imageData);
                pages.add(imageView);
            }
            WallpaperShowAdapter adapter = new WallpaperShowAdapter(this, pages);
            viewPager.setAdapter(adapter);
            // ViewPager clamps the index to the page count, so an out-of-range extra lands on the
            // first or last page.
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through finishWithPosition instead of the default handling, so a result
        // is always set before finishing.
        finishWithPosition();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    // Returns the currently shown page as the result code
    public void finishWithPosition() {
        // Page 0 yields the same code as RESULT_CANCELED, and any page index is non-negative.
        setResult(position);
        finish();
    }

    private class ShowPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Qualified with the outer class because the parameter shadows the field of the same
            // name.
            WallpaperThemeShowActivity.this.position = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
