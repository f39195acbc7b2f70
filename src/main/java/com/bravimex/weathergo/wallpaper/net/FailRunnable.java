/*
 * Main-thread step posted by WallpaperPackageTask.onFail; it passes the failure message to the
 * listener the task holds when the step runs.
 */
package com.bravimex.weathergo.wallpaper.net;

class FailRunnable implements Runnable {
    private final WallpaperPackageTask task;
    private final String message;

    FailRunnable(WallpaperPackageTask wallpaperPackageTask, String message) {
        this.task = wallpaperPackageTask;
        this.message = message;
    }

    public void run() {
        task.listener.onError(message);
    }
}
