/*
 * Forwards a click on the detail activity's apply button to applyWallpaper, which selects the
 * theme and opens the main screen.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final WallpaperThemeDetailActivity activity;
    ApplyClickListener(WallpaperThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyWallpaper();
    }
}
