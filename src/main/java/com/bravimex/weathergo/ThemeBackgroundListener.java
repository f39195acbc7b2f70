/*
 * Connects wallpaper loading to the main screen. When the loader reports a bitmap, the listener
 * wraps it in a BitmapDrawable built with DetailActivityMain's resources and passes it to
 * fadeInBackground. Other callbacks keep WallpaperCallbackAdapter's behaviour.
 */
package com.bravimex.weathergo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.callback.WallpaperCallbackAdapter;

/**
 * Fades the applied theme's image in as the main screen's background once the wallpaper loader
 * has it (at once from memory or the theme's files, else on the main thread after the download).
 */
class ThemeBackgroundListener extends WallpaperCallbackAdapter {
    final DetailActivityMain main;

    ThemeBackgroundListener(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, WallpaperImageData wallpaper) {
        // A null bitmap is ignored, so the current background stays in place.
        if (bitmap != null) {
            main.fadeInBackground(new BitmapDrawable(main.getResources(), bitmap));
        }
    }
}
