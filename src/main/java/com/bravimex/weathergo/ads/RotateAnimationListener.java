/*
 * Listens on the icon's rotation set. When the set ends, it resets both the set and the rotation
 * and asks ShakeAnimationManager to play another shake cycle, so the wiggle repeats until
 * cancelAnimations detaches the listener.
 */
package com.bravimex.weathergo.ads;

import android.view.animation.Animation;

class RotateAnimationListener implements Animation.AnimationListener {
    final ShakeAnimationManager owner;

    RotateAnimationListener(ShakeAnimationManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        owner.animSet.reset();
        owner.rotateAnim.reset();
        owner.playShakeCycle();
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }
}
