/*
 * Downloads one theme's zip package through DownloadTask's resumable loop. Each change of state is
 * stored on the theme's status and in the database, and each event is forwarded to a
 * DownloadListener on the main thread through small Runnable classes. On finish the task removes
 * itself from WallpaperPackageManager, unzips the package into the zip's own folder and deletes
 * the zip. After a good unzip it reads the unpacked images into WallpaperThemeDataCache, then
 * posts the install result. Status values set in order: 3 on start, 6 on finish, 4 on cancel, 5 on
 * failure, then 7 or 2 after install.
 */
package com.bravimex.weathergo.wallpaper.net;

import android.content.Context;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperItemInfo;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weathergo.wallpaper.callback.DownloadListener;
import com.bravimex.weathergo.wallpaper.dao.WallpaperDbManager;
import com.bravimex.weathergo.wallpaper.download.WallpaperPackageManager;
import com.bravimex.weathergo.wallpaper.util.WallpaperTypeParseUtils;
import com.bravimex.weathergo.wallpaper.util.WallpaperZipUtils;
import com.bravimex.weathergo.wallpaper.WallpaperPaths;

import java.io.File;
import java.util.Map;

public class WallpaperPackageTask extends DownloadTask {

    private WallpaperThemeData theme;
    private File targetFile;
    /**
     * Package-private so that the posted Runnable classes read it when they run, not when they are
     * posted.
     */
    DownloadListener listener;

    public WallpaperPackageTask(Context context, WallpaperThemeData theme, File targetFile, DownloadListener listener) {
        super(context);
        this.theme = theme;
        this.targetFile = targetFile;
        this.listener = listener;
    }

    /**
     * Replaces the listener rather than chaining it as ImageDownloadTask does; a null keeps the
     * current one, so only the latest requester hears events.
     */
    public void setListener(DownloadListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    protected String getDownloadUrl() {
        return WallpaperPaths.themePath(theme);
    }

    @Override
    protected File getTargetFile() {
        return targetFile;
    }

    @Override
    protected void onProgress(long downloadSize, long totalSize) {
        Logger.log("WallpaperPackageTask", "[onDownloadProgress] : downloadSize = "
                + downloadSize + " totalSize = " + totalSize);

        if (null != theme) {
            theme.setZipDownloadSize(downloadSize);
            theme.setZipSize(totalSize);
        }

        // Posted only while downloadSize is below totalSize: the final call, where both are equal,
        // is not posted, and no call is posted when the total is 0, which means unknown or 1024
        // bytes or less.
        if (downloadSize < totalSize) {
            if (null != listener) {
                mainHandler.post(new ProgressRunnable(this, downloadSize, totalSize));
            }
        }
    }

    @Override
    protected void onStart() {
        setStatus(3);

        if (null != listener) {
            mainHandler.post(new StartRunnable(this));
        }
    }

    @Override
    protected void onFinish() {
        // Removed before install, under the manager's lock, so a later request for this theme
        // builds a fresh task.
        WallpaperPackageManager.getInstance(context).removeDownloadTask(theme);

        setStatus(6);

        if (null != listener) {
            mainHandler.post(new FinishRunnable(this));
        }

        // The unzip runs here on the download thread, after FinishRunnable has been posted.
        installPackage();
    }

    @Override
    protected void onCancel() {
        setStatus(4);

        if (null != listener) {
            mainHandler.post(new CancelRunnable(this));
        }
    }

    @Override
    protected void onFail(String errorMsg) {
        setStatus(5);

        if (null != listener) {
            mainHandler.post(new FailRunnable(this, errorMsg));
        }
    }

    /**
     * A null theme skips both the status and the database write; otherwise the write happens on
     * whichever thread calls this.
     */
    void setStatus(int status) {
        if (null != theme) {
            theme.setStatus(status);
            WallpaperDbManager.getInstance(context).updateThemeStatus(theme);
        }
    }

    private void installPackage() {
        if (null != targetFile) {
            // Unpacks into the zip's parent folder, beside the package itself.
            boolean result = WallpaperZipUtils.unzip(targetFile.getPath(), targetFile.getParent());
            // The zip is deleted whether or not the unzip worked, so a failed install needs a full
            // new download.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            if (result) {
                // 保存分类信息
                // 目录下所有图片文件解析类型
                if (theme != null) {
                    // Types are read only after a good unzip; a null map leaves the cache
                    // unchanged.
                    Map<String, WallpaperItemInfo> items = WallpaperTypeParseUtils.loadWallpaperTypes(context, theme);
                    if (items != null) {
                        WallpaperThemeDataCache.getInstance(context).cacheItems(theme, items);
                    }
                }
            }

            // The result is posted on both success and failure, and InstallRunnable sets the final
            // status on the main thread.
            if (null != listener) {
                mainHandler.post(new InstallRunnable(this, result));
            }
        }
    }

}
