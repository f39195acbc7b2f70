/*
 * Wraps one Facebook native ad placement as a BaseAdTask. Each loadAd replaces the ad object with
 * a new one built from the context and placement id and gives it a new inner FacebookAdListener.
 * The listener compares each callback's ad with the current object, which lets results from
 * replaced or destroyed objects be dropped. On success the task inflates fb_native_layout and
 * binds the icon, title, description, media, AdChoices and close button into it. It sizes the
 * media to the cover image's aspect ratio and hands the view to the stored callback. Fullscreen
 * state is tracked by FacebookMediaListener and read through isFullScreen.
 */
package com.bravimex.weathergo.ads.admob;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ads.AdLoadListener;
import com.bravimex.weathergo.ads.AdSettings;
import com.bravimex.weathergo.ads.AdType;
import com.bravimex.weathergo.ads.BaseAdTask;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.widget.ShakeTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.a_2;
import com.facebook.ads.g;
import com.facebook.ads.h;
import com.facebook.ads.y;

/**
 * FaceBook Native 广告对象
 */
public class FacebookNativeAdTask extends BaseAdTask {
    private static final String TAG = "FacebookNativeTask";

    /**
     * Package-visible so FacebookMediaListener can update it. It starts false and is not reset by
     * a new load.
     */
    boolean fullscreen = false;
    /**
     * Holds only the AdChoices view from the most recent bind.
     */
    private AdChoicesView adChoicesView;
    /**
     * Replaced on each loadAd and nulled by destroy. FacebookAdListener compares it with each
     * callback's ad to tell current results from stale ones.
     */
    private y fbNativeAd;
    private AdLoadListener callback;

    public FacebookNativeAdTask(Context context, String placementId) {
        super(context, placementId);
    }

    @Override public void loadAd(AdLoadListener callback) {
        this.callback = callback;
        // Because every load makes a new object, callbacks from the previous object no longer
        // match fbNativeAd.
        fbNativeAd = new y(context, placementId);
        fbNativeAd.a(new FacebookAdListener());
        fbNativeAd.a(y.b_2.e);
    }

    @Override public void release() {
        // Only the load callback is cleared. Clicks and close events still go to the inherited
        // listener.
        callback = null;
    }

    @Override public void destroy() {
        if (fbNativeAd != null) {
            fbNativeAd.c();
            // With fbNativeAd null, a late onAdLoaded marks the task loaded and unavailable. A
            // late onError is still reported, because a null fbNativeAd passes its check.
            fbNativeAd = null;
        }
    }

    @Override public AdType getType() {
        return AdType.FacebookNative;
    }

    @Override public boolean isFullScreen() {
        return fullscreen;
    }

