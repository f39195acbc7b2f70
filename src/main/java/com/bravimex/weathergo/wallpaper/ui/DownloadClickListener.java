/*
 * Forwards a click on the download button to showDownloadProgress, which switches the button to
 * the progress state and requests the package download.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final WallpaperThemeDetailActivity activity;
    DownloadClickListener(WallpaperThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDownloadProgress();
    }
}
