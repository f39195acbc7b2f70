/*
 * The static methods give the launch screen its splash settings, which all follow the show-ads
 * flag that AdSettings stored from the remote config. An instance serves one slot. loadAd queues a
 * failure for the callback on the main looper, and release removes anything still queued. The
 * owner should call release when it goes away, so the callback does not fire afterward.
 */
package com.bravimex.weathergo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The launch screen's splash-ad settings and, as an instance, the main screen's ad slot. No ad
 * network has ads here, so a load reports an error to the callback.
 */
public class AdManager {
    private final AdsCallback callback;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls loadAd.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdManager(Context context, AdsCallback callback) {
        this.callback = callback;
    }

    /**
     * The splash ad is on when the remote config turned ads on.
     */
    public static boolean isSplashEnabled(Context context) {
        return AdSettings.isAdsEnabled(context);
    }

    /**
     * The open-screen slot, or null while ads are off.
     */
    public static AdConfig getSplashConfig(Context context) {
        // A new AdConfig is built on every call, so callers should not compare instances.
        return isSplashEnabled(context) ? new AdConfig(AdType.GdtOpenScreen) : null;
    }

    /**
     * Least time between two splash ads, in ms: none.
     */
    public static long getShowInterval(Context context) {
        return 0L;
    }

    /**
     * Requests an ad for the slot; the answer comes on the main thread: no ad.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(-1, "no ad");
            }
        });
    }

    /**
     * Whether an ad is on screen; none ever arrives.
     */
    public boolean isShowing() {
        return false;
    }

    /**
     * Drops any answer still pending.
     */
    public void release() {
        // A null token removes every callback and message this handler posted, including an
        // onError that has not run yet.
        handler.removeCallbacksAndMessages(null);
    }
}
