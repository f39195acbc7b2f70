/*
 * Runs a burst of rain in the upper half of the screen with landing ripples, then lets it drain,
 * sit idle and restart. resetDrops() spawns 30 drops and starts a ten-second clock; once that
 * clock runs out, drops that cross halfHeight are removed instead of respawned. When no drops or
 * ripples remain, draw() only clears the canvas and stamps idleStartTime. onPause() moves the
 * effect from running to paused and, after the idle gap, back to a fresh burst. reset() only
 * raises a flag that draw() acts on.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.particle.Backdrop;
import com.bravimex.weathergo.ui.effect.particle.Bubble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RippleRainEffect extends WeatherEffect {

    private static Random random = new Random();
    private ArrayList<Bubble> drops = new ArrayList<>();
    private ArrayList<Backdrop> splashes = new ArrayList<>();

    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private float alpha;
    private float halfHeight;
    /**
     * Set by resetDrops(); isExpired() measures the ten-second burst from this time.
     */
    private long startTime;
    /**
     * Zero until the effect goes idle. A positive value therefore means the effect has been idle
     * since the last reset, which onPause() relies on.
     */
    private long idleStartTime;
    /**
     * Also serves as the result of isReusable().
     */
    private boolean paused;
    /**
     * Set by reset(); draw() consumes it on a frame that still has drops or ripples.
     */
    private boolean needsReset;

    public RippleRainEffect(Context context) {
        super(context);
        readScreenMetrics();
        halfHeight = screenHeight / 2f;
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources,
                R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources,
                R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources,
                R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources,
                R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources,
                R.drawable.rain5));
    }

    private void resetDrops() {
        drops.clear();
        for (int i = 0; i < 30; ++i) {
            // Start positions cover only the upper half; the fourth argument lies in [10, 15).
            drops.add(new Bubble(random.nextInt(5), random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, 10 + 5 * random.nextFloat(), -1L));
        }
        startTime = System.currentTimeMillis();
        // Zeroed so that onPause() does not treat the new burst as idle.
        idleStartTime = 0L;
    }

    private void clearCanvas(Canvas canvas, Paint paint) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    private void drawDrops(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        clearCanvas(canvas, paint);
        for (Bubble drop : drops) {
            canvas.drawBitmap(bitmaps.get(drop.type), drop.getSize().x, drop.getSize().y, paint);
        }
    }

    private void updateDrops() {
        Iterator<Bubble> it = drops.iterator();
        Bubble drop;
        while (it.hasNext()) {
            drop = it.next();
            if (drop.getSize().x > screenWidth || drop.getSize().y > halfHeight) {
                // The removal comes before the ripple roll, so an expired drop leaves no ripple.
                // Once the burst expires, every drop that crosses the line leaves the list.
                if (isExpired()) {
                    it.remove();
                    continue;
                }
                // A drop leaving the upper half sometimes leaves a ripple where it landed
                if (random.nextInt(15) == 1) {
                    final float x = drop.getSize().x;
                    // Adds the bitmap height so the ripple starts at the drop's bottom edge.
                    final float y = drop.getSize().y + bitmaps.get(drop.type).getHeight();
                    Backdrop splash = new Backdrop(50, 20, x, y);
                    splash.getColor().alpha = 120;
                    splashes.add(splash);
                }
                drop.getSize().x = random.nextFloat() * screenWidth;
                // Restarts at a y equal to its own step, as if reset to 0 and then moved once.
                drop.getSize().y = drop.getScale().y;
            } else {
                drop.getSize().y += drop.getScale().y;
            }
        }
    }

    private void drawSplashes(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
        for (Backdrop splash : splashes) {
            // For example, a ripple alpha of 120 under a paint alpha of 128 draws at about 60.
            paint.setAlpha((int) (splash.getColor().alpha * alpha));
            canvas.drawOval(new RectF(splash.getSize().x, splash.getSize().y, splash.getSize().x + splash.getSize2().width, splash.getSize().y + splash.getSize2().height), paint);
        }
    }

    private void updateSplashes() {
        Iterator<Backdrop> it = splashes.iterator();
        Backdrop splash;
        while (it.hasNext()) {
            splash = it.next();
            // Because height is width / 2.5, the width limit of 100 and the height limit of 40 are
            // reached together.
            if (splash.getSize2().width >= 100 || splash.getSize2().height >= 40 || splash.getColor().alpha <= 0) {
                it.remove();
                continue;
            }
            splash.getColor().alpha -= 2.4f;
            splash.getSize2().width = (int) (splash.getSize2().width + 1f);
            splash.getSize2().height = (int) (splash.getSize2().width / 2.5f);
            // Keeps the oval centred on getPosition2() as it grows; a width of 75 puts the left
            // edge 37 px left of centre.
            splash.getSize().x = splash.getPosition2().x - splash.getSize2().width / 2;
            splash.getSize().y = splash.getPosition2().y - splash.getSize2().height / 2;
        }
    }

    // Drops stop respawning ten seconds after the last reset
    private boolean isExpired() {
        final long curTime = System.currentTimeMillis();
        // startTime > 0 holds once resetDrops() has run. For example, after a reset at time t, a
        // crossing at t + 10001 ms counts as expired, but one at t + 10000 does not yet.
        return (startTime > 0 && curTime - startTime > 10000);
    }

    @Override
    public void drawContent(Canvas canvas) {
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            alpha = (float) paint.getAlpha() / 255f;
            // The effect is idle only when both lists are empty, so ripples left behind still fade
            // out after the last drop is removed.
            if (drops.size() == 0 && splashes.size() == 0) {
                clearCanvas(canvas, paint);
                // Restamped on every idle frame, so it holds the time of the latest idle draw
                // rather than the first one.
                idleStartTime = System.currentTimeMillis();
            } else {
                // This branch runs only while content remains. A reset() requested during idle
                // therefore stays pending until drops exist again, for example after onPause()
                // restarts them, and then calls resetDrops() once more.
                if (needsReset) {
                    resetDrops();
                    needsReset = false;
                }
                drawDrops(canvas, paint);
                drawSplashes(canvas, paint);
                updateDrops();
                updateSplashes();
            }
        }
    }

    @Override
    protected void onStart() {
        // Clears any earlier pause or pending reset, so a start always begins running.
        paused = false;
        needsReset = false;
        loadBitmaps();
        resetDrops();
    }

    @Override
    public int getType() {
        return 11;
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
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Emptied, so a restart loads the five drop bitmaps at indices 0 to 4 again.
            bitmaps.clear();
        }
    }

    @Override
    public boolean isReusable() {
        // True only from the moment onPause() sees the idle state until it restarts the drops.
        return paused;
    }

    // Restarts the rain two seconds after the effect became idle
    @Override
    public void onPause() {
        if (paused) {
            // For example, if idle was stamped at time t, a call at t + 2001 ms restarts the
            // burst, while a call at t + 1500 ms stays paused.
            boolean needsExit = System.currentTimeMillis() - idleStartTime > 2000L;
            if (needsExit) {
                resetDrops();
                paused = false;
            }
        } else {
            // idleStartTime is positive only after draw() has found both lists empty, so the first
            // onPause() after the burst drains switches to paused.
            if (idleStartTime > 0) {
                paused = true;
            }
        }
    }

    @Override
    public void reset() {
        // Only marks the request; the drops are rebuilt inside draw(), on the same path that reads
        // and changes the lists.
        needsReset = true;
    }

}
