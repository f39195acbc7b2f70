/*
 * Opens the multi-day forecast detail page for a tapped day, using that day's link; taps on days
 * without a link, or past the end of the list, do nothing.
 */
package com.bravimex.weathergo;

import android.text.TextUtils;
import android.view.View;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.forecast.adapter.ForecastAdapter;

import java.util.List;

class DailyForecastClickListener implements ForecastAdapter.ItemClickListener {
    final DetailActivityMain activity;
    final List<WeatherInfo.DayWeather> items;

    DailyForecastClickListener(DetailActivityMain a, List list) {
        activity = a;
        items = list;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null list or an out-of-range position, for example position 7 on a 7-item list, is
        // ignored.
        if (items == null || position >= items.size()) {
            return;
        }

        WeatherInfo.DayWeather dayWeather = items.get(position);
        if (!TextUtils.isEmpty(dayWeather.link)) {
            WeatherDetailActivity.start(activity, activity.getString(R.string.multi_day_forecast), dayWeather.link);
        }
    }
}
