/*
 * On a click, opens the detail page with an empty title at the condition link of the current
 * weather, as captured when this listener was built.
 */
package com.bravimex.weathergo;

import android.view.View;

import com.bravimex.weathergo.core.model.WeatherInfo;

class DetailLinkClickListener implements View.OnClickListener {
    final DetailActivityMain activity;
    final WeatherInfo weather;

    DetailLinkClickListener(DetailActivityMain a, WeatherInfo w) {
        activity = a;
        weather = w;
    }

    @Override
    public void onClick(View view) {
        WeatherDetailActivity.start(activity, "", weather.getCurrentWeather().conditionLink);
    }
}
