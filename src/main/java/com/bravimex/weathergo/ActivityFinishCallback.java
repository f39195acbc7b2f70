/*
 * Closes the held detail activity when the market manager reports completion through this
 * callback.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.market.MarketManager;

class ActivityFinishCallback implements MarketManager.Callback {
    final DetailActivityMain activity;

    ActivityFinishCallback(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onComplete() {
        activity.finish();
    }
}
