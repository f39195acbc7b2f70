/*
 * Defers a view refresh: when run, it asks the activity to copy weather data into the given card
 * holder's views.
 */
package com.bravimex.weathergo;

class DetailUpdateRunnable implements Runnable {
	final DetailActivityMain activity;
	final WeatherCardHolder holder;

	DetailUpdateRunnable(DetailActivityMain activity, WeatherCardHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	@Override
	public void run() {
		activity.updateWeatherDatasToViews(holder);
	}
}
