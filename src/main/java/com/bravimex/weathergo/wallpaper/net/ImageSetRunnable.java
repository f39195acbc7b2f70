/*
 * Main-thread step that hands the decoded bitmap and its image data to the task's listener. It
 * reads the listener when it runs, so a listener chained in after posting also gets the call.
 */
package com.bravimex.weathergo.wallpaper.net;

import android.graphics.Bitmap;

class ImageSetRunnable implements Runnable {
    private final ImageDownloadTask task;
    private final Bitmap bitmap;

    ImageSetRunnable(ImageDownloadTask imageDownloadTask, Bitmap bitmap) {
        this.task = imageDownloadTask;
        this.bitmap = bitmap;
    }

    public void run() {
        task.listener.onBitmapReady(bitmap, task.wallpaper);
    }
}
