/*
 * Adapter is nested in an interface, so it is implicitly public and static and needs no outer
 * instance.
 */
package com.bravimex.weathergo.callback;

/**
 * Callback of the main weather screen. It declares no methods yet; Adapter is the empty
 * implementation that listeners extend.
 */
public interface DetailCallback {

    class Adapter implements DetailCallback {
    }
}
