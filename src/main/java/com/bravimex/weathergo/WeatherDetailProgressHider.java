/*
 * Runnable posted by the chrome client that makes the detail activity's progress bar invisible
 * when it runs.
 */
package com.bravimex.weathergo;

import android.view.View;

class WeatherDetailProgressHider implements Runnable {
    final WeatherDetailChromeClient chromeClient;

    WeatherDetailProgressHider(WeatherDetailChromeClient client) {
        chromeClient = client;
    }

    @Override
    public void run() {
        chromeClient.activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
