package com.bravimex.weathergo.wallpaper.ui;

import android.view.View;

class CancelDownloadClickListener implements View.OnClickListener {
    final WallpaperThemeDetailActivity activity;
    CancelDownloadClickListener(WallpaperThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The button is not changed here; PackageDownloadListener.onPause sets the pause button.
        activity.cancelDownload();
    }
}
