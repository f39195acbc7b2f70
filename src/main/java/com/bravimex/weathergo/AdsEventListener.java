/*
 * Relays ad events to the detail activity. A loaded view replaces whatever the ad container held,
 * while errors and closes empty the container; reportNoAd gets true on success and false
 * otherwise. A click records the click time and then releases the ads.
 */
package com.bravimex.weathergo;

import android.view.View;
import android.view.ViewGroup;

import com.bravimex.weathergo.ads.AdsCallback;
import com.bravimex.weathergo.core.service.log.Logger;

class AdsEventListener implements AdsCallback {
    final DetailActivityMain activity;

    AdsEventListener(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onSuccess(View adView) {
        Logger.debug("DetailActivityMain", "mAdsManager, onSuccess");
        // A success with a null view leaves both the container and the ad state untouched.
        if (adView != null) {
            activity.reportNoAd(true);
            activity.adsContainer.removeAllViews();
            // Full width, and height taken from the ad view's own content.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.adsContainer.addView(adView, lp);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Logger.debug("DetailActivityMain", "mAdsManager, onError, errorCode:" + errorCode + ", errorMessage:" + errorMessage);
        activity.reportNoAd(false);
        activity.adsContainer.removeAllViews();
    }

    @Override
    public void onClose() {
        activity.reportNoAd(false);
        activity.adsContainer.removeAllViews();
        Logger.debug("DetailActivityMain", "mAdsManager, onClose");
    }

    @Override
    public void onClick() {
        activity.recordAdClickTime();
        activity.releaseAds();
    }
}
