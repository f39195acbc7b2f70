/*
 * Chooses the screen opened from the weather summary: a detail page for the condition link, or the
 * real-time weather screen.
 */
package com.bravimex.weathergo;

import android.text.TextUtils;
import android.view.View;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.realtime.prefs.RealTimePrefs;
import com.bravimex.weathergo.realtime.ui.WeatherRealTimeActivity;

class SummaryClickListener implements View.OnClickListener {
    final DetailActivityMain main;
    final WeatherInfo cityInfo;

    SummaryClickListener(DetailActivityMain main, WeatherInfo cityInfo) {
        this.main = main;
        this.cityInfo = cityInfo;
    }

    @Override
    public void onClick(View view) {
        // The link page needs both a city id and the link feature; if either is missing, the
        // real-time screen opens.
        if (!TextUtils.isEmpty(cityInfo.getCity().cityId) && main.isAcLinkEnabled()) {
            WeatherDetailActivity.start(main, main.getString(R.string.weather_summary_detail), cityInfo.getLinks().conditionLink);
        } else {
            WeatherRealTimeActivity.start(main);
            // Opening the real-time screen also clears its new-item tip flag.
            RealTimePrefs.setNewTip(main, false);
        }
    }
}
