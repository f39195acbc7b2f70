/*
 * Handles clicks on the close icon of the Facebook native layout. It logs each click and forwards
 * it as onClosed to the owning task's listener when one is set.
 */
package com.bravimex.weathergo.ads.admob;

import android.view.View;

import com.bravimex.weathergo.core.service.log.Logger;

/**
 * facebook native 关闭按钮点击回调.
 */
class FacebookCloseListener implements View.OnClickListener {
    private static final String TAG = "FacebookNativeTask";

    final FacebookNativeAdTask owner;

    FacebookCloseListener(FacebookNativeAdTask owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        Logger.log(TAG, "[Ad close]");
        if (owner.listener != null) {
            owner.listener.onClosed();
        }
    }
}
