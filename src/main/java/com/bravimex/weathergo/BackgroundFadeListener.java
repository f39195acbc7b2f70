/*
 * When a fade animation ends, moves the given drawable onto the background layout and clears the
 * current-city layout's background, so only one layout paints the image.
 */
package com.bravimex.weathergo;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

class BackgroundFadeListener implements Animation.AnimationListener {
    final DetailActivityMain main;
    final Drawable background;

    BackgroundFadeListener(DetailActivityMain main, Drawable background) {
        this.main = main;
        this.background = background;
    }

    /**
     * Start and repeat need no action; all the work waits for the end of the animation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        main.backgroundLayout.setBackground(background);
        main.currentCityLayout.setBackground(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
