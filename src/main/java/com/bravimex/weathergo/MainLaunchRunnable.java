/*
 * Posted task that calls launchMain on the given DetailActivity when it runs.
 */
package com.bravimex.weathergo;

class MainLaunchRunnable implements Runnable {
    final DetailActivity activity;

    MainLaunchRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.launchMain();
    }
}
