/*
 * Draws a sun in the top right corner: a fixed center bitmap and a larger light bitmap rotated
 * about the center's midpoint. onStart sets the light angle to 90 and decodes both bitmaps scaled
 * to the screen width, center first because the light is placed relative to it. Each draw clears
 * the canvas, draws the rotated light, advances its angle and alpha for the next frame, then draws
 * the center on top. onPause records whether the angle restarted within the last second, which
 * isReusable reports.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bravimex.weathergo.R;

public class SunEffect extends WeatherEffect {

    private Bitmap lightBitmap;
    private Bitmap centerBitmap;
    /**
     * Light rotation in degrees; it counts down from 90 to 0 by 0.4 per frame, about 225 frames
     * per sweep, then jumps back to 90.
     */
    private float angle;
    private int alpha;
    private int lightX, lightY;
    private int centerX, centerY;
    private int pivotX, pivotY;
    /**
     * Time the angle last jumped back to 90, or 0 while a sweep is running.
     */
    private long flashTime;
    private boolean visible = false;
    /**
     * Paint alpha from draw as a 0 to 1 factor, applied to both the light and the center.
     */
    private float fadeAlpha;

    public SunEffect(Context context) {
        super(context);
        readScreenMetrics();
    }

    private void initCenter() {
        BitmapFactory.Options centerOpt = new BitmapFactory.Options();
        // The first decode reads only the image size, so the scale can be computed before the real
        // decode.
        centerOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.clear_day_center, centerOpt);
        // Scale the sun so that it spans 4/9 of the screen width
        int scalW = (int) (0.44444445f * screenWidth);
        double actualRate = (double) centerOpt.outWidth / scalW;
        centerOpt.inScaled = true;
        // The decoder scales by inTargetDensity / inDensity = 1 / actualRate; for example a 960
        // pixel image on a 1080 wide screen gives scalW 480, rate 2 and a bitmap about 480 wide.
        centerOpt.inDensity = (int) (actualRate * densityDpi);
        centerOpt.inTargetDensity = densityDpi;
        centerOpt.inJustDecodeBounds = false;
        centerBitmap = BitmapFactory.decodeResource(resources, R.drawable.clear_day_center, centerOpt);
        // Right-aligned: x leaves exactly the bitmap's width before the screen edge; the pivot is
        // the bitmap's midpoint.
        centerX = (int) (screenWidth - centerBitmap.getWidth());
        centerY = centerBitmap.getWidth() / 2;
        pivotX = centerX + centerBitmap.getWidth() / 2;
        pivotY = centerY + centerBitmap.getHeight() / 2;
    }

    private void initLight() {
        BitmapFactory.Options lightOpt = new BitmapFactory.Options();
        lightOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.clear_day_light, lightOpt);
        // The light rays span the full screen width
        int scalW = (int) (1.0F * screenWidth);
        double actualRate = (double) lightOpt.outWidth / scalW;
        lightOpt.inScaled = true;
        lightOpt.inDensity = (int) (actualRate * densityDpi);
        lightOpt.inTargetDensity = densityDpi;
        lightOpt.inJustDecodeBounds = false;
        lightBitmap = BitmapFactory.decodeResource(resources, R.drawable.clear_day_light, lightOpt);
        // Centers the light over the center bitmap, so rotating about the pivot spins it in place.
        lightX = centerX - (lightBitmap.getWidth() - centerBitmap.getWidth()) / 2;
        lightY = centerY - (lightBitmap.getHeight() - centerBitmap.getHeight()) / 2;
    }

    private void drawCenter(Canvas canvas, Paint paint) {
        paint.setAlpha((int) (230.0f * fadeAlpha));
        canvas.drawBitmap(centerBitmap, centerX, centerY, paint);
    }

    private void drawLight(Canvas canvas, Paint paint) {
        paint.setAlpha((int) (alpha * fadeAlpha));
        canvas.save();
        canvas.rotate(angle, pivotX, pivotY);
        canvas.drawBitmap(lightBitmap, lightX, lightY, paint);
        canvas.restore();
        // Updated after drawing, so the new alpha and angle take effect on the next frame.
        updateAlpha();
        updateAngle();
    }

    // Fades the light in between 90 and 80 degrees and out below 10 degrees
    private void updateAlpha() {
        if (angle <= 90.0f && angle >= 80.0f) {
            // Example: angle 85 gives (90 - 85) * 25.5 = 127; from 80 down to just above 10 alpha
            // is 255, and at 5 it is 127 again.
            alpha = (int) ((90.0f - angle) * 25.5f);
        } else if (angle > 10.0f) {
            alpha = 255;
        } else if (angle > 0.4f && angle <= 10.0f) {
            alpha = (int) (angle * 25.5f);
        } else if (angle > 0.0f && angle <= 0.4f) {
            alpha = 0;
        } else if (angle <= 0.0f) {
            alpha = 0;
        }
    }

    private void updateAngle() {
        if (angle > 0.4f) {
            angle -= 0.4f;
            flashTime = 0;
        } else if (angle > 0.0f && angle <= 0.4f) {
            angle = 0.0f;
            flashTime = 0;
        } else if (angle <= 0.0f) {
            angle = 90.0f;
            flashTime = System.currentTimeMillis();
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (canvas != null) {
            Paint paint = new Paint();
            //抗锯齿
            paint.setAntiAlias(true);
            //过滤
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            drawLight(canvas, paint);
            drawCenter(canvas, paint);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            //抗锯齿
            paint.setAntiAlias(true);
            //过滤
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            fadeAlpha = (paint.getAlpha() / 255f);
            drawLight(canvas, paint);
            drawCenter(canvas, paint);
        }
    }

    @Override
    protected void onStart() {
        angle = 90.0f;
        alpha = 255;
        initCenter();
        initLight();
    }

    @Override
    public int getType() {
        return 1;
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
        if (centerBitmap != null) {
            centerBitmap.recycle();
        }
        if (lightBitmap != null) {
            lightBitmap.recycle();
        }
    }

    @Override
    public boolean isReusable() {
        return visible;
    }

    @Override
    public void onPause() {
        long millis = System.currentTimeMillis();
        // visible is true only when paused within 1000 ms after the angle reset to 90.
        if (flashTime != 0 && millis >= flashTime && millis - flashTime <= 1000l) {
            visible = true;
        } else {
            visible = false;
        }
    }
}
