/*
 * Supplies an inert weather effect: nothing is drawn, start-up and release are no-ops, and each
 * query returns zero.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Canvas;

/**
 * null效果
 */
public class NullEffect extends WeatherEffect {

    public NullEffect(Context context) {
        super(context);
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    protected void onStart() {

    }

    @Override
    public int getType() {
        // The type, background resource and delay below are all zero.
        return 0;
    }

    @Override
    public int getBackgroundRes() {
        return 0;
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public void releaseBitmaps() {

    }
}
