/*
 * On click, smooth-scrolls the card's scroll view down past the current-weather top and bottom
 * blocks, with a duration argument of 900.
 */
package com.bravimex.weathergo;

import android.view.View;

class BottomScrollClickListener implements View.OnClickListener {
    final DetailActivityMain main;
    final WeatherCardHolder cardHolder;

    BottomScrollClickListener(DetailActivityMain main, WeatherCardHolder cardHolder) {
        this.main = main;
        this.cardHolder = cardHolder;
    }

    @Override
    public void onClick(View view) {
        int scrollHeight = cardHolder.currentTopLayout.getHeight() + cardHolder.currentBottomLayout.getHeight();
        // Zero height means nothing is laid out yet, so no scroll happens; for example, heights
        // 600 and 400 scroll to y = 1000.
        if (scrollHeight > 0) {
            cardHolder.scrollView.smoothScrollTo(0, scrollHeight, 900);
        }
    }
}
