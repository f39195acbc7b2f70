/*
 * Supplies a weather effect whose drawing, start-up and bitmap release do nothing, and whose type,
 * background resource and delay are all zero.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Canvas;

/**
 * idle效果
 */
public class IdleEffect extends WeatherEffect {

    public IdleEffect(Context context) {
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
