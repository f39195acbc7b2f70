/*
 * Ignores clicks on the detail activity's applied-state button, so pressing an already applied
 * theme does nothing.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.view.View;

class AlreadyAppliedClickListener implements View.OnClickListener {
    final WallpaperThemeDetailActivity activity;
    AlreadyAppliedClickListener(WallpaperThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // nothing
    }
}
