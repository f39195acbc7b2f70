/*
 * Runs one loader as a Runnable and keeps its outcome: run calls the loader with itself as the
 * TaskContext, stores the value, calls the listener, then opens the latch. The latch opens in
 * finally, so await returns even if the listener throws.
 */
package com.bravimex.weathergo.core.service.common.concurrent;

import java.util.concurrent.CountDownLatch;

/**
 * Handle of one DataService job. cancel only raises the flag that the loader reads through its
 * TaskContext; the worker thread is not interrupted. await blocks until the loader and the listener
 * have both returned.
 */
public class AsyncResult<T> implements DataService.TaskContext, Runnable {
    private final DataService.DataLoader<T> loader;
    private final ResultListener<T> listener;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile boolean canceled;
    private volatile T result;

    AsyncResult(DataService.DataLoader<T> loader, ResultListener<T> listener) {
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            try {
                // A RuntimeException from the loader is printed and dropped, leaving result null,
                // and the listener still runs.
                result = loader.call(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onResult(this);
            }
        } finally {
            done.countDown();
        }
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    public void await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; await then returns before the job ends, so getResult
            // may still be null.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The loader's return value, or null while it runs or when it failed.
     */
    public T getResult() {
        return result;
    }
}
