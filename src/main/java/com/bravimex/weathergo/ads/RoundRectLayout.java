/*
 * Clips child drawing to a rounded rectangle that is rebuilt from the view's size on every frame.
 * The radius and mode setters call invalidate, so the next dispatchDraw uses the new values. A
 * radius of zero or less skips clipping entirely.
 */
package com.bravimex.weathergo.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that clips its children to a rounded rectangle. The round mode picks the rounded
 * corners: 0 top left, 1 top right, 2 bottom right, 3 bottom left, 4 all of them.
 */
public class RoundRectLayout extends RelativeLayout {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int cornerRadius;
    private int roundMode = 4;

    public RoundRectLayout(Context context) {
        super(context);
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setRoundMode(int mode) {
        roundMode = mode;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        float r = cornerRadius;
        float[] radii = new float[8];
        // addRoundRect reads eight values, an x and a y radius for each corner in the order
        // top-left, top-right, bottom-right, bottom-left, so corner i fills slots 2i and 2i+1.
        // Mode 1 sets only radii[2] and radii[3], and a mode outside 0–4 rounds nothing.
        for (int corner = 0; corner < 4; corner++) {
            if (roundMode == 4 || roundMode == corner) {
                radii[corner * 2] = r;
                radii[corner * 2 + 1] = r;
            }
        }
        // Refreshed on each draw, so a resize needs no extra call.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // Restoring to the saved count removes the clip, so drawing after the children is not
        // clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
