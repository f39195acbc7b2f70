/*
 * Carries a loaded forecast result and its page index from the pager adapter back to the activity,
 * and calls onForecastsLoaded with both when run.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.model.QueryOptions;

class ForecastLoadRunnable implements Runnable {
    final DetailActivityMain.WeatherPagerAdapter parent;
    final QueryOptions result;
    final int index;

    ForecastLoadRunnable(DetailActivityMain.WeatherPagerAdapter adapter, QueryOptions res, int i) {
        parent = adapter;
        result = res;
        index = i;
    }

    @Override
    public void run() {
        parent.activity.onForecastsLoaded(result, index);
    }
}
