/*
 * Shows the cached wallpaper themes in a two-column grid. onCreate inflates the layout, clears the
 * new-wallpaper flag and sets up the action bar and grid layout. Each onResume reports the resume
 * to StatsReporter and then either builds the adapter from WallpaperThemeDataCache, sorted by
 * WallpaperOrderComparator, or, once an adapter exists, only asks it to refresh. onDestroy clears
 * the memory cache of WallpaperImageLoader.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.stats.StatsReporter;
import com.bravimex.weathergo.wallpaper.WallpaperImageLoader;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weathergo.wallpaper.storage.WallpaperPrefs;
import com.bravimex.weathergo.wallpaper.ui.adapter.GridItemDecoration;
import com.bravimex.weathergo.wallpaper.ui.adapter.WallpaperGridAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WallpaperThemeActivity extends WallpaperBaseActivity {

    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_theme_layout);
        initViews();
        setupView();
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.wallpaper_layout);
        // Opening the list marks the new-wallpaper preference as false.
        WallpaperPrefs.setNewWallpaper(this, false);
    }

    private void setupView() {
        setupActionBar();
        setupRecyclerLayout();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.actionbar_up_back_5_0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportResume(this);
        loadThemes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back key; the call still falls through to the default
            // handling afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new GridItemDecoration(this));
    }

    private void loadThemes() {
        // The adapter is built only on the first resume; later resumes reuse it and just refresh
        // its views, so the cache is not read or sorted again.
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            List<WallpaperThemeData> datas = WallpaperThemeDataCache.getInstance(this).getThemes();
            // Collections.sort reorders the list returned by getThemes in place.
            Collections.sort(datas, new WallpaperOrderComparator());
            mRecyclerView.setAdapter(new WallpaperGridAdapter(this, datas));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("WallpaperActivity", "[onDestroy]");
        WallpaperImageLoader.getInstance(this).clearMemoryCache();
    }

    // Theme id 0 comes first, the others are sorted by id descending
    private class WallpaperOrderComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            WallpaperThemeData wallpaperThemeData1 = (WallpaperThemeData) object1;
            WallpaperThemeData wallpaperThemeData2 = (WallpaperThemeData) object2;
            return compareWallpapers(wallpaperThemeData1, wallpaperThemeData2);
        }

        /**
         * Never returns 0, so equal ids compare as greater in both directions. For ids (0, 5) it
         * returns -1, putting 0 first; (5, 0) returns 1; (3, 7) returns 1, putting 7 before 3.
         */
        public int compareWallpapers(WallpaperThemeData wallpaperThemeData1, WallpaperThemeData wallpaperThemeData2) {
            int result = -1;
            if (wallpaperThemeData1.getThemeId() == 0 || wallpaperThemeData2.getThemeId() == 0) {
                if (wallpaperThemeData1.getThemeId() >= wallpaperThemeData2.getThemeId()) {
                    result = 1;
                }
            } else {
                if (wallpaperThemeData1.getThemeId() <= wallpaperThemeData2.getThemeId()) {
                    result = 1;
                }
            }
            return result;
        }
    }
}
