/*
 * Wraps one Du native ad placement as a BaseAdTask. loadAd stores the caller's AdLoadListener,
 * creates the DuNativeAd on first use, makes this object its listener and calls load. On success,
 * onAdLoaded inflates du_native_layout, binds the ad's icon, title, description, image and
 * call-to-action into it, and hands the view to the callback. Errors are reported with a code and
 * a message. Both paths end with the loaded flag set. release only drops the callback, while
 * destroy tears down the SDK object and stops later results from building a view.
 */
package com.bravimex.weathergo.ads.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ads.AdLoadListener;
import com.bravimex.weathergo.ads.AdSettings;
import com.bravimex.weathergo.ads.AdType;
import com.bravimex.weathergo.ads.BaseAdTask;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.widget.ShakeTextView;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b.b_2;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

/**
 * Du Native 广告对象.
 */
public class DuNativeAdTask extends BaseAdTask implements DuAdListener {
    private static final String TAG = "DuNativeTask";

    /**
     * Created by the first loadAd and reused for every later load. destroy does not null it.
     */
    private DuNativeAd duNativeAd;
    private AdLoadListener callback;
    /**
     * Set by destroy. Once it is true, onAdLoaded still marks the task available and loaded but
     * builds no view.
     */
    private boolean destroyed = false;

    public DuNativeAdTask(Context context, String placementId) {
        super(context, placementId);
    }

    @Override public void loadAd(AdLoadListener callback) {
        this.callback = callback;
        if (duNativeAd == null) {
            // Integer.valueOf throws NumberFormatException when the placement id is not a decimal
            // integer.
            duNativeAd = new DuNativeAd(context, Integer.valueOf(placementId));
        }

        // The listener is set again on every load, before load() is called.
        duNativeAd.setMobulaAdListener(this);
        duNativeAd.load();
    }

    @Override public void release() {
        // The SDK object stays. A later result still updates the loaded and available flags but
        // reaches no callback.
        callback = null;
    }

    @Override public void destroy() {
        if (duNativeAd != null) {
            duNativeAd.destory();
        }
        destroyed = true;
    }

    @Override public AdType getType() {
        return AdType.DuNative;
    }

    @Override public boolean isFullScreen() {
        return false;
    }

    //-------------------------------------------------------
    // DuNativeAd Callback
    //-------------------------------------------------------
    @Override public void onAdLoaded(DuNativeAd ad) {
        Logger.log(TAG, "[DuAdListener onAdLoaded]");

        // Availability is set before the destroyed and callback checks, so it becomes true even
        // when no view is delivered.
        setAvailable(true);

        if (!destroyed && callback != null) {
            final View view = LayoutInflater.from(context).inflate(R.layout.du_native_layout, null, false);
            bindAdView(ad, view);

            if (callback != null) {
                callback.onAdLoaded(view, this);
            }
            // setLoaded runs on both branches, and here only after the callback has received the
            // view.
            setLoaded(true);
        } else {
            setLoaded(true);
        }
    }

    @Override public void onError(DuNativeAd ad, AdError error) {
        Logger.log(TAG, "[DuAdListener onAdLoaded] code == " + error.getErrorCode() + " msg == " + error.getErrorMessage());
        // showError reports to the callback and leaves the task loaded but unavailable.
        showError(error);
    }

    @Override public void onClick(DuNativeAd ad) {
        Logger.log(TAG, "[DuAdListener onClick]");
        // Clicks go to the inherited listener, not to the load callback, so they still arrive
        // after release.
        if (listener != null) {
            listener.onClicked();
        }
    }

    private void showError(AdError error) {
        // These defaults are used when the SDK passes a null error: code -1 and an empty message,
        // with no log line.
        int errorCode = -1;
        String errorMsg = "";

        if (null != error) {
            errorCode = error.getErrorCode();
            errorMsg = error.getErrorMessage();
            Logger.log(TAG, String.format("onADError, error code: %d, error msg: %s", errorCode, errorMsg));
        }

        if (this.callback != null) {
            callback.onAdError(errorCode, errorMsg, this);
        }

        // Loaded is set after the callback has run, and availability is cleared last.
        setLoaded(true);
        setAvailable(false);
    }

    private void bindAdView(DuNativeAd duNativeAd, View adView) {
        // The channel type is read only for the log line.
        int adType = duNativeAd.getAdChannelType();

        Logger.log(TAG, "[showAd] adType == " + adType);

        // When the inherited context check fails, the inflated view is still delivered, with
        // nothing bound into it.
        if (!isContextValid()) {
            return;
        }

        ImageView duNativeIconView = (ImageView) adView.findViewById(R.id.ads_icon);
        TextView duNativeTitle = (TextView) adView.findViewById(R.id.ads_title);
        ImageView duNativeImage = (ImageView) adView.findViewById(R.id.ads_img);
        TextView duNativeDescView = (TextView) adView.findViewById(R.id.ads_body);
        ShakeTextView duActionBtn = (ShakeTextView) adView.findViewById(R.id.ads_action_btn);

        // Load and set the ad icon.
        e_2.b(context)
                .a(duNativeAd.getIconUrl()).a(b_2.NONE).a(duNativeIconView);

        duNativeTitle.setText(duNativeAd.getTitle());
        duNativeDescView.setText(duNativeAd.getShortDesc());

        // Load and set the ad image.
        if (!TextUtils.isEmpty(duNativeAd.getImageUrl())) {
            // A non-empty URL shows the view and attaches a DuImageListener to the request, which
            // resizes the view once the image size is known.
            duNativeImage.setVisibility(View.VISIBLE);
            e_2.b(context)
                    .a(duNativeAd.getImageUrl()).a(b_2.NONE).a(new DuImageListener(DuNativeAdTask.this, duNativeImage)).a(duNativeImage);
        } else {
            // A null or empty image URL hides the image view entirely.
            duNativeImage.setVisibility(View.GONE);
        }

        duActionBtn.setText(duNativeAd.getCallToAction());

        // The button shakes only when the shake setting is on for this context.
        if (AdSettings.isShakeEnabled(context)) {
            duActionBtn.shake();
        }

        // 注册行动号召按钮的点击
        duNativeAd.registerViewForInteraction(duActionBtn);
    }

    // 按广告位宽度等比缩放图片高度
    final void scaleImageHeight(ImageView duNativeImage, int imageWidth, int imageHeight) {
        // A null view is ignored.
        if (null == duNativeImage) {
            return;
        }
        // Scaling happens only when the inherited width is positive. The height becomes width /
        // imageWidth × imageHeight, truncated. For example, width 1080 and a 1200×627 image give a
        // ratio of 0.9 and a height of 564.
        if (width > 0) {
            double ratio = (double) width / imageWidth;
            int scaleHeight = (int) (ratio * imageHeight);
            ViewGroup.LayoutParams layoutParams = duNativeImage.getLayoutParams();
            layoutParams.height = scaleHeight;
            duNativeImage.setLayoutParams(layoutParams);
            // FIT_XY stretches the image to fill the new bounds, which already keep its
            // proportions.
            duNativeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

}
