package com.bravimex.weathergo.ads.admob;

import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * gdt 点击回调.
 */
class GdtClickListener implements View.OnClickListener {
    final GdtNativeAdTask owner;
    final NativeADDataRef dataRef;

    GdtClickListener(GdtNativeAdTask owner, NativeADDataRef dataRef) {
        this.owner = owner;
        this.dataRef = dataRef;
    }

    @Override public void onClick(View v) {
        // The click goes to the ad this view was bound to first, then to the owner's listener if
        // one is set.
        dataRef.onClicked(v);
        if (owner.listener != null) {
            owner.listener.onClicked();
        }
    }
}
