/*
 * Receives media events for the Facebook native MediaView. Only entering and leaving fullscreen
 * have an effect: they toggle the owner's fullscreen flag, which FacebookNativeAdTask.isFullScreen
 * returns. Playback and volume events are ignored.
 */
package com.bravimex.weathergo.ads.admob;

import com.facebook.ads.MediaView;
import com.facebook.ads.x;

/**
 * fb media 播放以及全屏回调.
 */
class FacebookMediaListener implements x {
    final FacebookNativeAdTask owner;

    FacebookMediaListener(FacebookNativeAdTask owner) {
        this.owner = owner;
    }

    @Override public void onVolumeChange(MediaView mediaView, float volume) { }

    @Override public void onPause(MediaView mediaView) { }

    @Override public void onPlay(MediaView mediaView) { }

    @Override public void onFullscreenBackground(MediaView mediaView) { }

    @Override public void onFullscreenForeground(MediaView mediaView) { }

    @Override public void onExitFullscreen(MediaView mediaView) {
        // Cleared on exit, so isFullScreen reports false again.
        owner.fullscreen = false;
    }

    @Override public void onEnterFullscreen(MediaView mediaView) {
        owner.fullscreen = true;
    }

    @Override public void onComplete(MediaView mediaView) { }
}
