/*
 * A single callback that receives a saved wallpaper bitmap together with its file and image data.
 */
package com.bravimex.weathergo.wallpaper.callback;

import android.graphics.Bitmap;

import com.bravimex.weathergo.wallpaper.WallpaperImageData;

import java.io.File;

public interface ImageSaveCallback {

    void onImageSaved(Bitmap bitmap, File bitmapFile, WallpaperImageData imageData);
}
