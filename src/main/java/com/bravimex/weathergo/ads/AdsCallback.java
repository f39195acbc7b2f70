/*
 * AdManager.loadAd invokes only onError, passing -1 and a fixed message, on the main thread.
 */
package com.bravimex.weathergo.ads;

import android.view.View;

/**
 * Events of the main screen's ad slot, from AdManager to the activity.
 */
public interface AdsCallback {
    void onSuccess(View adView);

    void onError(int errorCode, String errorMessage);

    void onClose();

    void onClick();
}
