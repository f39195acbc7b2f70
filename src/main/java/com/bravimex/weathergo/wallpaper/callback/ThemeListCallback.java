/*
 * Receives the theme list read by WallpaperDbManager.getThemes, which is null when the table has
 * no rows.
 */
package com.bravimex.weathergo.wallpaper.callback;

import com.bravimex.weathergo.wallpaper.WallpaperThemeData;

import java.util.List;

public interface ThemeListCallback {

    void onThemesLoaded(List<WallpaperThemeData> themeDatas);
}
