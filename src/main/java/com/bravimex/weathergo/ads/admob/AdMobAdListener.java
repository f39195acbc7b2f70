/*
 * Ad listener for AdMobNativeAdvancedTask's loader. A load failure goes to the task's load
 * listener and marks the task finished without success, while open and close events go to its ad
 * event listener. Each forward checks for null, so a task whose listener was removed only logs.
 */
package com.bravimex.weathergo.ads.admob;

import com.bravimex.weathergo.core.service.log.Logger;
import com.google.android.gms.ads.AdListener;

class AdMobAdListener extends AdListener {
    final AdMobNativeAdvancedTask task;

    AdMobAdListener(AdMobNativeAdvancedTask task) {
        this.task = task;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.debug("AdMobNativeAdvancedTask", "[onAdFailedToLoad] : errorCode = " + errorCode);

        if(task.listener != null)
            task.listener.onAdFailed(errorCode, "Failed to load native ad", task);

        // The task is marked finished and failed only after the load listener has been told.
        task.setLoadFinished(true);
        task.setLoadSuccess(false);
    }

    @Override
    public void onAdOpened() {
        Logger.debug("AdMobNativeAdvancedTask", "[onAdOpened]");
        if(task.adEventListener != null)
            task.adEventListener.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        Logger.debug("AdMobNativeAdvancedTask", "[onAdClosed]");
        if(task.adEventListener != null)
            task.adEventListener.onAdClosed();
    }
}
