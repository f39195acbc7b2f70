/*
 * Main-thread step that reports the unzip result. Success sets status 7 and calls onComplete;
 * failure sets status 2 and calls onError with an empty message. setStatus also writes the theme
 * to the database, so that write happens on the main thread.
 */
package com.bravimex.weathergo.wallpaper.net;

class InstallRunnable implements Runnable {
    private final WallpaperPackageTask task;
    private final boolean result;

    InstallRunnable(WallpaperPackageTask wallpaperPackageTask, boolean result) {
        this.task = wallpaperPackageTask;
        this.result = result;
    }

    public void run() {
        if (result) {
            task.setStatus(7);
            task.listener.onComplete();
        } else {
            task.setStatus(2);
            task.listener.onError("");
        }
    }
}
