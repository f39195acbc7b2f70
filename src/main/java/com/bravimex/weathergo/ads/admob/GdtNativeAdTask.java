/*
 * Wraps one GDT native ad placement as a BaseAdTask that also listens to the SDK itself. loadAd
 * stores the callback, creates the NativeAD once and requests a single ad. onADLoaded keeps the
 * first ad of the list in dataRef and accepts it only when its pattern type is 1. An accepted ad
 * is bound into gdt_native_layout and sent to the callback; anything else is reported as error -1.
 * The rejected case, onNoAD and onADError all go through showError, which ends with the task
 * loaded and unavailable. onADStatusChanged later refreshes the action button's label from the
 * ad's app status.
 */
package com.bravimex.weathergo.ads.admob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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
import com.bumptech.glide.load.b.a.c;
import com.bumptech.glide.load.b.b_2;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.g;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeAD.NativeAdListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * GDT Native 广告对象.
 */
public class GdtNativeAdTask extends BaseAdTask implements NativeAdListener {
    private static final String TAG = "GdtNative";

    /**
     * Holds the first ad of the last list, even one rejected for its pattern type. Each
     * GdtClickListener keeps the ad its view was bound to.
     */
    NativeADDataRef dataRef = null;
    /**
     * Created on the first load and reused afterwards. destroy only drops the reference.
     */
    private NativeAD gdtNativeAd;
    /**
     * The action button of the last bound view, kept so onADStatusChanged can relabel it. It stays
     * null until the first successful bind.
     */
    private ShakeTextView actionButton;
    private AdLoadListener callback;
    /**
     * Set by destroy. Afterwards a loaded ad is neither bound nor delivered, though dataRef and
     * the flags are still updated.
     */
    private boolean destroyed = false;

    public GdtNativeAdTask(Context context, String placementId) {
        super(context, placementId);
    }

    @Override public void loadAd(AdLoadListener callback) {
        this.callback = callback;
        if (gdtNativeAd == null) {
            gdtNativeAd = new NativeAD(context, "YOUR_GDT_APP_ID", placementId, this);
        }
        // Only one ad is requested, and onADLoaded reads only the first element of the list.
        gdtNativeAd.loadAD(1);
    }

    @Override public void release() {
        // Later SDK results still update dataRef, availability and the loaded flag.
        callback = null;
    }

    @Override public void destroy() {
        if (gdtNativeAd != null) {
            // With the reference nulled, the next loadAd creates a new NativeAD, but the destroyed
            // flag stays set.
            gdtNativeAd = null;
        }
        destroyed = true;
    }

    @Override public AdType getType() {
        return AdType.GdtNative;
    }

    @Override public boolean isFullScreen() {
        return false;
    }

    //-----------------------------------------------------------
    // Native Ad Callback
    //-----------------------------------------------------------
    @Override public void onADLoaded(List<NativeADDataRef> list) {
        // This keeps -1 when the list is null or empty or starts with null. It feeds only the log
        // and the type check.
        int adType = -1;
        boolean isLoadedAvailable = false;

        // A null or empty list leaves dataRef at its previous value.
        if (null != list && list.size() > 0) {
            dataRef = list.get(0);
            if (dataRef != null) {
                adType = dataRef.getAdPatternType();
                Logger.log(TAG, "adType == " + adType);
                // Only pattern type 1 is accepted. Any other type leaves the task unavailable and
                // leads to the no-available-ad error below.
                if (adType == 1) {
                    isLoadedAvailable = true;
                }
            }
        }

        // Availability is set before the destroyed and callback checks.
        setAvailable(isLoadedAvailable);

        if (!destroyed && callback != null) {
            // The dataRef check adds nothing once isLoadedAvailable is true, since that flag is
            // set only for a non-null first ad.
            if (isLoadedAvailable && dataRef != null) {
                final View view = LayoutInflater.from(context).inflate(R.layout.gdt_native_layout, null, false);
                bindGdtAdView(view);

                if (callback != null) {
                    callback.onAdLoaded(view, GdtNativeAdTask.this);
                }
            } else {
                // A rejected or missing ad is reported as code -1 with this message. showError
                // already sets loaded, so setLoaded below repeats it.
                AdError error = new AdError(-1, "no available ad");
                showError(error);
            }
            setLoaded(true);
        } else {
            // When the task is destroyed or has no callback, the result is only recorded in the
            // flags.
            setLoaded(true);
        }
    }

    @Override public void onNoAD(AdError error) {
        showError(error);
    }

