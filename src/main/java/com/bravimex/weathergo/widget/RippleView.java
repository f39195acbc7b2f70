/*
 * Animates by time rather than by frame count: each onDraw works out how far the current 1.5 s
 * cycle has run, sizes and fades the ring from that fraction, and asks for the next frame while
 * the view is visible.
 */
package com.bravimex.weathergo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a ring that grows from the centre and fades out, over and over, while the view is shown.
 * It sits behind a round button to draw the eye to it.
 */
public class RippleView extends View {
    private static final long PERIOD = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on each attach, so every showing starts from a small, opaque ring.
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke width is subtracted so the whole ring stays inside the view; a view too small
        // for that draws nothing and does not schedule another frame.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        if (maxRadius <= 0) {
            return;
        }
        // E.g. 750 ms into a cycle gives fraction 0.5: alpha 127 and half the maximum radius.
        float fraction = ((SystemClock.uptimeMillis() - startTime) % PERIOD) / (float) PERIOD;
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
