/*
 * Click handler for the default-theme grid cell: it keeps the grid adapter, the title and the
 * theme, and on a click asks the adapter to open the detail screen for that theme's id.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.view.View;

import com.bravimex.weathergo.wallpaper.WallpaperThemeData;

class DefaultThemeClickListener implements View.OnClickListener {
    final WallpaperGridAdapter gridAdapter;
    final String title;
    final WallpaperThemeData theme;

    DefaultThemeClickListener(WallpaperGridAdapter gridAdapter, String title, WallpaperThemeData theme) {
        this.gridAdapter = gridAdapter;
        this.title = title;
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        gridAdapter.startDetail(title, theme.getThemeId());
    }
}
