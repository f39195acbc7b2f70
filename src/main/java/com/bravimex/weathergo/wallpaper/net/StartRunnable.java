/*
 * Main-thread step that calls onStart on the package task's current listener once the download has
 * begun.
 */
package com.bravimex.weathergo.wallpaper.net;

class StartRunnable implements Runnable {
    private final WallpaperPackageTask task;

    StartRunnable(WallpaperPackageTask wallpaperPackageTask) {
        this.task = wallpaperPackageTask;
    }

    public void run() {
        task.listener.onStart();
    }
}