    /**
     * Every view is looked up by id in adView, so fb_native_layout must contain each of these ids
     * for the casts and calls below to work.
     */
    private void bindFbAdView(y nativeAd, View adView) {

        // 广告Icon
        ImageView fbNativeIconView = (ImageView) adView.findViewById(R.id.ads_icon);
        // 广告标题
        TextView fbNativeTitle = (TextView) adView.findViewById(R.id.ads_title);
        // 广告行动号召
        ShakeTextView fbActionBtn = (ShakeTextView) adView.findViewById(R.id.ads_action_btn);
        // 广告描述
        TextView fbNativeDescView = (TextView) adView.findViewById(R.id.ads_body);
        // 广告大图
        MediaView fbNativeMedia = (MediaView) adView.findViewById(R.id.ads_media);
        // "关闭"按钮
        ImageView fbCloseIcon = (ImageView) adView.findViewById(R.id.ad_close);
        // AdChoiceLayoutView
        LinearLayout fbAdChoiceLayout = (LinearLayout) adView.findViewById(R.id.ads_choice_layout);
        // 广告详情页按钮
        View fbAdDetail = adView.findViewById(R.id.ad_click_layout);

        // 将ad的icon和标题添加进View
        y.a(nativeAd.e(), fbNativeIconView);
        fbNativeTitle.setText(nativeAd.g());

        // 行动号召按钮
        fbActionBtn.setText(nativeAd.i());
        // The button shakes only when the shake setting is on for this context.
        if (AdSettings.isShakeEnabled(context)) {
            fbActionBtn.shake();
        }

        nativeAd.f();

        // 广告描述
        fbNativeDescView.setText(nativeAd.h());

        // 监听媒体的全屏状态
        fbNativeMedia.setListener(new FacebookMediaListener(FacebookNativeAdTask.this));

        // 按封面图比例设置媒体高度
        y.a_2 coverImage = nativeAd.f();
        // Without a cover image, the media view keeps the height set in the layout.
        if (coverImage != null) {
            int widthPx = coverImage.b();
            int heightPx = coverImage.c();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The width is chosen in this order: the inherited width when positive, else the ad
            // view's width, else the screen width. A freshly inflated view that has not been laid
            // out reports 0, so the screen width is the usual fallback.
            int deviceWidth = adView.getWidth() > 0 ? adView.getWidth() : dm.widthPixels;
            deviceWidth = width > 0 ? width : deviceWidth;

            // The cast requires the media view's parent in fb_native_layout to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fbNativeMedia.getLayoutParams();
            // For example, a 1200×627 cover at a width of 1080 gives 1080 / 1200 = 0.9 and a
            // height of 564.
            layoutParams.height = calculateAdHeight(deviceWidth, widthPx, heightPx);

            fbNativeMedia.setLayoutParams(layoutParams);
        }

        // 添加Adchoice
        // Each bind adds the AdChoices view of the ad it binds to the newly inflated layout.
        adChoicesView = new AdChoicesView(context, nativeAd, true);
        fbAdChoiceLayout.addView(adChoicesView);

        fbNativeMedia.setNativeAd(nativeAd);
        // 注册行动号召按钮的点击
        fbNativeAd.a(fbActionBtn);

        // The close icon reports onClosed to the inherited listener through FacebookCloseListener.
        fbCloseIcon.setOnClickListener(new FacebookCloseListener(FacebookNativeAdTask.this));
    }

    /**
     * The result is truncated toward zero. For example, 720, 600 and 314 give a ratio of 1.2 and a
     * height of 376.
     */
    private int calculateAdHeight(int screenWidthPx, int originalWidth, int originalHeight) {
        double ratio = (double) screenWidthPx / originalWidth;
        return (int) (ratio * originalHeight);
    }

    /**
     * As an inner class, it reads and writes the outer task's fbNativeAd, callback and flags
     * directly.
     */
    private class FacebookAdListener implements h {

        /**
         * Reports the error first, then marks the task loaded and unavailable. An error of an
         * older object than the current one is ignored, as in onAdLoaded.
         */
        @Override public void onError(a_2 ad, g error) {
            Logger.log(TAG, "[FbAdListener onError] : error code: " + error.a() + " error msg: " + error
                    .b());
            if (fbNativeAd != null && fbNativeAd != ad) {
                return;
            }
            if (callback != null) {
                callback.onAdError(error.a(), error.b(), FacebookNativeAdTask.this);
            }
            setLoaded(true);
            setAvailable(false);
        }

        @Override public void onAdLoaded(a_2 ad) {
            Logger.log(TAG, "[FbAdListener onAdLoaded]");

            // 忽略不属于当前广告对象的回调
            if (fbNativeAd == null || fbNativeAd != ad) {
                Logger.log(TAG, "[FbAdListener onAdLoaded] : native ad repeat");
                // A stale result leaves the current object's pending load as it is.
                if (fbNativeAd == null) {
                    setAvailable(false);
                    setLoaded(true);
                }
                return;
            }
            // Availability is set before binding, so it is true even when no callback is set.
            setAvailable(true);

            fbNativeAd.v();

            View adView = LayoutInflater.from(context).inflate(R.layout.fb_native_layout, null, false);
            bindFbAdView(fbNativeAd, adView);

            // The view is delivered before setLoaded, matching the other load paths.
            if (callback != null) {
                callback.onAdLoaded(adView, FacebookNativeAdTask.this);
            }
            setLoaded(true);
        }

        @Override public void onAdClicked(a_2 ad) {
            Logger.log(TAG, "[FbAdListener onAdClicked]");
            // Clicks reach the inherited listener, independent of the load callback.
            if (listener != null) {
                listener.onClicked();
            }
        }

        /**
         * Impressions are only logged.
         */
        @Override public void onLoggingImpression(a_2 ad) {
            Logger.log(TAG, "[FbAdListener onLoggingImpression]");
        }
    }
}
