/*
 * Receives config load results and discards them whatever the status, so a load can run with no
 * reaction from here.
 */
package com.bravimex.weathergo;

import com.bravimex.remoteconfig.ConfigLoader;
import com.bravimex.remoteconfig.LoadResult;

class EmptyConfigCallback implements ConfigLoader.ConfigCallback {
    final DetailActivityMain activity;

    EmptyConfigCallback(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onLoaded(Object config, LoadResult.LoadStatus loadedStatus) {
        // no-op
    }
}
