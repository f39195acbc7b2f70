/*
 * Main-thread step posted after a package download is cancelled; it calls onPause on the listener
 * the task holds when the step runs.
 */
package com.bravimex.weathergo.wallpaper.net;

class CancelRunnable implements Runnable {
    private final WallpaperPackageTask task;

    CancelRunnable(WallpaperPackageTask wallpaperPackageTask) {
        this.task = wallpaperPackageTask;
    }

    public void run() {
        task.listener.onPause();
    }
}
