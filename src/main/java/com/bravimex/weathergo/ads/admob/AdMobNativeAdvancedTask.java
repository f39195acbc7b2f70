/*
 * Loads one native advanced ad, which may arrive as an app-install or a content ad, and turns it
 * into a view ready to show. loadAd stores the load listener, initialises the Mobile Ads SDK and
 * starts an AdLoader registered for both formats. Whichever format arrives, its loaded listener
 * inflates a layout and calls bindInstallAd or bindContentAd, which fill the headline, body,
 * call-to-action and images, size the media, and register the ad with its view. Failures and open
 * or close events come through AdMobAdListener. The inflated view is held so destroy can release
 * it.
 */
package com.bravimex.weathergo.ads.admob;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ads.AdLoadListener;
import com.bravimex.weathergo.ads.AdSettings;
import com.bravimex.weathergo.ads.AdType;
import com.bravimex.weathergo.ads.BaseAdTask;
import com.bravimex.weathergo.widget.ShakeTextView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdMobNativeAdvancedTask extends BaseAdTask {

    public AdMobNativeAdvancedTask(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    /**
     * Read by the loaded and failure listeners when their callbacks arrive, so clearing it with
     * removeListener stops later load results from being delivered.
     */
    AdLoadListener listener;
    @Override
    public void loadAd(AdLoadListener adListener) {
        listener = adListener;

        initAds();

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forAppInstallAd(new AdMobInstallAdLoadedListener(this));
        // Both formats are requested; the install or the content listener handles the result, and
        // each ends with setLoadFinished(true).
        builder.forContentAd(new AdMobContentAdLoadedListener(this));

        VideoOptions videoOptions = new VideoOptions.Builder()
                .a(true)
                .a();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).b(1).a();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdMobAdListener(this)).a();
        if(adLoader != null) {
            adLoader.loadAd(new AdRequest.Builder().a());
        }
    }

    void bindInstallAd(NativeAppInstallAd installAd, final NativeAppInstallAdView installAdView) {
        VideoController videoController = installAd.j();
        // Only install ads get video lifecycle callbacks; bindContentAd sets none.
        videoController.setVideoLifecycleCallbacks(new AdMobVideoLifecycleListener(this));
        installAdView.setHeadlineView(installAdView.findViewById(R.id.ads_title));
        installAdView.setBodyView(installAdView.findViewById(R.id.ads_body));
        ShakeTextView callToActionView = installAdView.findViewById(R.id.ads_action_btn);
        installAdView.setCallToActionView(callToActionView);
        installAdView.setIconView(installAdView.findViewById(R.id.ads_icon));
        MediaView mediaView = installAdView.findViewById(R.id.ads_media);
        installAdView.setMediaView(mediaView);
        ((TextView) installAdView.getHeadlineView()).setText(installAd.b());
        ((TextView) installAdView.getBodyView()).setText(installAd.d());
        ((TextView) installAdView.getCallToActionView()).setText(installAd.f());

        // Whether the call-to-action shakes depends on AdSettings.isShakeEnabled.
        if(AdSettings.isShakeEnabled(context))
        {
            callToActionView.startShake();
        }

        // With no icon image, the icon view is collapsed rather than left empty.
        if (installAd.e() == null) {
            installAdView.getIconView().setVisibility(View.GONE);
        } else {
            installAdView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) installAdView.getIconView()).setImageDrawable(installAd.e().a());
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A freshly inflated view that has not been laid out reports width 0, so the screen width
        // is normally used, and a positive adWidth overrides both; for example, a 1080 px screen
        // with adWidth 0 gives 1080.
        int width = installAdView.getWidth() > 0 ? installAdView.getWidth() : dm.widthPixels;
        width = adWidth > 0 ? adWidth : width;
        // If the controller's b() is true, the height is the width divided by c(); otherwise the
        // first image sets it, and with no images the media view keeps its layout height.
        if (videoController.b()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
            params.height = (int) (width / videoController.c());
            mediaView.setLayoutParams(params);
        } else {
            List<NativeAd.Image> images = installAd.c();
            if (images.size() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                // For example, width 1080 and a 1200 by 628 image give 1080 / 1200 * 628 = 565.2,
                // truncated to 565 px.
                params.height = scaleHeight(width, images.get(0).a().getIntrinsicWidth(), images.get(0).a().getIntrinsicHeight());
                mediaView.setLayoutParams(params);
            }
        }

        // The ad is registered last, after every asset view has been assigned and filled.
        installAdView.setNativeAd(installAd);
    }

    void bindContentAd(NativeContentAd contentAd, final NativeContentAdView contentAdView) {
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.ads_title));
        ImageView imageView = contentAdView.findViewById(R.id.ads_img);
        contentAdView.setImageView(imageView);
        contentAdView.setBodyView(contentAdView.findViewById(R.id.ads_body));
        ShakeTextView actionView = contentAdView.findViewById(R.id.ads_action_btn);
        contentAdView.setCallToActionView(actionView);
        contentAdView.setLogoView(contentAdView.findViewById(R.id.ads_icon));

        ((TextView) contentAdView.getHeadlineView()).setText(contentAd.b());
        ((TextView) contentAdView.getBodyView()).setText(contentAd.d());
        ((TextView) contentAdView.getCallToActionView()).setText(contentAd.f());

        if(AdSettings.isShakeEnabled(context))
        {
            actionView.startShake();
        }

        // Only the first image is shown; its intrinsic size drives resizeMediaView, which changes
        // the height only when adWidth is positive.
        List<NativeAd.Image> images = contentAd.c();
        if (images.size() > 0) {
            Drawable imgDrawable = images.get(0).a();
            resizeMediaView(imageView, imgDrawable.getIntrinsicWidth(), imgDrawable.getIntrinsicHeight());
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).a());
        }

        NativeAd.Image logoImage = contentAd.e();
        // With no logo image, the logo view (ads_icon) is collapsed.
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.a());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(contentAd);
    }

    /**
     * Called at the start of every loadAd, so the SDK is initialised with the app ID constant
     * before each request.
     */
    private void initAds() {
        MobileAds.a(context, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    public void removeListener() {
        listener = null;
    }

    @Override
    public void destroy() {
        // Each held ad view gets its a() call and is dropped; a second destroy does nothing, since
        // both fields are then null.
        if (installAdView != null) {
            installAdView.a();
            installAdView = null;
        }

        if (contentAdView != null) {
            contentAdView.a();
            contentAdView = null;
        }
    }

    @Override
    public AdType getType() {
        return AdType.AdMobNativeAdvanced;
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    private void resizeMediaView(ImageView imageView, int imgWidth, int imgHeight) {
        if (imageView == null)
            return;

        // Without a positive adWidth, the image view keeps its layout height. Otherwise height =
        // adWidth / imgWidth * imgHeight, computed in double and truncated; for example, 720 and a
        // 600 by 300 image give 360, and FIT_XY stretches the image to that box.
        if (adWidth > 0) {
            int height = (int)((double) adWidth / imgWidth * imgHeight);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = height;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private int scaleHeight(int width, int originalWidth, int originalHeight) {
        // Scales originalHeight by width / originalWidth in double, then truncates: width 1080
        // with a 1920 by 1080 image gives 607.5, which becomes 607.
        return (int)((double)width / originalWidth * originalHeight);
    }

    /**
     * Set by the loaded listeners and cleared by destroy after it releases them.
     */
    NativeContentAdView contentAdView;
    NativeAppInstallAdView installAdView;
}
