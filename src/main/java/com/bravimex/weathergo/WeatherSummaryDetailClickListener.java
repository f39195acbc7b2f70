/*
 * Click handler that opens the same page as the summary click listener: the weather's condition
 * link in the web detail screen, under the summary detail title.
 */
package com.bravimex.weathergo;

import android.view.View;

import com.bravimex.weathergo.core.model.WeatherInfo;

class WeatherSummaryDetailClickListener implements View.OnClickListener {
	final DetailActivityMain activity;
	final WeatherInfo weather;

	WeatherSummaryDetailClickListener(DetailActivityMain main, WeatherInfo weather) {
		this.activity = main;
		this.weather = weather;
	}

	@Override
	public void onClick(View v) {
		WeatherDetailActivity.start(activity, activity.getString(R.string.weather_summary_detail), weather.getLinks().conditionLink);
	}
}