    @Override public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        if (null != actionButton) {
            // The label is refreshed only after a view has been bound, and it reads the current
            // dataRef.
            actionButton.setText(getButtonText());
        }
    }

    @Override public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        showError(adError);
    }

    private void showError(AdError adError) {
        int errorCode = -1;
        String errorMsg = "";

        // A null error keeps code -1 and an empty message and writes no log line.
        if (null != adError) {
            errorCode = adError.getErrorCode();
            errorMsg = adError.getErrorMsg();
            Logger.log(TAG, String.format("onADError, error code: %d, error msg: %s", errorCode, errorMsg));
        }

        if (this.callback != null) {
            callback.onAdError(errorCode, errorMsg, this);
        }

        // Loaded is set after the callback has run, and availability is cleared last.
        setLoaded(true);
        setAvailable(false);
    }

    /**
     * Assumes dataRef is non-null, which onADLoaded checks before calling.
     */
    private void bindGdtAdView(View adView) {
        // When the context check fails, nothing is bound, actionButton keeps its earlier value and
        // no exposure is reported.
        if (!isContextValid()) {
            return;
        }
        // Icon
        ImageView adNativeIcon = (ImageView) adView.findViewById(R.id.ads_icon);
        // Title
        TextView adNativeTitle = (TextView) adView.findViewById(R.id.ads_title);
        // Action button
        actionButton = (ShakeTextView) adView.findViewById(R.id.ads_action_btn);
        // Desc
        TextView adNativeDesc = (TextView) adView.findViewById(R.id.ads_body);
        // ImageView
        ImageView adImageView = (ImageView) adView.findViewById(R.id.ads_img);

        // The icon request carries a RoundedTransformation with radius 33, so the icon is drawn
        // with rounded corners.
        e_2.b(context)
                .a(dataRef.getIconUrl())
                .a(new g[]{new RoundedTransformation(context, 33)})
                .a(b_2.NONE)
                .a(adNativeIcon);

        adNativeTitle.setText(dataRef.getTitle());

        adNativeDesc.setText(dataRef.getDesc());

        // The main image request carries a GdtImageListener, which rescales the view to the task's
        // width once the image size is known.
        e_2.b(context)
                .a(dataRef.getImgUrl())
                .a(b_2.NONE)
                .a(new GdtImageListener(GdtNativeAdTask.this, adImageView))
                .a(adImageView);

        // This is the initial label. onADStatusChanged replaces it as the app status changes.
        actionButton.setText(getButtonText());

        if (AdSettings.isShakeEnabled(context)) {
            actionButton.shake();
        }

        // Report the ad exposure.
        dataRef.onExposured(adView);

        View adClickView = adView.findViewById(R.id.ads_item);
        // The click listener keeps this dataRef, so a later replacement of the field does not
        // change where this view's clicks are reported.
        adClickView.setOnClickListener(new GdtClickListener(GdtNativeAdTask.this, dataRef));
    }

    // 按广告位宽度等比缩放图片高度
    final void scaleImageHeight(ImageView duNativeImage, int imageWidth, int imageHeight) {
        // A null view is ignored.
        if (null == duNativeImage) {
            return;
        }
        // Scaling happens only when the inherited width is positive. For example, width 720 and a
        // 640×360 image give a ratio of 1.125 and a height of 405.
        if (width > 0) {
            double ratio = (double) width / imageWidth;
            int scaleHeight = (int) (ratio * imageHeight);
            ViewGroup.LayoutParams layoutParams = duNativeImage.getLayoutParams();
            layoutParams.height = scaleHeight;
            duNativeImage.setLayoutParams(layoutParams);
            duNativeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Non-app ads always get the detail label. Apps take their label from getAPPStatus.
     */
    private String getButtonText() {
        String title;

        if (!dataRef.isAPP()) {
            title = context.getString(R.string.gdt_detail);
        } else {
            switch (dataRef.getAPPStatus()) {
                case 0:
                    title = context.getString(R.string.gdt_download);
                    break;
                case 1:
                    title = context.getString(R.string.gdt_open);
                    break;
                case 2:
                    title = context.getString(R.string.gdt_update);
                    break;
                case 4:
                    // Status 4 shows download progress as a percentage, and a progress of 0 or
                    // below shows as 0%. For example, progress 37 gives 37%.
                    if (dataRef.getProgress() > 0) {
                        title = dataRef.getProgress() + "%";
                    } else {
                        title = "0%";
                    }
                    break;
                case 8:
                    title = context.getString(R.string.gdt_download_finish);
                    break;
                case 16:
                    title = context.getString(R.string.gdt_download_fail);
                    break;
                // Any status not listed falls back to the detail label.
                default:
                    title = context.getString(R.string.gdt_detail);
                    break;
            }
        }
        return title;
    }

    /**
     * Draws the source bitmap into a bitmap of the same size, clipped to a rectangle whose corners
     * are rounded by radius pixels.
     */
    public class RoundedTransformation implements g<Bitmap> {

        private c pool;
        private int radius;

        public RoundedTransformation(Context context, int radius) {
            this(e_2.a(context).a(), radius);
        }

        public RoundedTransformation(c pool, int radius) {
            this.pool = pool;
            this.radius = radius;
        }

        @Override
        public k<Bitmap> a(k<Bitmap> resource, int outWidth, int outHeight) {

            Bitmap source = resource.b();

            int width = source.getWidth();
            int height = source.getHeight();

            Bitmap result = pool.a(width, height, Bitmap.Config.ARGB_8888);
            // When the pool yields null, a new bitmap of the same size and config is created.
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The CLAMP shader paints the source at its own size. outWidth and outHeight are not
            // used, so the output keeps the source dimensions.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            RectF rectF = new RectF(0f, 0f, width, height);
            // The same radius is used for both corner axes, measured in the bitmap's pixels.
            canvas.drawRoundRect(rectF, radius, radius, paint);

            return com.bumptech.glide.load.resource.bitmap.c.a(result, pool);
        }

        @Override
        public String a() {
            // The radius is part of this string, so each radius gives a distinct string.
            return "RoundedTransformation(radius=" + radius + ")";
        }

    }
}
