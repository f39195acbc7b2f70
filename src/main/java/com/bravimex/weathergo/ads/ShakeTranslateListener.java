/*
 * Listens on the outward slide started by startTranslate. Its start marks the manager as
 * animating, applies the shape background and highlights the icon; its end clears the flag and,
 * through the container, posts ShakeRestartTask one second later.
 */
package com.bravimex.weathergo.ads;

import android.view.animation.Animation;

import com.bravimex.weathergo.R;

class ShakeTranslateListener implements Animation.AnimationListener {
    final ShakeAnimationManager owner;

    ShakeTranslateListener(ShakeAnimationManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation anim) {
        owner.animating = true;
        owner.container.setBackgroundResource(R.drawable.shape);
        owner.updateIconState(0);
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        owner.animating = false;

        owner.container.postDelayed(new ShakeRestartTask(this), 1000);
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }
}
