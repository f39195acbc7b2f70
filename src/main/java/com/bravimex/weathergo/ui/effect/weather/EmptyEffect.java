/*
 * Supplies a weather effect that draws nothing and reports zero for its type, background resource
 * and delay.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 空效果
 */
public class EmptyEffect extends WeatherEffect {

    public EmptyEffect(Context context) {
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
        // Zero here means no background resource is supplied.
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
