/*
 * Draws a white windmill whose rotor advances by speed degrees on each frame while spinning is
 * set. update is the only place that turns spinning on or off, and it invalidates only when that
 * state flips. From then on onDraw keeps itself going by advancing angle and posting the next
 * frame, and it stops posting once spinning is false. All drawing sizes come from the view's
 * current width and height.
 */
package com.bravimex.weathergo.power;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A windmill: a pole and a three-bladed rotor. The rotor turns at the speed given to update, and
 * only while some of the view lies inside the visible area passed with it.
 */
public class WindmillView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path blade = new Path();
    /** Degrees turned per drawn frame. */
    private float speed;
    /**
     * Current rotor rotation in degrees. It only moves while speed is above 0, so it stays in [0,
     * 360). It is kept between spins, so the rotor resumes where it stopped.
     */
    private float angle;
    private boolean spinning;

    public WindmillView(Context context) {
        this(context, null);
    }

    public WindmillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * visibleRect is the hit rect of the scroll view holding this view, in its parent's
     * coordinates. The rotor spins at speed degrees per frame while any part of this view is on
     * screen; a speed of 0 or an off-screen view stops it.
     */
    public void update(float speed, Rect visibleRect) {
        this.speed = speed;
        // Worked on a copy: the caller hands the same rect to the next windmill.
        boolean visible = getLocalVisibleRect(new Rect(visibleRect));
        boolean spin = visible && speed > 0;
        // A new speed while the rotor is already spinning needs no invalidate here, because the
        // running frame loop reads the new value on its next draw.
        if (spin != spinning) {
            spinning = spin;
            invalidate();
        }
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float cx = w / 2f;
        // Example: w = 64 and h = 200 give a hub at y = 32, a blade length of 31 with its tip at y
        // = 1, and a pole width of 4.
        float hubY = Math.min(w, h) / 2f;
        float bladeLength = Math.min(w, h) / 2f - 1;
        float poleWidth = Math.max(2f, w / 16f);

        // The pole stands from the hub to the bottom edge.
        canvas.drawRect(cx - poleWidth / 2, hubY, cx + poleWidth / 2, h, paint);

        canvas.save();
        canvas.rotate(angle, cx, hubY);
        for (int i = 0; i < 3; i++) {
            blade.reset();
            blade.moveTo(cx, hubY);
            blade.lineTo(cx - poleWidth, hubY - bladeLength / 3);
            blade.lineTo(cx, hubY - bladeLength);
            blade.lineTo(cx + poleWidth / 2, hubY - bladeLength / 3);
            blade.close();
            canvas.drawPath(blade, paint);
            canvas.rotate(120, cx, hubY);
        }
        canvas.restore();
        canvas.drawCircle(cx, hubY, poleWidth, paint);

        // Example: angle 355 and speed 7.5 give 362.5 % 360 = 2.5.
        if (spinning) {
            angle = (angle + speed) % 360;
            postInvalidateOnAnimation();
        }
    }
}
