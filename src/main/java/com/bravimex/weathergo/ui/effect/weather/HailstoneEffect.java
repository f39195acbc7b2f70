package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.particle.Lightning;

import java.util.ArrayList;
import java.util.Random;

/**
 * Ten hailstones fall from the top and restart once they pass the right edge or the middle of the
 * screen height.
 */
public class HailstoneEffect extends WeatherEffect {

    /** The hailstones. */
    private ArrayList<Lightning> hailstones = new ArrayList<Lightning>();

    /** The hail animation Bitmap list. */
    private ArrayList<Bitmap> hailBitmaps = new ArrayList<Bitmap>();

    /** Generate a random number. */
    private static Random random = new Random();

    /** The alpha value. */
    private float alpha;

    /**
     * Gets the type of WeatherEffect.
     *
     * @return
     *              The type of WeatherEffect.
     *
     */
    @Override
    public int getType() {
        return 7;
    }

    /**
     * Gets the background resource of WeatherEffect.
     *
     * @return
     *              The background resource of WeatherEffect.
     *
     */
    @Override
    public int getBackgroundRes() {
        return 0;
    }

    /**
     * Gets the delay time between two frames of draw.
     *
     * @return
     *              The delay time.
     *
     */
    @Override
    public long getDelay() {
        // Half the 30 used by the fog and dust effects, so this effect redraws more often.
        return 15;
    }

    /**
     * A constructor with a parameters: context.
     *
     * @param context
     *              The Context.
     *
     */
    public HailstoneEffect(Context context) {
        super(context);

        readScreenMetrics();
    }

    /**
     * Draws this WeatherEffect into the given Canvas and Paint.
     *
     * @param canvas
     *              The Canvas.
     *
     * @param paint
     *              The Paint.
     *
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }

        // A fraction from 0 to 1 of the paint alpha; drawHailstones multiplies each stone's alpha
        // by it.
        alpha = (float) paint.getAlpha() / 255;

        // Stones are drawn first and then moved, so the next frame shows the new positions.
        drawHailstones(canvas, paint);

        for (int i = 0; i < hailstones.size(); i++) {
            Lightning h = hailstones.get(i);

            updateHailstone(h);
        }
    }

    /**
     * Draw the hailstones.
     *
     * @param canvas
     *               The current Canvas.
     *
     * @param paint
     *               The current Paint.
     *
     */
    private void drawHailstones(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Clears to transparent, then restores SRC_OVER before the stones are drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < hailstones.size(); i++) {
            Lightning h = hailstones.get(i);

            paint.setAlpha((int) (h.getColor().alpha * alpha));

            // type is 0 to 3, matching the four bitmaps in load order.
            canvas.drawBitmap(hailBitmaps.get(h.type), h.getSize().x, h.getSize().y, paint);
        }
    }

    /**
     * Update a hailstone.
     *
     * @param h
     *          The hailstone.
     *
     */
    private void updateHailstone(Lightning h) {
        // Hail stays in the upper half. Past screenHeight / 2, a stone restarts at the top with a
        // random x and a fall step of 30 to 60.
        if (h.getSize().x > screenWidth || h.getSize().y > screenHeight / 2f) {
            h.getSize().y = 0;
            h.getSize().x = screenWidth * random.nextFloat();
            h.getScale().y = 30 * (1 + random.nextFloat());
            h.getColor().alpha = 255;

            h.lifetime = -1;
        }

        // This runs after a reset too, so a restarted stone is drawn one step below 0.
        h.getSize().x += h.getScale().x;
        h.getSize().y += h.getScale().y;

        // getPivot().y is added to the fall step each frame.
        h.getScale().y += h.getPivot().y;
    }

    /**
     * Load the hailstone Bitmaps.
     */
    private void loadHailstoneBitmaps() {
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone1));
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone2));
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone3));
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone4));
    }

    /**
     * Spawn all the hailstones.
     */
    private void spawnHailstones() {
        for (int i = 0; i < 10; i++) {
            // Type is 0 to 3, x spans the width and y falls in the top half. (1 - 2r) * 0 is
            // always 0.
            hailstones.add(new Lightning(random.nextInt(4), random.nextFloat() * screenWidth,
                    random.nextFloat() * (screenHeight / 2f),
                    (1 - 2 * random.nextFloat()) * 0,
                    30 * (1 + random.nextFloat()), 0,
                    (0.75f + 0.125f * random.nextFloat()) * (screenHeight / 2f)));
        }
    }

    /**
     * Start the HailstoneEffect.
     */
    @Override
    protected void onStart() {
        loadHailstoneBitmaps();
        spawnHailstones();
    }

    /**
     * Draws a content into the given Canvas.
     *
     * @param canvas
     *               The Canvas.
     */
    @Override
    public void drawContent(Canvas canvas) {
        // Do nothing here.
    }

    /**
     * Release all Bitmaps.
     */
    @Override
    public void releaseBitmaps() {
        if (hailBitmaps != null) {
            if (hailBitmaps.size() > 0) {
                // Null and already recycled entries are skipped, so this can run more than once.
                for (Bitmap b : hailBitmaps) {
                    if (b != null) {
                        if (!b.isRecycled()) {
                            b.recycle();
                        }
                    }
                }
            }
        }
    }

}
