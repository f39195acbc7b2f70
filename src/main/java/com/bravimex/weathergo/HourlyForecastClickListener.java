/*
 * Click handler that opens the in-app web detail page for the hourly link of the captured weather,
 * titled with the 24-hour forecast string.
 */
package com.bravimex.weathergo;

import android.view.View;

import com.bravimex.weathergo.core.model.WeatherInfo;

class HourlyForecastClickListener implements View.OnClickListener {
	final DetailActivityMain activity;
	final WeatherInfo weather;

	HourlyForecastClickListener(DetailActivityMain main, WeatherInfo weather) {
		this.activity = main;
		this.weather = weather;
	}

	@Override
	public void onClick(View v) {
		WeatherDetailActivity.start(activity, activity.getString(R.string.twenty_four_hour_forecast), weather.getLinks().hourlyLink);
	}
}
