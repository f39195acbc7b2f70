/*
 * Logs each page-load progress value for LuckAdActivity's WebView and, once progress passes 90,
 * schedules a ProgressReloadTask 300 ms later.
 */
package com.bravimex.weathergo.ads;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravimex.weathergo.core.service.log.Logger;

class LuckAdWebChromeClient extends WebChromeClient {
    final LuckAdActivity activity;

    LuckAdWebChromeClient(LuckAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Logger.debug("LuckAdActivity", "onProgressChanged " + newProgress);

        // The test is strictly greater than 90, so a report of exactly 90 schedules nothing, while
        // reports of 95 and 100 each post their own task.
        if(newProgress > 90) {
            new Handler().postDelayed(new ProgressReloadTask(this), 300);
        }

        super.onProgressChanged(view, newProgress);
    }
}
