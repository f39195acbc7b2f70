/*
 * Gets the finished AsyncResult itself, so getResult and isCanceled are read from it.
 */
package com.bravimex.weathergo.core.service.common.concurrent;

/**
 * Told when a DataService job is done. It is called on the worker thread right after the loader,
 * so a listener that touches the UI posts to a Handler itself.
 */
public interface ResultListener<T> {
    void onResult(AsyncResult<T> result);
}
