/*
 * Starts, resumes and cancels downloads of theme packages, keeping at most one
 * WallpaperPackageTask per theme id. downloadThemePackage looks up the task for the theme and
 * either submits a new one to the cached pool or submits a stopped one again; in either case it
 * hands the task the caller's listener. cancelDownloadThemePackage only signals the stored task,
 * which stays in the map, so a later download call reuses it and resumes from the partial file.
 * When the task finishes it removes itself through removeDownloadTask, so the next request for
 * that theme builds a fresh task.
 */
package com.bravimex.weathergo.wallpaper.download;

import android.content.Context;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.cache.ImageFileCache;
import com.bravimex.weathergo.wallpaper.callback.DownloadListener;
import com.bravimex.weathergo.wallpaper.net.WallpaperPackageTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class WallpaperPackageManager {

    private static volatile WallpaperPackageManager instance = null;

    /**
     * Holds the application context that getInstance passes in, not the caller's own context.
     */
    private Context context;
    /**
     * Tasks keyed by theme id; static, so one task per theme is kept until removeDownloadTask.
     * Read and written under the singleton's lock, which removeDownloadTask takes on a worker thread.
     */
    private static Map<Integer, WallpaperPackageTask> downloadTasks = new LinkedHashMap<Integer, WallpaperPackageTask>();
    private ImageFileCache fileCache;

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static WallpaperPackageManager getInstance(Context context) {
        if (null == instance) {
            synchronized (WallpaperPackageManager.class) {
                if (null == instance) {
                    instance = new WallpaperPackageManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    WallpaperPackageManager(Context context) {
        this.context = context;
        this.fileCache = new ImageFileCache();
    }

    public synchronized void downloadThemePackage(WallpaperThemeData themeData, DownloadListener listener) {
        if (null == themeData) {
            Logger.log("WallpaperPackageManager", "[downloadThemePackage] : data is null");
            return;
        }

        Logger.log("WallpaperPackageManager", "[downloadThemePackage] : themeName = "
                + themeData.getName() + " packageName = " + themeData.getFileName());

        // The int theme id is boxed to an Integer key, so two theme objects with the same id share
        // one task.
        WallpaperPackageTask task = downloadTasks.get(themeData.getThemeId());
        ExecutorService executor = ExecutorManager.getInstance().getCachedExecutor();
        if (null == task) {
            File targetFile = fileCache.getDownloadFile(context, themeData);
            task = new WallpaperPackageTask(context, themeData, targetFile, listener);
            // Each new package download gets its own thread from the cached pool, so different
            // themes download in parallel.
            Future<?> future = executor.submit(task);
            // setFuture runs after submit and also clears the task's cancelled flag; isRunning and
            // cancel both depend on this future.
            task.setFuture(future);

            downloadTasks.put(themeData.getThemeId(), task);
        } else {
            // A running task only gets the new listener (a null one keeps the old), so a second
            // request for the same theme never starts a second download.
            if (task.isRunning()) {
                task.setListener(listener);
            } else {
                // A task kept in the map after a cancel or a failure is submitted again, and its
                // run resumes from the bytes already in the target file.
                task.setListener(listener);

                Future<?> future = executor.submit(task);
                task.setFuture(future);
            }
        }
    }

    public synchronized void cancelDownloadThemePackage(WallpaperThemeData themeData) {
        if (null == themeData) {
            Logger.log("WallpaperPackageManager", "[cancelDownloadThemePackage] : data is null");
            return;
        }

        Logger.log("WallpaperPackageManager", "[cancelDownloadThemePackage] : themeName = "
                + themeData.getName() + " packageName = " + themeData.getFileName());

        // A theme with no stored task is ignored without a log.
        WallpaperPackageTask task = downloadTasks.get(themeData.getThemeId());
        if (null != task) {
            task.cancel();
        }
    }

    /**
     * Not declared synchronized; it locks the singleton explicitly, which is the same monitor the
     * synchronized methods use. It is called from the worker thread in
     * WallpaperPackageTask.onFinish.
     */
    public void removeDownloadTask(WallpaperThemeData themeData) {
        if (null != themeData) {
            synchronized (instance) {
                downloadTasks.remove(themeData.getThemeId());
            }
        }
    }

}
