/*
 * Handles a content-format result: it marks the task successful, inflates the content layout,
 * stores the view on the task for destroy, binds the ad into it, hands it to the load listener if
 * one remains, and only then marks loading finished.
 */
package com.bravimex.weathergo.ads.admob;

import android.view.LayoutInflater;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

class AdMobContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
    final AdMobNativeAdvancedTask task;

    AdMobContentAdLoadedListener(AdMobNativeAdvancedTask task) {
        this.task = task;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd ad) {
        Logger.debug("AdMobNativeAdvancedTask", "[onContentAdLoaded]");

        task.setLoadSuccess(true);
        // Inflated with no parent, so the receiver of onAdLoaded decides where the view is
        // attached.
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(task.context)
                .inflate(R.layout.admob_native_advanced_content_layout, null);
        task.contentAdView = adView;
        task.bindContentAd(ad, adView);
        if(task.listener != null)
            task.listener.onAdLoaded(adView, task);
        task.setLoadFinished(true);
    }
}
