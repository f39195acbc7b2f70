/*
 * Animates rain confined to the upper half of the screen, with occasional white ripples where
 * drops land. onStart() loads five drop bitmaps and spawns 30 drops. Each draw() then clears the
 * canvas, draws the drops, draws the ripples over them, and finally advances both lists. A drop
 * crossing halfHeight respawns near the top and, about one time in fifteen, adds a Backdrop ripple
 * at its bottom edge. Each ripple widens and fades on every frame until updateSplashes() removes
 * it.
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

public class RainSplashEffect extends WeatherEffect {

    private static Random random = new Random();
    /**
     * Drops stay in this list for the life of the effect; they are moved back to the top, never
     * removed.
     */
    private ArrayList<Bubble> drops = new ArrayList<>();
    /**
     * Ripples are added by updateDrops() and removed by updateSplashes() once they grow too large
     * or fade out.
     */
    private ArrayList<Backdrop> splashes = new ArrayList<>();

    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * The paint's alpha as a 0-1 factor, captured at the start of each draw() and applied to every
     * ripple's own alpha.
     */
    private float alpha;
    /**
     * The landing line for drops. It is computed after readScreenMetrics(), so it uses the
     * screenHeight that call leaves.
     */
    private float halfHeight;

    public RainSplashEffect(Context context) {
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
            // Start positions cover only the upper half of the screen; the fourth argument lies in
            // [15, 20).
            drops.add(new Bubble(random.nextInt(5), random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, 15 + 5 * random.nextFloat(), -1L));
        }
    }

    private void clearCanvas(Canvas canvas, Paint paint) {
        // Erases every pixel to transparent, then restores SRC_OVER so later drawing blends
        // normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    private void drawDrops(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Because this clears the canvas, drawDrops() must run before drawSplashes() in draw(), or
        // the ripples would be wiped.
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
                // A drop leaving the upper half sometimes leaves a ripple where it landed
                if (random.nextInt(15) == 1) {
                    final float x = drop.getSize().x;
                    // Adds the bitmap height so the ripple sits at the drop's bottom edge rather
                    // than at its top-left corner.
                    final float y = drop.getSize().y + bitmaps.get(drop.type).getHeight();
                    Backdrop splash = new Backdrop(50, 20, x, y);
                    splash.getColor().alpha = 120;
                    splashes.add(splash);
                }
                drop.getSize().x = random.nextFloat() * screenWidth;
                // Restarts at a y equal to its own step, the same place that a reset to 0 followed
                // by one step would put it.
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
            // For example, a ripple alpha of 120 under a paint alpha of 255 draws at 120, and
            // under a paint alpha of 128 (a factor of about 0.5) it draws at 60.
            paint.setAlpha((int) (splash.getColor().alpha * alpha));
            canvas.drawOval(new RectF(splash.getSize().x, splash.getSize().y, splash.getSize().x + splash.getSize2().width, splash.getSize().y + splash.getSize2().height), paint);
        }
    }

    private void updateSplashes() {
        Iterator<Backdrop> it = splashes.iterator();
        Backdrop splash;
        while (it.hasNext()) {
            splash = it.next();
            // The two size limits agree: height is width / 2.5, so height reaches 40 exactly when
            // width reaches 100.
            if (splash.getSize2().width >= 100 || splash.getSize2().height >= 40 || splash.getColor().alpha <= 0) {
                it.remove();
                continue;
            }
            // Fades by 2.4 per update, starting from the 120 set when the ripple was created.
            splash.getColor().alpha -= 2.4f;
            splash.getSize2().width = (int) (splash.getSize2().width + 1f);
            splash.getSize2().height = (int) (splash.getSize2().width / 2.5f);
            // Recentres the oval on getPosition2() so the ripple grows outward evenly. For
            // example, a width of 75 with a centre x of 300 gives a left edge of 263, because 75 /
            // 2 truncates to 37.
            splash.getSize().x = splash.getPosition2().x - splash.getSize2().width / 2;
            splash.getSize().y = splash.getPosition2().y - splash.getSize2().height / 2;
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            // Read before this frame's drawing changes the paint, so it reflects the alpha the
            // paint holds on entry.
            alpha = (float) paint.getAlpha() / 255f;
            drawDrops(canvas, paint);
            drawSplashes(canvas, paint);
            // Updates come after drawing, so a ripple created here first appears on the next
            // frame.
            updateDrops();
            updateSplashes();
        }
    }

    @Override
    protected void onStart() {
        loadBitmaps();
        resetDrops();
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public int getBackgroundRes() {
        return 0;
    }

    @Override
    public long getDelay() {
        return 15;
    }

    @Override
    public void releaseBitmaps() {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
