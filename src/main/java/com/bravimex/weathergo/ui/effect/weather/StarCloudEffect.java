/*
 * Draws twinkling stars in the top half of the screen under the same drifting cloud layout as the
 * plain cloud effect, with everything dimmed by the alpha of the caller's Paint. onStart decodes
 * four star and four cloud bitmaps, then creates 30 random stars and ten clouds. Each draw clears
 * the canvas, paints stars then clouds, and afterwards ages and moves each star and cloud,
 * replacing any star that has left the screen or outlived its duration.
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
import com.bravimex.weathergo.ui.effect.particle.Dot;
import com.bravimex.weathergo.ui.effect.particle.Fade;

import java.util.ArrayList;
import java.util.Random;

public class StarCloudEffect extends WeatherEffect {

    /**
     * Shared by every instance for star types, positions and lifetimes.
     */
    private static Random RANDOM = new Random();

    private ArrayList<Fade> stars;
    private ArrayList<Bitmap> starBitmaps;
    private ArrayList<Dot> clouds;
    private ArrayList<Bitmap> cloudBitmaps;
    /**
     * Stars spawn with y between 0 and this, keeping them in the upper half.
     */
    private float halfHeight;
    /**
     * Paint alpha read at the start of draw, as a 0 to 1 factor applied to every star and cloud.
     */
    private float alpha;

    public StarCloudEffect(Context context) {
        super(context);
        stars = new ArrayList<>();
        starBitmaps = new ArrayList<>();
        clouds = new ArrayList<>();
        cloudBitmaps = new ArrayList<>();
        readScreenMetrics();
        halfHeight = screenHeight / 2.0f;
    }

    private void loadBitmaps() {
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star1));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star2));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star3));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star4));

        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud1));
        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud2));
        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud3));
        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud4));
    }

    private void initParticles() {
        // Each star gets its loop index, a random bitmap type 0 to 3, a random spot in the top
        // half and a duration below 5000 ms counted from now.
        for (int j = 0; j < 30; j++) {
            int index = RANDOM.nextInt(4);
            stars.add(new Fade(j, index, RANDOM.nextFloat() * screenWidth,
                    RANDOM.nextFloat() * halfHeight, 0.01f, 0.01f, System.currentTimeMillis(),
                    (long) (RANDOM.nextFloat() * 5000), true));
        }

        clouds.add(new Dot(3, 114.0F, 95.0F, 5.0F));
        clouds.add(new Dot(1, 199.0F, 83.0F, 5.0F));
        clouds.add(new Dot(1, 123.0F, 275.0F, 5.0F));
        clouds.add(new Dot(2, 416.0F, 79.0F, 5.0F));
        clouds.add(new Dot(2, 456.0F, 291.0F, 5.0F));
        clouds.add(new Dot(2, 550.0F, 163.0F, 5.0F));
        clouds.add(new Dot(2, 618.0F, 47.0F, 5.0F));
        clouds.add(new Dot(0, 1.0F, 156.0F, 5.0F));
        clouds.add(new Dot(0, 139.0F, 214.0F, 5.0F));
        clouds.add(new Dot(0, 319.0F, 258.0F, 5.0F));
    }

    private void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < stars.size(); ++i) {
            Fade fade = stars.get(i);
            // Star alpha is scaled by the effect alpha; for example a star at 200 under paint
            // alpha 128 (factor 0.502) draws at 100.
            paint.setAlpha((int) (fade.getColor().alpha * alpha));
            canvas.drawBitmap(starBitmaps.get(fade.type), fade.getPosition().x, fade.getPosition().y, paint);
        }
        // Clouds share one alpha and are drawn after the stars, so they cover them.
        paint.setAlpha((int) (255f * alpha));
        for (int i = 0; i < clouds.size(); i++) {
            Dot cloud = clouds.get(i);
            canvas.drawBitmap(cloudBitmaps.get(cloud.type),
                    cloud.getPosition().x, cloud.getPosition().y, paint);
        }
    }

    // Drift the cloud to the right and wrap it back past the left edge
    private void moveCloud(Dot cloud) {
        if (cloud.getPosition().x > screenWidth) {
            cloud.getPosition().x = cloud.getSize().x - 1118;
        } else {
            cloud.getPosition().x += cloud.getScale().x;
        }
    }

    /**
     * Called once per star per frame after drawing; alpha fades linearly from 255 at startTime
     * towards 0 at startTime plus duration, and the position steps by getScale() each frame.
     */
    private void updateParticle(Fade particle) {
        long millis = System.currentTimeMillis();

        // Replace the star with a fresh one once it leaves the screen or its lifetime is over
        if (particle.getPosition().x > screenWidth ||
                particle.getPosition().y > screenHeight ||
                millis - particle.startTime > particle.duration) {
            // The replacement keeps the old index, takes a new type, spot and start time, and goes
            // to the end of the list.
            stars.remove(particle);
            stars.add(new Fade(particle.index, RANDOM.nextInt(4),
                    RANDOM.nextFloat() * screenWidth,
                    RANDOM.nextFloat() * halfHeight, 0.01f,
                    0.01f, System.currentTimeMillis(),
                    (long) (RANDOM.nextFloat() * 5000), true));
        }

        // Example: duration 4000 ms with 1000 ms elapsed gives (1 - 0.25) * 255 = 191.
        particle.getColor().alpha =
                (short) ((1.0 - (double) (millis - particle.startTime) /
                        particle.duration) * 255.0);

        particle.getPosition().x += particle.getScale().x;
        particle.getPosition().y += particle.getScale().y;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            // getAlpha is 0 to 255, so a Paint at 255 draws stars and clouds at full strength.
            alpha = (paint.getAlpha() / 255f);
            drawParticles(canvas, paint);
            for (int i = 0; i < stars.size(); i++) {
                updateParticle(stars.get(i));
            }
            for (int i = 0; i < clouds.size(); i++) {
                moveCloud(clouds.get(i));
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
        return 4;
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
        // Recycles both bitmap lists, skipping nulls and bitmaps already recycled.
        if (starBitmaps != null && starBitmaps.size() > 0) {
            for (Bitmap bitmap : starBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if (cloudBitmaps != null && cloudBitmaps.size() > 0) {
            for (Bitmap bitmap : cloudBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
