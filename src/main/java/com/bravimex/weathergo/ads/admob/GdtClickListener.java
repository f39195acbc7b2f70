package com.bravimex.weathergo.ads.admob;

import android.view.View;

/**
 * gdt 点击回调.
 */
class GdtClickListener implements View.OnClickListener {
    final GdtNativeAdTask owner;

    GdtClickListener(GdtNativeAdTask owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // The click goes to the owner's current dataRef first, then to the owner's listener if one
        // is set.
        owner.dataRef.onClicked(v);
        if (owner.listener != null) {
            owner.listener.onClicked();
        }
    }
}
