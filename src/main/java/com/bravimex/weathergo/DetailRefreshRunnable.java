/*
 * Deferred task that pushes the latest weather data into one card's views by handing that card's
 * holder to the main activity.
 */
package com.bravimex.weathergo;

class DetailRefreshRunnable implements Runnable {
    final DetailActivityMain main;
    final WeatherCardHolder cardHolder;

    DetailRefreshRunnable(DetailActivityMain main, WeatherCardHolder cardHolder) {
        this.main = main;
        this.cardHolder = cardHolder;
    }

    @Override
    public void run() {
        main.updateWeatherDatasToViews(cardHolder);
    }
}
