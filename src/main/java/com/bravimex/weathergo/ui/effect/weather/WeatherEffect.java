/*
 * Base for full-screen weather animations: a subclass does its setup in onStart, draws each frame
 * in drawContent, and reports a type, a background drawable and a frame delay. start runs onStart
 * before marking the effect started. draw simply forwards to drawContent and ignores its paint
 * argument.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.WindowManager;

public abstract class WeatherEffect {
    private boolean started;

    protected Context context;
    protected Resources resources;
    protected float screenWidth, screenHeight;
    protected int densityDpi;
    private SurfaceView surfaceView;

    /**
     * With no SurfaceView, getSurfaceHeight returns 0.
     */
    WeatherEffect(Context context) {
        this(context, null);
    }

    WeatherEffect(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.resources = context.getResources();
        this.surfaceView = surfaceView;
    }

    protected int getSurfaceHeight() {
        return (surfaceView != null) ? surfaceView.getHeight() : 0;
    }

    /**
     * Fills screenWidth, screenHeight and densityDpi from the default display; these fields stay 0
     * until a subclass calls this.
     */
    protected void readScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        densityDpi = displayMetrics.densityDpi;
    }

    public void draw(Canvas canvas, Paint paint) {
        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);

    public boolean isStarted() {
        return started;
    }

    /**
     * started is set only after onStart returns, so isStarted stays false if setup throws.
     */
    public void start() {
        onStart();
        started = true;
    }

    protected abstract void onStart();

    public abstract int getType();

    public abstract int getBackgroundRes();

    public abstract long getDelay();

    /**
     * 是否可重复使用。默认返回false，可以在子类里覆盖该方法。
     */
    public boolean isReusable() {
        return false;
    }

    public void onPause() {
    }

    /**
     * 重置特效类。默认是一个空方法，可以在子类里覆盖该方法。
     */
    public void reset() {
    }

    public abstract void releaseBitmaps();
}
