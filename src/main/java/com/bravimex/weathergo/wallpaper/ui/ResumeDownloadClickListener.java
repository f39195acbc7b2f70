/*
 * Handles the paused-download button by calling the same showDownloadProgress as the download
 * button, so resuming requests the package download again.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.view.View;

class ResumeDownloadClickListener implements View.OnClickListener {
    final WallpaperThemeDetailActivity activity;
    ResumeDownloadClickListener(WallpaperThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDownloadProgress();
    }
}
