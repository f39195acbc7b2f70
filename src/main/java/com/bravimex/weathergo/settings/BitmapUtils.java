/*
 * Builds a single ARGB bitmap from two drawable resources: the background first, then a tinted,
 * centred icon on top.
 */
package com.bravimex.weathergo.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps for notification large icons.
 */
public class BitmapUtils {

    /**
     * Draws the background drawable bg (a sized circle) at its intrinsic size and, centred on it,
     * the icon tinted with color (SRC_IN keeps the icon's shape). An icon larger than the
     * background is scaled down to fit. Returns null when either drawable is missing or bg has no
     * size.
     */
    public static Bitmap createCircleIcon(Context context, int icon, int bg, int color) {
        // A null theme loads the drawables as declared, without resolving theme attributes.
        Drawable background = context.getResources().getDrawable(bg, null);
        Drawable foreground = context.getResources().getDrawable(icon, null);
        if (background == null || foreground == null) {
            return null;
        }
        int width = background.getIntrinsicWidth();
        int height = background.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0, 0, width, height);
        background.draw(canvas);

        // A drawable with no intrinsic size reports -1 and is sized to the whole background.
        int iconWidth = foreground.getIntrinsicWidth() > 0 ? foreground.getIntrinsicWidth() : width;
        int iconHeight = foreground.getIntrinsicHeight() > 0 ? foreground.getIntrinsicHeight() : height;
        // Scale never exceeds 1, so small icons are not enlarged. Example: a 96x96 background and
        // a 128x64 icon give scale 0.75, a 96x48 icon, left 0 and top 24.
        float scale = Math.min(1f, Math.min((float) width / iconWidth, (float) height / iconHeight));
        iconWidth = (int) (iconWidth * scale);
        iconHeight = (int) (iconHeight * scale);
        int left = (width - iconWidth) / 2;
        int top = (height - iconHeight) / 2;
        // mutate keeps the colour filter off other drawables loaded from the same resource.
        foreground = foreground.mutate();
        foreground.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        foreground.setBounds(left, top, left + iconWidth, top + iconHeight);
        foreground.draw(canvas);
        return bitmap;
    }
}
