/*
 * Each call wraps the loader and listener in a new AsyncResult, queues it on one of two executors
 * picked by priority, and returns the handle at once without waiting. submit does the same as
 * execute. The threads are daemons, so pending jobs do not keep the process alive.
 */
package com.bravimex.weathergo.core.service.common.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs loaders off the calling thread. Priority 1 jobs run one after another on a single worker
 * (ordered database work); any other priority goes to a cached pool, so network jobs run side by
 * side and may wait on each other.
 */
public class DataService {
    public interface DataLoader<T> {
        T call(TaskContext ctx);
    }

    public interface TaskContext {
        boolean isCanceled();
    }

    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(new WorkerFactory("data-serial"));
    private final ExecutorService poolExecutor = Executors.newCachedThreadPool(new WorkerFactory("data-pool"));

    public <T> AsyncResult<T> execute(DataLoader<T> loader, ResultListener<T> listener, int priority) {
        AsyncResult<T> result = new AsyncResult<>(loader, listener);
        if (priority == 1) {
            // A single thread, so priority 1 jobs start in submission order and each waits for the
            // previous one to finish.
            serialExecutor.execute(result);
        } else {
            // The cached pool reuses idle threads and starts a new one when none is free, so the
            // number of jobs running at once has no bound.
            poolExecutor.execute(result);
        }
        return result;
    }

    public <T> AsyncResult<T> submit(DataLoader<T> loader, ResultListener<T> listener, int priority) {
        return execute(loader, listener, priority);
    }

    private static class WorkerFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        WorkerFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter is kept per factory, giving names such as data-serial-1 or data-pool-3.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
