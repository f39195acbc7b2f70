/*
 * Receives finished image saves for WallpaperImageLoader. Under the singleton's lock it puts the
 * bitmap into the memory cache, drops the pending download task for that image's key, and has the
 * disk cache rename the temporary file. When the bitmap or the image data is null, it only logs.
 */
package com.bravimex.weathergo.wallpaper;

import android.graphics.Bitmap;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.callback.ImageSaveCallback;

import java.io.File;

class WallpaperDownloadListener implements ImageSaveCallback {

    final WallpaperImageLoader loader;

    WallpaperDownloadListener(WallpaperImageLoader wallpaperImageLoader) {
        loader = wallpaperImageLoader;
    }

    @Override
    public void onImageSaved(Bitmap bitmap, File file, WallpaperImageData data) {
        Logger.log("WallpaperImageLoader", "[onDownloadSuccess]");
        // The lock is the singleton object. When this loader is the singleton, this is the same
        // monitor that the synchronized startDownload uses, so a task cannot be removed while
        // another request is reusing it.
        synchronized (WallpaperImageLoader.instance) {
            if (bitmap != null && data != null) {
                String key = loader.buildImageKey(data);
                Logger.log("WallpaperImageLoader", "[onDownloadSuccess] : name = " + key);
                loader.memoryCache.putBitmap(key, bitmap);
                // With the key gone, the next miss for this image creates a new task instead of
                // reusing this one.
                loader.loadingTasks.remove(key);
                loader.diskCache.renameTempWallpaperFile(loader.context, file, data);
            } else {
                Logger.log("WallpaperImageLoader", "[onDownloadSuccess] : data is null");
            }
        }
    }
}
