/*
 * Loads a fixed-size 336 by 298 native express ad view. loadAd first rejects narrow screens;
 * otherwise it creates the view and requests an ad. The inner listener reports the result to the
 * load listener and open or close events to adEventListener. The loaded and failed paths both end
 * with setLoadFinished(true), and destroy releases the view.
 */
package com.bravimex.weathergo.ads.admob;

import android.content.Context;

import com.bravimex.weathergo.ads.AdLoadListener;
import com.bravimex.weathergo.ads.AdType;
import com.bravimex.weathergo.ads.BaseAdTask;
import com.bravimex.weathergo.core.service.log.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobNativeExpressTask extends BaseAdTask {
    private NativeExpressAdView expressAdView;
    private AdLoadListener listener;

    public AdMobNativeExpressTask(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    public void loadAd(AdLoadListener l) {
        listener = l;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The width is in pixels: 480 or less fails at once with code -1 and no view is created,
        // while 481 proceeds. The listener is told before the finished and failed flags are set,
        // the same order as the failure callback.
        if (screenWidth <= 480) {
            Logger.error("AdMobNativeTask", "Screen width is short, screenWidth:" + screenWidth);
            if (l != null)
                l.onAdFailed(-1, "Screen width is short", this);
            setLoadFinished(true);
            setLoadSuccess(false);
            return;
        }

        expressAdView = new NativeExpressAdView(context);
        expressAdView.setAdUnitId(adUnitId);
        // AdSize takes dp, so on a density-2.0 screen the ad occupies 672 by 596 px.
        expressAdView.setAdSize(new AdSize(336, 298));

        // A non-static inner class, so its callbacks read the task's current listener,
        // expressAdView and adEventListener fields.
        expressAdView.setAdListener(new AdMobNativeExpressListener());

        expressAdView.loadAd(new AdRequest.Builder().a());
    }

    @Override
    public void removeListener() {
        listener = null;
    }

    @Override
    public void destroy() {
        if (expressAdView != null) {
            // Releases the view through c() and drops it; a repeated call does nothing.
            expressAdView.c();
            expressAdView = null;
        }
    }

    @Override
    public AdType getType() {
        return AdType.AdMobNative;
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    private class AdMobNativeExpressListener extends AdListener {
        @Override
        public void onAdClosed() {
            Logger.debug("AdMobNativeTask", "[AdmobListener onAdClosed]");

            if(adEventListener != null)
                adEventListener.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.debug("AdMobNativeTask", "[AdmobListener onAdFailedToLoad], errorCode:" + errorCode);
            // Reports an empty message, unlike the screen-width failure in loadAd.
            if (listener != null)
                listener.onAdFailed(errorCode, "", AdMobNativeExpressTask.this);

            setLoadFinished(true);
            setLoadSuccess(false);
        }

        @Override
        public void onAdLeftApplication() {
            Logger.debug("AdMobNativeTask", "[AdmobListener onAdLeftApplication]");
        }

        @Override
        public void onAdLoaded() {
            Logger.debug("AdMobNativeTask", "[AdmobListener onAdLoaded]");

            // Success is flagged before the listener receives expressAdView, and loading is marked
            // finished after it.
            setLoadSuccess(true);
            if(listener != null)
                listener.onAdLoaded(expressAdView, AdMobNativeExpressTask.this);

            setLoadFinished(true);
        }

        @Override
        public void onAdOpened() {
            Logger.debug("AdMobNativeTask", "[AdmobListener onAdOpened]");

            if(adEventListener != null)
                adEventListener.onAdOpened();
        }
    }
}
