/*
 * Base class with empty theme-ready and bitmap-ready callbacks, so subclasses override only the
 * ones they need.
 */
package com.bravimex.weathergo.wallpaper.callback;

import android.graphics.Bitmap;

import com.bravimex.weathergo.wallpaper.WallpaperImageData;

public class WallpaperCallbackAdapter {

    public void onThemeReady(WallpaperImageData wallpaper) {
    }

    public void onBitmapReady(Bitmap bitmap, WallpaperImageData wallpaper) {
    }
}
