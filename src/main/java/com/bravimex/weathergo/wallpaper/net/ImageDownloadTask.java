/*
 * Downloads one wallpaper image to a file through DownloadTask's resumable loop, then decodes a
 * thumbnail bitmap from that file. Each progress step writes the sizes onto the WallpaperImageData
 * and calls the listener's onThemeReady on the worker thread. The finished bitmap goes to the
 * listener on the main thread through ImageSetRunnable, and to the optional save callback directly
 * on the worker thread. Cancel does nothing and failure is only logged, so the listener gets no
 * call in either case.
 */
package com.bravimex.weathergo.wallpaper.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperPaths;
import com.bravimex.weathergo.wallpaper.callback.ImageSaveCallback;
import com.bravimex.weathergo.wallpaper.callback.WallpaperCallbackAdapter;
import com.bravimex.weathergo.wallpaper.util.WallpaperGraphicsUtils;

import java.io.File;

public class ImageDownloadTask extends DownloadTask {

    /**
     * Package-private so that ImageSetRunnable can read the image data and the listener when it
     * runs.
     */
    WallpaperImageData wallpaper;
    WallpaperCallbackAdapter listener;
    private File targetFile;
    private ImageSaveCallback saveCallback;

    public ImageDownloadTask(Context context, WallpaperImageData wallpaper, File targetFile, WallpaperCallbackAdapter listener, ImageSaveCallback saveCallback) {
        super(context);
        this.wallpaper = wallpaper;
        this.targetFile = targetFile;
        this.listener = listener;
        this.saveCallback = saveCallback;
    }

    /**
     * Null is ignored so an existing listener is never cleared; a new one is called after it, so
     * every view that asked for this image gets it.
     */
    public void setListener(final WallpaperCallbackAdapter listener) {
        if (null != listener) {
            final WallpaperCallbackAdapter earlier = this.listener;
            // Example: with A set and B passed, the wrapper calls A and then B. Passing C later
            // wraps that wrapper, so the calls run A, B, C in the order the listeners were added.
            this.listener = null == earlier ? listener : new WallpaperCallbackAdapter() {
                @Override
                public void onThemeReady(WallpaperImageData wallpaper) {
                    earlier.onThemeReady(wallpaper);
                    listener.onThemeReady(wallpaper);
                }

                @Override
                public void onBitmapReady(Bitmap bitmap, WallpaperImageData wallpaper) {
                    earlier.onBitmapReady(bitmap, wallpaper);
                    listener.onBitmapReady(bitmap, wallpaper);
                }
            };
        }
    }

    @Override
    protected String getDownloadUrl() {
        return WallpaperPaths.imagePath(wallpaper);
    }

    @Override
    protected File getTargetFile() {
        return targetFile;
    }

    @Override
    protected void onProgress(long downloadSize, long totalSize) {
        if (null != wallpaper) {
            wallpaper.setDownloadSize(downloadSize);
            wallpaper.setTotalSize(totalSize);
        }

        // Runs on the pool thread for every read, so the listener's onThemeReady is not called on
        // the main thread, unlike onBitmapReady.
        if (null != listener) {
            listener.onThemeReady(wallpaper);
        }
    }

    @Override
    protected void onStart() {
        if (null != wallpaper) {
            Logger.log("ImageDownloadTask", "[onDownloadStart]: " + describeItem(wallpaper));
        }
    }

    @Override
    protected void onFinish() {
        Logger.log("ImageDownloadTask", "[onDownloadFinish]");

        if (null == targetFile || null == wallpaper) {
            Logger.log("ImageDownloadTask", "[onDownloadFinish] : download file is null");
            return;
        }
        Logger.log("ImageDownloadTask", "[onDownloadFinish]: " + describeItem(wallpaper));

        // If decoding returns null, only a log line follows; neither the listener nor the save
        // callback is called.
        Bitmap bitmap = WallpaperGraphicsUtils.getThumbnailBitmap(context, targetFile.getAbsolutePath(), wallpaper);
        if (null != bitmap) {
            if (null != listener) {
                // The bitmap reaches the listener later, on the main thread, while the save
                // callback below runs at once on this thread, so saving can happen before the view
                // is updated.
                mainHandler.post(new ImageSetRunnable (this, bitmap));
            }

            if (null != saveCallback) {
                saveCallback.onImageSaved(bitmap, targetFile, wallpaper);
            }
        }else {
            Logger.log("ImageDownloadTask", "[onDownloadFinish] : bitmap is null");
        }
    }

    /**
     * Nothing to undo; the partial file stays so that the next run can resume it.
     */
    @Override
    protected void onCancel() {
    }

    @Override
    protected void onFail(String errorMsg) {
        // Only logged; neither the listener nor the save callback hears about the failure.
        Logger.log("ImageDownloadTask", "[onDownloadFail] : " + errorMsg);

        if (null != wallpaper) {
            Logger.log("ImageDownloadTask", "[onDownloadFail]: " + describeItem(wallpaper));
        }
    }

    /**
     * Joins the name and the file name with the platform separator, for log lines only.
     */
    private String describeItem(WallpaperImageData image) {
        return image.getName() + File.separator + image.getFileName();
    }

}
