/*
 * Shows a short toast with the weather-fetch failure text in the refresh task's activity; it is
 * built as a Runnable so it can be posted.
 */
package com.bravimex.weathergo;

import android.widget.Toast;

class FailureToastRunnable implements Runnable {
    final DetailActivityMain.WeatherRefreshTask parent;

    FailureToastRunnable(DetailActivityMain.WeatherRefreshTask task) {
        parent = task;
    }

    @Override
    public void run() {
        Toast.makeText(parent.activity, parent.activity.getString(R.string.get_weather_failed), Toast.LENGTH_SHORT).show();
    }
}
