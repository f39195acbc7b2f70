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
import com.bravimex.weathergo.ui.effect.particle.Lightning;
import com.bravimex.weathergo.ui.effect.particle.Particle;

import java.util.ArrayList;
import java.util.Random;

/**
 * Mixed rain and snow. Bubble particles draw rain bitmaps (types 0 to 4) and Lightning particles
 * draw hailstone bitmaps (types 5 and 6).
 */
public class RainSnowEffect extends WeatherEffect {

    /** Generate a random number. */
    private static Random random = new Random();

    /**
     * Gets the type of WeatherEffect.
     *
     * @return
     *              The type of WeatherEffect.
     *
     */
    @Override
    public int getType() {
        return 9;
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
        return R.drawable.rain_snow_bg;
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
        return 15;
    }

    /** The particles. */
    private ArrayList<Particle> particles = new ArrayList<Particle>();

    /** The Bitmap list. */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * A constructor with a parameters: context.
     *
     * @param context
     *              The Context.
     *
     */
    public RainSnowEffect(Context context) {
        super(context);

        readScreenMetrics();
    }

    /**
     * Load the rain and snow Bitmaps.
     */
    private void loadRainSnowBitmaps() {
        // Order fixes the index: 0 to 4 are rain and 5 and 6 are hailstone. Particle types rely on
        // this order.
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone2));
    }

    /**
     * Spawn all the particles.
     */
    private void spawnRainSnow() {
        // bubbleTotalCount plus lightningCount always equals the number of particles added. The 60
        // particles therefore always end up as 57 Bubbles and 3 Lightning, in random order.
        int bubbleTotalCount = 0;
        int lightningCount = 0;

        for (int i = 0; i < 60; i++) {
            int type = random.nextInt(7);

            // Types below 5 become Bubbles until 57 exist; after that, a Lightning of type 5 or 6
            // is added instead.
            if (type < 5) {
                if (bubbleTotalCount < 57) {
                    particles.add(new Bubble(type, screenWidth * random.nextFloat(),
                            screenHeight * random.nextFloat(), 35 + 7 * random.nextFloat(), -1));
                    bubbleTotalCount++;
                } else {
                    type = random.nextInt(2) + 5;
                    particles.add(new Lightning(type, screenWidth * random.nextFloat(),
                            screenHeight * random.nextFloat(), 2 * (1 - 2 * random.nextFloat()),
                            30 + 7 * random.nextFloat(), 3,
                            (0.75f + 0.125f * random.nextFloat()) * screenHeight));
                    lightningCount++;
                }
            } else {
                // Types 5 and 6 become Lightning until 3 exist; after that, a Bubble of type 0 to
                // 4 is added instead.
                if (lightningCount < 3) {
                    particles.add(new Lightning(type, screenWidth * random.nextFloat(),
                            screenHeight * random.nextFloat(), 2 * (1 - 2 * random.nextFloat()),
                            30 + 7 * random.nextFloat(), 3,
                            (0.75f + 0.125f * random.nextFloat()) * screenHeight));
                    lightningCount++;
                } else {
                    type = random.nextInt(5);
                    particles.add(new Bubble(type, screenWidth * random.nextFloat(),
                            screenHeight * random.nextFloat(), 35 + 7 * random.nextFloat(), -1));
                    bubbleTotalCount++;
                }
            }
        }
    }



    /**
     * Draw the rain and snow particles.
     *
     * @param canvas
     *               The current Canvas.
     *
     * @param paint
     *               The current Paint.
     *
     */
    private void drawRainSnow(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Clears to transparent, then restores SRC_OVER so the bitmaps draw normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);

            // p.type indexes bitmaps directly, so it must stay within 0 to 6.
            canvas.drawBitmap(bitmaps.get(p.type), p.getSize().x, p.getSize().y, paint);
        }
    }

    /**
     * Update a particle.
     *
     * @param b
     *          The particle.
     */
    private void updateRainSnow(Particle b) {

        // A particle past the right or bottom edge restarts at the top with a random x and a fresh
        // fall step. Rain gets 35 to 42 and the others 30 to 37, the same ranges used at spawn.
        if (b.getSize().x > screenWidth || b.getSize().y > screenHeight) {
            if (b.type < 5) {
                b.getSize().y = 0;
                b.getSize().x = screenWidth * random.nextFloat();

                b.getScale().y = 35 + 7 * random.nextFloat();
            } else {
                b.getSize().y = 0;
                b.getSize().x = screenWidth * random.nextFloat();

                b.getScale().y = 30 + 7 * random.nextFloat();
            }
        }

        // This runs after a reset too, so a restarted particle begins one step below the top.
        b.getSize().x += b.getScale().x;
        b.getSize().y += b.getScale().y;

        // getPivot().y is added to the fall step each frame.
        b.getScale().y += b.getPivot().y;
    }

    /**
     * Draws this WeatherEffect into the given Canvas and Paint.
     *
     * @param canvas
     *               The Canvas.
     *
     * @param paint
     *               The Paint.
     *
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }

        // Particles are drawn first and then moved.
        drawRainSnow(canvas, paint);

        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);

            updateRainSnow(p);
        }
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
     * Start the RainSnowEffect.
     */
    @Override
    protected void onStart() {
        loadRainSnowBitmaps();
        spawnRainSnow();
    }

    /**
     * Release all Bitmaps.
     */
    @Override
    public void releaseBitmaps() {
        if (bitmaps != null) {
            if (bitmaps.size() > 0) {
                for (Bitmap b : bitmaps) {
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
