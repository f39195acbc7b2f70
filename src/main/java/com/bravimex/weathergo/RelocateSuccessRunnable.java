/*
 * Copies the freshly fetched weather into the page's existing WeatherInfo object, redraws that
 * page and shows a success toast.
 */
package com.bravimex.weathergo;

import android.widget.Toast;

import com.bravimex.weathergo.core.model.WeatherInfo;

class RelocateSuccessRunnable implements Runnable {
    final DetailActivityMain.WeatherRefreshTask parent;
    final WeatherInfo target;
    final WeatherInfo source;
    final int index;

    RelocateSuccessRunnable(DetailActivityMain.WeatherRefreshTask task, WeatherInfo t, WeatherInfo s, int i) {
        parent = task;
        target = t;
        source = s;
        index = i;
    }

    @Override
    public void run() {
        // The copy must come before refreshWeatherAt so that the redraw shows the new data.
        target.copyFrom(source);
        parent.activity.refreshWeatherAt(index);
        Toast.makeText(parent.activity, parent.activity.getString(R.string.toast_successed_tip), Toast.LENGTH_SHORT).show();
    }
}
