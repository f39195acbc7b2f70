/*
 * Click handler that smoothly scrolls the detail screen past its top section and weather
 * container, then records the click with the app helper.
 */
package com.bravimex.weathergo;

import android.content.res.Resources;
import android.view.View;

import com.bravimex.weathergo.stats.AppHelper;

class ScrollToTopClickListener implements View.OnClickListener {
	final DetailActivityMain activity;
	final WeatherCardHolder holder;

	ScrollToTopClickListener(DetailActivityMain activity, WeatherCardHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Resources res = activity.getResources();
		int contentMarginTop = res.getDimensionPixelSize(R.dimen.weather_contents_margin_top);
		int topLayoutHeight = holder.currentTopLayout.getHeight();
		int containerTop = holder.weatherContainer.getHeight();
		// The target is the configured top margin plus both measured heights, e.g. 24 + 600 + 400
		// = 1024 pixels; heights read as 0 before layout.
		int scrollY = contentMarginTop + (topLayoutHeight + containerTop);
		// A zero total, as when nothing is laid out and the margin is 0, skips the scroll but
		// still records the click.
		if (scrollY > 0) {
			holder.scrollView.smoothScrollTo(0, scrollY, 1000);
		}
		AppHelper.getInstance(activity).recordClick();
	}
}
