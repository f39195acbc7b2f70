/*
 * On every global layout pass of the observed view tree, logs the event and asks the activity to
 * adjust its ad padding, so the padding is recomputed after each layout.
 */
package com.bravimex.weathergo;

import android.view.ViewTreeObserver;

import com.bravimex.weathergo.core.service.log.Logger;

class AdViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DetailActivityMain activity;

    AdViewLayoutListener(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onGlobalLayout() {
        Logger.info("DetailActivityMain", "initAdView, ViewTreeObserver.OnGlobalLayoutListener.onGlobalLayout()");
        activity.adjustAdsPadding();
    }
}
