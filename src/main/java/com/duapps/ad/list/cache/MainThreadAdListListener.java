/*
 * Relays loaded ad lists and load errors to the listener an AdListLoader holds in arrivalListener.
 * A call made on the main thread is handed on at once; a call from another thread is posted as a
 * Runnable and delivered later.
 */
package com.duapps.ad.list.cache;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.MainThreadUtils;
import com.duapps.ad.list.AdListArrivalListener;

import java.util.List;

/**
 * Forwards ad list callbacks to the owner's listener, always on the main thread.
 */
class MainThreadAdListListener implements AdListArrivalListener {

    /**
     * The listener is read from here on every callback, so setting or clearing it on the loader
     * later still takes effect.
     */
    final AdListLoader owner;

    MainThreadAdListListener(AdListLoader ownerLoader) {
        owner = ownerLoader;
    }

    @Override
    public void onAdLoaded(final List<NativeAd> ads) {
        // Delivered synchronously, so the listener has run before onAdLoaded returns.
        if (MainThreadUtils.isMainThread()) {
            AdListArrivalListener listener = owner.arrivalListener;
            if (listener != null) {
                listener.onAdLoaded(ads);
            }
        } else {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Looked up again inside the Runnable, so the listener present when it runs is
                    // used; if it was cleared meanwhile, the ads are dropped.
                    AdListArrivalListener listener = owner.arrivalListener;
                    if (listener != null) {
                        listener.onAdLoaded(ads);
                    }
                }
            });
        }
    }

    @Override
    public void onAdError(final AdError error) {
        if (MainThreadUtils.isMainThread()) {
            AdListArrivalListener listener = owner.arrivalListener;
            if (listener != null) {
                listener.onAdError(error);
            }
        } else {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // If no listener is set by the time this runs, the error is dropped without
                    // notice.
                    AdListArrivalListener listener = owner.arrivalListener;
                    if (listener != null) {
                        listener.onAdError(error);
                    }
                }
            });
        }
    }
}
