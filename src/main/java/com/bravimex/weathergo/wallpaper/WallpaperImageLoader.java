/*
 * Loads wallpaper bitmaps in three tiers: memory cache, then files on disk, then a background
 * download. A hit in memory or on disk calls the callback at once on the calling thread. A full
 * miss starts or reuses one ImageDownloadTask per image key, tracked in the static loadingTasks
 * map. When a task finishes, WallpaperDownloadListener fills the memory cache, removes the task
 * and renames its temporary file. Keys are name/fileName, so two images that differ only in folder
 * share one cache entry and one task.
 */
package com.bravimex.weathergo.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.cache.BitmapMemoryCache;
import com.bravimex.weathergo.wallpaper.cache.ImageFileCache;
import com.bravimex.weathergo.wallpaper.callback.ImageSaveCallback;
import com.bravimex.weathergo.wallpaper.callback.WallpaperCallbackAdapter;
import com.bravimex.weathergo.wallpaper.download.ExecutorManager;
import com.bravimex.weathergo.wallpaper.net.ImageDownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class WallpaperImageLoader {

    Context                                        context;
    BitmapMemoryCache                              memoryCache;
    ImageFileCache                                 diskCache;
    /**
     * Volatile so the double-checked getInstance never sees a partly built loader.
     */
    static volatile WallpaperImageLoader           instance     = null;
    /**
     * Static map keyed by buildImageKey. Entries are removed only by WallpaperDownloadListener,
     * and only when a bitmap and its data arrive. Until then, startDownload reuses the task for
     * that key.
     */
    static Map<String, ImageDownloadTask> loadingTasks = new LinkedHashMap<String, ImageDownloadTask>();

    /**
     * One listener per loader, passed to every task this loader creates.
     */
    private ImageSaveCallback downloadListener = new WallpaperDownloadListener(this);

    public static WallpaperImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperImageLoader.class) {
                if (instance == null) {
                    // Keeps the application context so the singleton holds no Activity. Contexts
                    // passed on later calls are ignored.
                    instance = new WallpaperImageLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    WallpaperImageLoader(Context context) {
        this.context = context;
        memoryCache = new BitmapMemoryCache(context);
        diskCache = new ImageFileCache();
    }

    /**
     * Returns with no callback when data is null. Example: name "sunny" and file "a.jpg" give the
     * key "sunny/a.jpg". A memory hit returns at once; a disk hit is copied into memory first, so
     * the next call hits memory.
     */
    public void loadImage(WallpaperImageData data, WallpaperCallbackAdapter callback) {
        if (data == null) {
            Logger.log("WallpaperImageLoader", "[loadImage] : data is null");
            return;
        }

        String bitmapName = buildImageKey(data);

        Bitmap bitmap = memoryCache.getBitmap(bitmapName);
        if (null == bitmap) {
            bitmap = diskCache.getWallpaperBitmap(context, data);
            if (null != bitmap) {
                Logger.log("WallpaperImageLoader", "[loadImage] : get bitmap from file " + bitmapName);
                memoryCache.putBitmap(bitmapName, bitmap);
                if (callback != null) {
                    callback.onBitmapReady(bitmap, data);
                }
            } else {
                // On a full miss the callback goes to the download task instead of being called
                // here.
                startDownload(data, callback);
            }
        } else {
            Logger.log("WallpaperImageLoader", "[loadImage] : get bitmap from memory " + bitmapName);
            if (callback != null) {
                callback.onBitmapReady(bitmap, data);
            }
        }

    }

    /**
     * Synchronized on this loader so two misses for one key cannot both create a task. The
     * LinkedHashMap itself has no locking of its own.
     */
    private synchronized void startDownload(WallpaperImageData data, WallpaperCallbackAdapter downloadCallback) {
        String key = buildImageKey(data);
        ImageDownloadTask task = loadingTasks.get(key);
        ExecutorService executor = ExecutorManager.getInstance().getImageExecutor();
        if (task == null) {
            File file = getCacheFile(data);
            task = new ImageDownloadTask(context, data, file, downloadCallback, downloadListener);
            task.setFuture(executor.submit(task));
            loadingTasks.put(key, task);
            return;
        }

        // Reuse the pending task for this image; resubmit it if it is no longer running
        if (task.isRunning()) {
            // A running task keeps running and is handed the newest callback.
            task.setListener(downloadCallback);
        } else {
            // A task still in the map but no longer running gets the newest callback and is
            // submitted again.
            task.setListener(downloadCallback);
            task.setFuture(executor.submit(task));
        }
    }

    /**
     * Key shared by the memory cache, the listener and loadingTasks. It uses the platform path
     * separator, which is "/" on Android.
     */
    String buildImageKey(WallpaperImageData data) {
        return data.getName() + File.separator + data.getFileName();
    }

    /**
     * Downloads write to the disk cache's temporary file. The listener renames it once the bitmap
     * arrives.
     */
    private File getCacheFile(WallpaperImageData data) {
        return diskCache.getTempWallpaperFile(context, data);
    }

    /**
     * Only memory is cleared. Files on disk and entries in loadingTasks stay.
     */
    public void clearMemoryCache() {
        memoryCache.clear();
    }
}
