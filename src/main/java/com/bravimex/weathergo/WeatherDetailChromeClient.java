/*
 * Drives the detail activity's progress bar from WebView load progress. At 90 or below it shows
 * the bar if it is invisible; above 90 it schedules a hider that makes the bar invisible 300 ms
 * later. The bar's value is set on every call.
 */
package com.bravimex.weathergo;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravimex.weathergo.core.service.log.Logger;

class WeatherDetailChromeClient extends WebChromeClient {
    final WeatherDetailActivity activity;

    WeatherDetailChromeClient(WeatherDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        Logger.debug("WeatherDetailActivity", "onProgressChanged " + progress);

        if (progress > 90) {
            Handler nextFrameHandler = new Handler();
            nextFrameHandler.postDelayed(new WeatherDetailProgressHider(this), 300);
        } else{
            int v = activity.progressBar.getVisibility();
            if (v == View.INVISIBLE) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }
        activity.progressBar.setProgress(progress);

        super.onProgressChanged(view, progress);
    }
}
