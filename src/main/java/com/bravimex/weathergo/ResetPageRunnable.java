/*
 * When run, reloads the weather data and views with index -1.
 */
package com.bravimex.weathergo;

class ResetPageRunnable implements Runnable {
    final DetailActivityMain activity;

    ResetPageRunnable(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.updateWeatherDataAndView(-1);
    }
}
