/*
 * Animates rain as 70 bitmap drops that are redrawn over a cleared canvas on every frame.
 * onStart() must run before draw(), because it decodes the five rain bitmaps that each drop's
 * type, 0 to 4, indexes into. Each draw() call wipes the canvas, paints every drop at its current
 * position, and only then moves each drop down. A frame therefore shows the positions from before
 * its own update.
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
import com.bravimex.weathergo.ui.effect.particle.Bubble;

import java.util.ArrayList;
import java.util.Random;

public class RainEffect2 extends WeatherEffect {

    /**
     * Static, so every instance of this effect draws from one shared random sequence.
     */
    private static Random random = new Random();

    /**
     * Each drop's getSize() point is its top-left draw position, and getScale().y is added to its
     * y once per frame.
     */
    private ArrayList<Bubble> drops = new ArrayList<Bubble>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public RainEffect2(Context context) {
        super(context);
        readScreenMetrics();
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
    }

    private void spawnDrops() {
        // Drops start anywhere on screen rather than only at the top, so the very first frame is
        // already full of rain; the fourth argument lies in [35, 42).
        for (int i = 0; i < 70; ++i) {
            drops.add(new Bubble(random.nextInt(5), random.nextFloat() * screenWidth, random.nextFloat() * screenHeight, 35 + 7 * random.nextFloat(), -1L));
        }
    }

    private void drawDrops(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLEAR mode makes drawPaint erase every pixel to transparent, which removes the previous
        // frame's drops; SRC_OVER is restored so the bitmaps drawn next blend normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < drops.size(); ++i) {
            Bubble drop = drops.get(i);
            canvas.drawBitmap(bitmaps.get(drop.type), drop.getSize().x, drop.getSize().y, paint);
        }
    }

    private void updateDrop(Bubble drop) {
        // A drop past the right or bottom edge goes back to the top at a new random x. For
        // example, on a 1920-pixel-high screen a drop at y 1930 restarts at 0 and ends this frame
        // at 0 plus its step. Since x is only ever set below screenWidth, in practice the bottom
        // check is the one that fires.
        if (drop.getSize().x > screenWidth || drop.getSize().y > screenHeight) {
            drop.getSize().y = 0;
            drop.getSize().x = random.nextFloat() * screenWidth;
        }
        drop.getSize().y += drop.getScale().y;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            drawDrops(canvas, paint);
            // Moving the drops after drawing means the next frame shows these new positions.
            for (int i = 0; i < drops.size(); ++i) {
                Bubble drop = drops.get(i);
                updateDrop(drop);
            }
        }
    }

    @Override
    protected void onStart() {
        loadBitmaps();
        spawnDrops();
    }

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public int getBackgroundRes() {
        return R.drawable.rain_snow_bg;
    }

    @Override
    public long getDelay() {
        return 15;
    }

    @Override
    public void releaseBitmaps() {
        // Recycles each decoded bitmap that is not already recycled; the recycled entries stay in
        // the list.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
