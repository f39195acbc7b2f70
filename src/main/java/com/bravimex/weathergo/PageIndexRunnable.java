/*
 * When run, asks the refresh task's activity to redraw the weather page at the stored index, so
 * that call can be posted.
 */
package com.bravimex.weathergo;

class PageIndexRunnable implements Runnable {
    final DetailActivityMain.WeatherRefreshTask parent;
    final int index;

    PageIndexRunnable(DetailActivityMain.WeatherRefreshTask task, int i) {
        parent = task;
        index = i;
    }

    @Override
    public void run() {
        parent.activity.refreshWeatherAt(index);
    }
}
