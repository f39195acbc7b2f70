/*
 * Listener for theme lists; WallpaperDbManager's add task calls onFinished, passing true only when
 * it inserted a theme.
 */
package com.bravimex.weathergo.wallpaper.callback;

import com.bravimex.weathergo.wallpaper.WallpaperThemeData;

import java.util.List;

public interface ThemeDataListener {

    void onThemeListLoaded(List<WallpaperThemeData> themeDatas);

    void onFinished(boolean changed);
}
