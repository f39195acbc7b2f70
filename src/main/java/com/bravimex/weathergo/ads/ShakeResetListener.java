/*
 * Listens on the return slide. When it ends, it clears the container's background and puts
 * ShakeAnimationManager into state 1, which hides the label and restores the plain icon.
 */
package com.bravimex.weathergo.ads;

import android.view.animation.Animation;

class ShakeResetListener implements Animation.AnimationListener {
    final ShakeRestartTask owner;

    ShakeResetListener(ShakeRestartTask owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        owner.owner.owner.container.setBackground(null);
        owner.owner.owner.updateIconState(1);
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }
}
