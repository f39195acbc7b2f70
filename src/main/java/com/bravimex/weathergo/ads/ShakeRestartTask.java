/*
 * Runnable posted one second after the outward slide ends; it cancels that slide and starts the
 * reverse one, from -textWidth back to 0 over one second.
 */
package com.bravimex.weathergo.ads;

import android.view.animation.TranslateAnimation;

class ShakeRestartTask implements Runnable {
    final ShakeTranslateListener owner;

    ShakeRestartTask(ShakeTranslateListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.translateAnim.cancel();
        owner.owner.translateAnim = new TranslateAnimation(-owner.owner.textWidth, 0, 0f, 0f);
        owner.owner.translateAnim.setDuration(1000);
        // Fill-after keeps the container at rest until ShakeResetListener applies state 1 and
        // resets the margin.
        owner.owner.translateAnim.setFillAfter(true);
        owner.owner.container.startAnimation(owner.owner.translateAnim);
        owner.owner.translateAnim.setAnimationListener(new ShakeResetListener(this));
    }
}
