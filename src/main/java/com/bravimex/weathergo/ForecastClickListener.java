/*
 * On each click of the view it is attached to, opens the forecast screen from the detail activity
 * with no data passed along.
 */
package com.bravimex.weathergo;

import android.view.View;

import com.bravimex.weathergo.forecast.ui.WeatherForecastActivity;

class ForecastClickListener implements View.OnClickListener {
    final DetailActivityMain activity;

    ForecastClickListener(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        WeatherForecastActivity.start(activity);
    }
}
