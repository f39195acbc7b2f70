/*
 * Click handler attached once a detail page's bitmap has loaded; it reaches the pager adapter
 * through the load listener's adapter field and, for a non-null item, calls openTheme to start the
 * full-screen show activity.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.view.View;

import com.bravimex.weathergo.wallpaper.WallpaperImageData;

class DetailImageClickListener implements View.OnClickListener {
    final WallpaperDetailAdapter.DetailImageLoadListener loadListener;
    final WallpaperImageData item;

    DetailImageClickListener(WallpaperDetailAdapter.DetailImageLoadListener loadListener, WallpaperImageData item) {
        this.loadListener = loadListener;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (item == null)
            return;
        loadListener.adapter.openTheme(item);
    }
}
