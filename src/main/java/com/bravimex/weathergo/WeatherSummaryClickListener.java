/*
 * Click handler that opens the in-app web detail page for the captured weather's condition link,
 * titled with the weather summary detail string.
 */
package com.bravimex.weathergo;

import android.view.View;

import com.bravimex.weathergo.core.model.WeatherInfo;

class WeatherSummaryClickListener implements View.OnClickListener {
	final DetailActivityMain activity;
	final WeatherInfo weather;

	WeatherSummaryClickListener(DetailActivityMain main, WeatherInfo weather) {
		this.activity = main;
		this.weather = weather;
	}

	@Override
	public void onClick(View v) {
		WeatherDetailActivity.start(activity, activity.getString(R.string.weather_summary_detail), weather.getLinks().conditionLink);
	}
}
