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

/**
 * 100 raindrops fall straight down and restart at the top.
 */
public class RainEffect extends WeatherEffect {

    /** Generate a random number. */
    private static Random random = new Random();

    /** The particles. */
    private ArrayList<Bubble> particles = new ArrayList<Bubble>();

    /** The Bitmap list. */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Gets the type of WeatherEffect.
     *
     * @return
     * The type of WeatherEffect.
     *
     */
    @Override
    public int getType() {
        return 10;
    }

    /**
     * Gets the background resource of WeatherEffect.
     *
     * @return
     *         The background resource of WeatherEffect.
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
     * The delay time.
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
     * The Context.
     *
     */
    public RainEffect(Context context) {
        super(context);

        readScreenMetrics();
    }

    /**
     * Load the rain Bitmaps.
     */
    private void loadRainBitmaps() {
        // Order fixes the index: Bubble type 0 to 4 draws rain1 to rain5.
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

    /**
     * Spawn all the particles.
     */
    private void spawnRain() {
        for (int i = 0; i < 100; i++) {
            // Type is 0 to 4, x and y are random across the screen and the fall step is 35 to 42.
            particles.add(new Bubble(random.nextInt(5), screenWidth
                    * random.nextFloat(),
                    (screenHeight) * random.nextFloat(), 35 + 7
                    * random.nextFloat(), -1));
        }
    }

    /**
     * Draw the rain particles.
     *
     * @param canvas
     * The current Canvas.
     *
     * @param paint
     * The current Paint.
     *
     */
    private void drawRain(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Clears to transparent, then restores SRC_OVER so the drops draw normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particles.size(); i++) {
            Bubble p = particles.get(i);

            canvas.drawBitmap(bitmaps.get(p.type), p.getSize().x,
                    p.getSize().y, paint);
        }
    }

    /**
     * Update a Bubble.
     *
     * @param b
     * The Bubble.
     */
    private void updateRain(Bubble b) {
        // x changes only here. Each drop keeps the fall step it was spawned with; only its
        // position is reset.
        if (b.getSize().x > screenWidth || b.getSize().y > screenHeight) {

            b.getSize().y = 0;
            b.getSize().x = screenWidth * random.nextFloat();
        }

        // There is no horizontal step and no getPivot() term, so drops fall at a constant speed.
        b.getSize().y += b.getScale().y;
    }

    /**
     * Draws this WeatherEffect into the given Canvas and Paint.
     *
     * @param canvas
     * The Canvas.
     *
     * @param paint
     * The Paint.
     *
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }

        // Drops are drawn first and then moved.
        drawRain(canvas, paint);

        for (int i = 0; i < particles.size(); i++) {
            Bubble p = particles.get(i);

            updateRain(p);
        }
    }

    /**
     * Draws a content into the given Canvas.
     *
     * @param canvas
     * The Canvas.
     */
    @Override
    public void drawContent(Canvas canvas) {
        // Do nothing here.
    }

    /**
     * Start the RainEffect.
     */
    @Override
    protected void onStart() {
        loadRainBitmaps();

        spawnRain();
    }

    /**
     * Release all Bitmaps.
     */
    @Override
    public void releaseBitmaps() {
        if (bitmaps != null) {
            if (bitmaps.size() > 0) {
                // Null and already recycled entries are skipped, so this can run more than once.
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
