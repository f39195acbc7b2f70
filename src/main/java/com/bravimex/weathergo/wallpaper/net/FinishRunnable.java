/*
 * Main-thread step that passes the target file's path to the listener's onSuccess. It is posted
 * before the unzip, which deletes that file on the worker thread.
 */
package com.bravimex.weathergo.wallpaper.net;

class FinishRunnable implements Runnable {
    private final WallpaperPackageTask task;

    FinishRunnable(WallpaperPackageTask wallpaperPackageTask) {
        this.task = wallpaperPackageTask;
    }

    public void run() {
        task.listener.onSuccess(task.getTargetFile().getPath());
    }
}
