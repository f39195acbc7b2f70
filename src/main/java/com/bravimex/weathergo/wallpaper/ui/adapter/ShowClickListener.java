/*
 * Click handler for a full-screen show page: when the adapter's context is a
 * WallpaperThemeShowActivity, a click calls its finishWithPosition; with any other context, or
 * none, the click does nothing.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.view.View;

import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeShowActivity;

class ShowClickListener implements View.OnClickListener {
    final WallpaperShowAdapter adapter;

    ShowClickListener(WallpaperShowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.context != null && adapter.context instanceof WallpaperThemeShowActivity) {
            ((WallpaperThemeShowActivity) adapter.context).finishWithPosition();
        }
    }
}
