/*
 * Video lifecycle callback that bindInstallAd attaches to each install ad's VideoController; its
 * one override defers to the base class.
 */
package com.bravimex.weathergo.ads.admob;

import com.google.android.gms.ads.VideoController;

class AdMobVideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {
    final AdMobNativeAdvancedTask task;

    AdMobVideoLifecycleListener(AdMobNativeAdvancedTask task) {
        this.task = task;
    }

    @Override
    public void a() {
        super.a();
    }
}
