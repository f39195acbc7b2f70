/*
 * Click handler for a detail page whose image needs no loading; a click with a non-null item hands
 * it to the adapter's openTheme, which starts the full-screen show activity.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.view.View;

import com.bravimex.weathergo.wallpaper.WallpaperImageData;

class DetailClickListener implements View.OnClickListener {
    final WallpaperDetailAdapter adapter;
    final WallpaperImageData item;

    DetailClickListener(WallpaperDetailAdapter adapter, WallpaperImageData item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (item == null)
            return;
        adapter.openTheme(item);
    }
}
