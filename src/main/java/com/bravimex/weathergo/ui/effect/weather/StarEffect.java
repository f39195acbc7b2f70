/*
 * Animates 40 stars that twinkle in the upper half of the screen, scaled by the alpha of the
 * caller's Paint. onStart decodes four star bitmaps and creates the stars with random types,
 * positions, drift and lifetimes of 5 to 10 seconds. Unlike the mixed star and cloud effect, stars
 * are reset in place rather than replaced, so the list never changes size. Each draw clears the
 * canvas, paints every star, then ages and moves each one.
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
import com.bravimex.weathergo.ui.effect.particle.Fade;

import java.util.ArrayList;
import java.util.Random;

public class StarEffect extends WeatherEffect {

    private static Random RANDOM = new Random();

    private ArrayList<Fade> particles;
    private ArrayList<Bitmap> starBitmaps;
    private float halfHeight;
    private float alpha;

    public StarEffect(Context context) {
        super(context);
        particles = new ArrayList<>();
        starBitmaps = new ArrayList<>();
        readScreenMetrics();
        halfHeight = screenHeight / 2.0f;
    }

    public void loadBitmaps() {
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star1));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star2));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star3));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star4));
    }

    public void initParticles() {
        for (int j = 0; j < 40; j++) {
            int index = RANDOM.nextInt(4);
            // Roughly half the stars fade one way and half the other; the fadeIn branch passes a
            // positive value between 0.01 and 0.02 after the position and the other branch a
            // negative one, while both pass 0.02 to 0.04 next.
            boolean fadeIn = RANDOM.nextBoolean();
            if (fadeIn) {
                particles.add(new Fade(j, index, RANDOM.nextFloat() * screenWidth,
                        RANDOM.nextFloat() * halfHeight, 0.01f * (1.0f + RANDOM.nextFloat()),
                        0.02f * (1.0f + RANDOM.nextFloat()),
                        System.currentTimeMillis(),
                        (long) (5000 + (5000f * RANDOM.nextFloat())), fadeIn));
            } else {
                particles.add(new Fade(j, index, RANDOM.nextFloat() * screenWidth,
                        RANDOM.nextFloat() * halfHeight, -0.01f * (1.0f + RANDOM.nextFloat()),
                        0.02f * (1.0f + RANDOM.nextFloat()),
                        System.currentTimeMillis(),
                        (long) (5000 + (5000f * RANDOM.nextFloat())), fadeIn));
            }

        }
    }

    public void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < particles.size(); ++i) {
            Fade fade = particles.get(i);
            // Each star's alpha is multiplied by the 0 to 1 factor taken from the paint in draw.
            paint.setAlpha((int) (fade.getColor().alpha * alpha));
            canvas.drawBitmap(starBitmaps.get(fade.type), fade.getPosition().x, fade.getPosition().y, paint);
        }
    }

    /**
     * Runs after each frame is drawn; besides the far edges and lifetime, any negative coordinate
     * also triggers a reset, which catches stars whose per-frame step is negative.
     */
    private void updateParticle(Fade particle) {
        long millis = System.currentTimeMillis();
        // Respawn the star once it leaves the screen or its lifetime is over
        if (particle.getPosition().x < 0 || particle.getPosition().y < 0 ||
                particle.getPosition().x > screenWidth ||
                particle.getPosition().y > screenHeight || millis -
                particle.startTime > particle.duration) {
            // The reset reuses the same Fade object: a new spot in the top half, a new start time
            // and a 5000 to 10000 ms duration.
            particle.getPosition().x = RANDOM.nextFloat() * screenWidth;
            particle.getPosition().y = RANDOM.nextFloat() * halfHeight;
            particle.startTime = System.currentTimeMillis();
            particle.duration = (long) (RANDOM.nextFloat() * 5000 + 5000);
            if (particle.fadeIn) {
                particle.getColor().alpha = 255;
            } else {
                particle.getColor().alpha = 0;
            }
        }
        // fadeIn stars go from 255 down to 0 over their duration and the others from 0 up to 255;
        // with duration 8000 ms and 2000 ms elapsed that gives 191 and 63.
        if (particle.fadeIn) {
            particle.getColor().alpha =
                    (short) ((1.0 - (double) (millis - particle.startTime) /
                            particle.duration) * 255.0);
        } else {
            particle.getColor().alpha =
                    (short) (((double) (millis - particle.startTime) /
                            particle.duration) * 255.0);
        }
        // Moves by getScale() each frame, so these values act as a per-frame velocity in pixels.
        particle.getPosition().x += particle.getScale().x;
        particle.getPosition().y += particle.getScale().y;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            // The paint alpha, 0 to 255, becomes a 0 to 1 factor stored before drawing.
            alpha = (paint.getAlpha() / 255f);
            drawParticles(canvas, paint);
            for (int i = 0; i < particles.size(); i++) {
                updateParticle(particles.get(i));
            }
        }
    }

    @Override
    protected void onStart() {
        loadBitmaps();
        initParticles();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getBackgroundRes() {
        return 0;
    }

    @Override
    public long getDelay() {
        return 30;
    }

    @Override
    public void releaseBitmaps() {
        if (starBitmaps != null && starBitmaps.size() > 0) {
            for (Bitmap bitmap : starBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
