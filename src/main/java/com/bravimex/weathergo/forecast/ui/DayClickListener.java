/*
 * Handles taps on the day list: it records the tapped index in the activity's shared selection,
 * tells the adapter to highlight it, and redraws the sunrise, cloud and real-feel panel for that
 * day.
 */
package com.bravimex.weathergo.forecast.ui;

import android.view.View;

import com.bravimex.weathergo.forecast.adapter.ForecastAdapter;

class DayClickListener implements ForecastAdapter.ItemClickListener {

    final WeatherForecastActivity activity;

    DayClickListener(WeatherForecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (activity.forecastAdapter != null) {
            activity.selectedIndex = position;
            activity.forecastAdapter.setSelectedPosition(position);
            // The position must be within dayForecasts. That list always holds at least 10 entries
            // after updateForecast, so taps on the padded days also resolve to an entry.
            activity.updateSunAndFeelInfo(activity.timeZoneId, activity.dayForecasts.get(activity.selectedIndex));
        }
    }
}
