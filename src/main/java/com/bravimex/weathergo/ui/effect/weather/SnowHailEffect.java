/*
 * Animates snow mixed with a few hailstones in the upper half of the screen. onStart() decodes
 * four snowflake bitmaps and two hailstone bitmaps, then spawns 40 particles whose type indexes
 * that list: Glow for types 0-3 and Lightning for types 4-5. Each draw() clears the canvas, paints
 * every particle, then advances each one. A particle passing the right edge or half the screen
 * height restarts at the top with a fresh speed for its kind, and on each frame its vertical step
 * grows by getPivot().y.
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
import com.bravimex.weathergo.ui.effect.particle.Glow;
import com.bravimex.weathergo.ui.effect.particle.Lightning;
import com.bravimex.weathergo.ui.effect.particle.Particle;

import java.util.ArrayList;
import java.util.Random;

public class SnowHailEffect extends WeatherEffect {

    private static Random random = new Random();

    private ArrayList<Particle> particles = new ArrayList<Particle>();
    /**
     * Indices 0-3 are snow and 4-5 are hail, which matches the type < 4 tests in spawning and
     * updating.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public SnowHailEffect(Context context) {
        super(context);
        readScreenMetrics();
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone2));
    }

    // Mostly snowflakes (types 0-3), with at most three hailstones (types 4-5)
    private void spawnParticles() {
        // count tallies snowflakes and lightningCount tallies hailstones; together they equal i at
        // the start of each pass. That caps count at 37 and lightningCount at 3, so every spawn
        // ends with exactly 37 snowflakes and 3 hailstones.
        int count = 0;
        int lightningCount = 0;
        int type;
        for (int i = 0; i < 40; ++i) {
            type = random.nextInt(6);
            if (type < 4) {
                // Once 37 snowflakes exist, a snow roll becomes a hailstone of type 4 or 5
                // instead.
                if (count >= 37) {
                    type = random.nextInt(2) + 4;
                    // Hailstones start in the upper half. The fourth argument lies in (-2, 2], the
                    // fifth in [25, 32), and the last in [0.75, 0.875) of the screen height.
                    particles.add(new Lightning(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight / 2f, 2f * (1f - 2f * random.nextFloat()), 25 + 7 * random.nextFloat(), 3f, (0.75f + 0.125f * random.nextFloat()) * screenHeight));
                    ++lightningCount;
                } else {
                    // The arguments are x across the full width, y in the upper half, then a value
                    // in (-1, 1], then 2.
                    particles.add(new Glow(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight / 2f, 1f - random.nextFloat() * 2f, 2f));
                    ++count;
                }
            } else {
                // Once three hailstones exist, a hail roll becomes a snowflake with a new type
                // from 0 to 3.
                if (lightningCount >= 3) {
                    type = random.nextInt(4);
                    particles.add(new Glow(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight / 2f, 1f - random.nextFloat() * 2f, 2f));
                    ++count;
                } else {
                    particles.add(new Lightning(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight / 2f, 2f * (1f - 2f * random.nextFloat()), 25 + 7 * random.nextFloat(), 3f, (0.75f + 0.125f * random.nextFloat()) * screenHeight));
                    ++lightningCount;
                }
            }
        }
    }

    private void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < particles.size(); ++i) {
            Particle particle = particles.get(i);
            canvas.drawBitmap(bitmaps.get(particle.type), particle.getSize().x, particle.getSize().y, paint);
        }
    }

    private void updateParticle(Particle particle) {
        // The bound is half the screen, so on a 1920-pixel-high screen particles restart once y
        // passes 960.
        if (particle.getSize().x > screenWidth || particle.getSize().y > screenHeight / 2f) {
            if (particle.type < 4) {
                particle.getSize().y = 0;
                particle.getSize().x = random.nextFloat() * screenWidth;
                // Snowflakes restart with a step of 2, while hailstones get a new step in [25,
                // 32), undoing the speed-up they built up.
                particle.getScale().y = 2f;
            } else {
                particle.getSize().y = 0;
                particle.getSize().x = random.nextFloat() * screenWidth;
                particle.getScale().y = 25 + 7 * random.nextFloat();
            }
        }
        // x drifts by getScale().x. y moves by the current step, which is then raised by
        // getPivot().y, so the fall speeds up: with a step of 25 and a pivot.y of 3, the particle
        // moves 25, then 28, then 31.
        particle.getSize().x += particle.getScale().x;
        particle.getSize().y += particle.getScale().y;
        particle.getScale().y += particle.getPivot().y;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            drawParticles(canvas, paint);
            // Moving after drawing means the next frame shows these positions.
            for (int i = 0; i < particles.size(); ++i) {
                updateParticle(particles.get(i));
            }
        }
    }

    @Override
    protected void onStart() {
        loadBitmaps();
        spawnParticles();
    }

    @Override
    public int getType() {
        return 15;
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
        // Recycles each decoded bitmap that is not already recycled; the list keeps its entries.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
