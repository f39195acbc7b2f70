/*
 * Lazily built, process-wide holder of four thread pools for wallpaper work. Three of them use one
 * thread and an unbounded queue, so their tasks run one at a time in the order they were
 * submitted. The cached pool has no queue and starts a thread for each task that finds no idle
 * thread. No pool keeps a core thread, and an idle thread ends after 60 seconds. Callers get the
 * single instance from getInstance and then ask it for the pool they need.
 */
package com.bravimex.weathergo.wallpaper.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private volatile static ExecutorManager instance;

    private ExecutorService taskExecutor;
    private ExecutorService packageExecutor;
    private ExecutorService imageExecutor;
    private ExecutorService cachedExecutor;

    public static ExecutorManager getInstance () {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }

        return instance;
    }

    ExecutorManager() {}

    public ExecutorService getTaskExecutor() {
        if (taskExecutor == null) {
            // Core size 0, maximum 1 and an unbounded queue: the queue never fills, so the pool
            // never grows past one thread and tasks run strictly in order.
            taskExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        return taskExecutor;
    }

    public ExecutorService getPackageExecutor() {
        if (packageExecutor == null) {
            packageExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        return packageExecutor;
    }

    public ExecutorService getImageExecutor() {
        if (imageExecutor == null) {
            imageExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        return imageExecutor;
    }

    public ExecutorService getCachedExecutor() {
        if (cachedExecutor == null) {
            // A SynchronousQueue holds no task, so each submit either reuses an idle thread or
            // starts a new one, up to Integer.MAX_VALUE threads.
            cachedExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        return cachedExecutor;
    }

}
