// Stand-in for the GDT (Tencent) ad SDK, which can't be had: its splash ad answers "no ad".
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * A splash ad request, started by the constructor. There is no ad to show, so the listener's onNoAD
 * is called on the main thread, whichever thread builds the ad.
 */
public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        // Only listener is used; GDT's SplashAD loads posId's ad into container.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(-1, "no ad"));
            }
        });
    }
}
