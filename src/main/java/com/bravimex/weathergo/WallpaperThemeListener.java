/*
 * Receives the loaded theme list, records when it was requested, and stores a non-empty list in
 * the wallpaper database; onFinished only logs the result it is given.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.callback.ThemeDataListener;
import com.bravimex.weathergo.wallpaper.dao.WallpaperDbManager;
import com.bravimex.weathergo.wallpaper.storage.WallpaperPrefs;

import java.util.List;

class WallpaperThemeListener implements ThemeDataListener {
    final DetailActivityMain main;

    WallpaperThemeListener(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void onFinished(boolean result) {
        Logger.log("DetailActivityMain", "[onNewTheme] : result = " + result);
    }

    @Override
    public void onThemeListLoaded(List<WallpaperThemeData> themeDatas) {
        // The time is saved even for a null or empty list, so an empty reply still counts as a
        // request.
        WallpaperPrefs.setRequestTime(main, System.currentTimeMillis());
        if (themeDatas != null && themeDatas.size() > 0) {
            // Passes this listener along with the themes to the database write.
            WallpaperDbManager.getInstance(main).addThemes(themeDatas, this);
        }
    }
}
