/*
 * Animates a mix of rain drops and snowflakes falling across the whole screen. onStart() decodes
 * five rain bitmaps and four snow bitmaps in a fixed order, then spawns 60 particles whose type
 * picks both the particle class and the bitmap. Each draw() clears the canvas, paints every
 * particle, then moves each one by its getScale() step in both x and y. A particle that leaves
 * past the right or bottom edge restarts at the top.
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
import com.bravimex.weathergo.ui.effect.particle.Glow;
import com.bravimex.weathergo.ui.effect.particle.Particle;

import java.util.ArrayList;
import java.util.Random;

public class RainSnowEffect2 extends WeatherEffect {

    private static Random random = new Random();

    /**
     * Holds Bubble rain drops and Glow snowflakes together. particle.type indexes bitmaps, so it
     * must stay in the range 0 to 8.
     */
    private ArrayList<Particle> particles = new ArrayList<Particle>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public RainSnowEffect2(Context context) {
        super(context);
        readScreenMetrics();
    }

    private void loadBitmaps() {
        // The order matters: indices 0-4 are rain and 5-8 are snow, which matches the type split
        // in spawnParticles().
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));
    }

    // Types below 5 are rain drops, the rest are snowflakes
    private void spawnParticles() {
        int type;
        for (int i = 0; i < 60; ++i) {
            // nextInt(9) gives 0-8, one value per loaded bitmap. Out of 60 particles, about 33
            // (5/9) are rain and about 27 (4/9) are snow on average.
            type = random.nextInt(9);
            if (type < 5) {
                particles.add(new Bubble(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight, 35 + 7 * random.nextFloat(), -1L));
            } else {
                // Keeps the rolled type 5-8, so the snowflake draws one of the four snow bitmaps.
                // Its fourth argument lies in (-1, 1].
                particles.add(new Glow(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight, 1f - random.nextFloat() * 2f, 2f));
            }
        }
    }

    private void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLEAR wipes the whole canvas to transparent before redrawing; SRC_OVER is then restored
        // for normal blending.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < particles.size(); ++i) {
            Particle particle = particles.get(i);
            canvas.drawBitmap(bitmaps.get(particle.type), particle.getSize().x, particle.getSize().y, paint);
        }
    }

    private void updateParticle(Particle particle) {
        // Particles here also move sideways, so one can drift past the right edge as well as below
        // the bottom. Either way it restarts at y 0 with a random x.
        if (particle.getSize().x > screenWidth || particle.getSize().y > screenHeight) {
            particle.getSize().y = 0;
            particle.getSize().x = random.nextFloat() * screenWidth;
        }
        // x moves by getScale().x as well as y by getScale().y. For example, a step of (0.5, 2)
        // carries a particle 30 px right and 120 px down over 60 frames.
        particle.getSize().x += particle.getScale().x;
        particle.getSize().y += particle.getScale().y;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            drawParticles(canvas, paint);
            // Moving after drawing means each frame shows the positions from before its own
            // update.
            for (int i = 0; i < particles.size(); ++i) {
                updateParticle(particles.get(i));
            }
        }
    }

    @Override
    protected void onStart() {
        // Bitmaps are decoded before the particles exist, so the first draw() finds a bitmap for
        // every type 0-8.
        loadBitmaps();
        spawnParticles();
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public int getBackgroundRes() {
        return R.drawable.rain_snow_bg;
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
        }
    }

}
