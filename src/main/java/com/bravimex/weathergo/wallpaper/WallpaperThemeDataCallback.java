/*
 * Receives the theme list for WallpaperThemeDataCache. It replaces the cache's list, indexes each
 * theme by id and picks the current theme.
 */
package com.bravimex.weathergo.wallpaper;

import com.bravimex.weathergo.wallpaper.callback.ThemeListCallback;

import java.util.List;

class WallpaperThemeDataCallback implements ThemeListCallback {

    final WallpaperThemeDataCache cache;

    WallpaperThemeDataCallback(WallpaperThemeDataCache dataCache) {
        cache = dataCache;
    }

    @Override
    public void onThemesLoaded(List<WallpaperThemeData> themeDatas) {
        if (themeDatas != null && themeDatas.size() > 0) {
            // The given list becomes the cache's list as it is. Ids from an earlier load stay in
            // themesById, and a null or empty list changes nothing.
            cache.themes = themeDatas;
            // If several themes have status 8, the last one in the list becomes current.
            for (WallpaperThemeData data : themeDatas) {
                if (data.getStatus() == 8) {
                    // A current theme set earlier is kept when no theme in this list has status 8.
                    cache.currentThemeId = data.getThemeId();
                }
                cache.themesById.put(data.getThemeId(), data);
            }
        }
    }
}
