/*
 * Refreshes weather for the page at the activity's current position, then moves the page indicator
 * to that same position.
 */
package com.bravimex.weathergo;

class DetailLoadRunnable implements Runnable {
    final DetailActivityMain main;

    DetailLoadRunnable(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.refreshWeatherAt(main.currentPosition);
        main.updateIndicator(main.currentPosition);
    }
}
