/*
 * Handles an app-install result: it marks the task successful, inflates the install layout, stores
 * the view on the task for destroy, binds the ad (including its video callbacks), gives the view
 * to any remaining load listener, and then marks loading finished.
 */
package com.bravimex.weathergo.ads.admob;

import android.view.LayoutInflater;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

class AdMobInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final AdMobNativeAdvancedTask task;

    AdMobInstallAdLoadedListener(AdMobNativeAdvancedTask task) {
        this.task = task;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        Logger.debug("AdMobNativeAdvancedTask", "[onAppInstallAdLoaded]");

        task.setLoadSuccess(true);

        // Inflated with no parent, so the view has not been laid out when bindInstallAd reads its
        // width.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(task.context)
                .inflate(R.layout.admob_native_advanced_install_layout, null);

        task.installAdView = adView;
        task.bindInstallAd(ad, adView);

        if(task.listener != null)
            task.listener.onAdLoaded(adView, task);

        task.setLoadFinished(true);
    }
}
