/*
 * Resizes the large image of a Du native ad once that image arrives. The resource's intrinsic
 * width and height go to DuNativeAdTask.scaleImageHeight, which sets the view's height to match
 * the task's width.
 */
package com.bravimex.weathergo.ads.admob;

import android.widget.ImageView;

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.f.d;
import com.bumptech.glide.load.resource.a.b_2;

class DuImageListener implements d<String, b_2> {
    final DuNativeAdTask owner;
    final ImageView imageView;

    DuImageListener(DuNativeAdTask owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override public boolean a(Exception e, String model, j<b_2> target, boolean isFirstResource) {
        return false;
    }

    @Override public boolean a(b_2 resource, String model, j<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // A null resource skips the resize, and both callbacks return false.
        if (resource != null) {
            owner.scaleImageHeight(imageView, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        }
        return false;
    }
}
