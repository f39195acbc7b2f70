/*
 * Carries one progress snapshot from the download thread to the main thread. Both sizes are copied
 * into final fields when the step is posted, so later changes to the loop's counters do not alter
 * what the listener is given.
 */
package com.bravimex.weathergo.wallpaper.net;

class ProgressRunnable implements Runnable {
    private final WallpaperPackageTask task;
    private final long downloadSize; 
    private final long totalSize;
    
    ProgressRunnable(WallpaperPackageTask wallpaperPackageTask, long downloadSize, long totalSize) {
        this.task = wallpaperPackageTask;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public void run() {
        task.listener.onProgress(downloadSize, totalSize);
    }
}
