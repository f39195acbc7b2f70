package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.particle.Flash;
import com.bravimex.weathergo.ui.effect.particle.Particle;
import com.bravimex.weathergo.ui.effect.particle.Trail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Draws a drifting cloud and dust trails. Each frame clears the canvas, draws every particle at
 * its getSize() point, then moves it by its getScale() step. Particle type -1 selects the cloud
 * bitmap and types 0 to 3 select a dust bitmap.
 */
public class DustEffect extends WeatherEffect {

    /** Generate a random number. */
    private static Random random = new Random();

    /** The cloud Bitmap. */
    private Bitmap cloudBitmap = null;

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
        // Each effect in this package returns its own code; these classes use 5 to 10.
        return 5;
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
        return R.drawable.dust_day_view_bg;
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
        return 30;
    }

    /** The particles. */
    private ArrayList<Particle> particles = new ArrayList<Particle>();

    /** The dust animation Bitmap list. */
    private ArrayList<Bitmap> dustBitmaps = new ArrayList<Bitmap>();

    /**
     * A constructor with a parameters: context.
     *
     * @param context
     *              The Context.
     *
     */
    public DustEffect(Context context) {
        super(context);

        readScreenMetrics();
    }

    /**
     * Load the cloud and dust animation Bitmaps.
     */
    private void loadBitmaps() {
        // Load order fixes the index: type 0 draws dust1 and type 3 draws dust4.
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust1));
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust2));
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust3));
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust4));

        // Decoding the raw stream skips the density scaling that decodeResource applies, so the
        // cloud keeps the bitmap's pixel size.
        InputStream is = resources.openRawResource(R.drawable.dust_cloud);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        cloudBitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Spawn all the particles.
     */
    private void spawnParticles() {
        particles.add(new Flash(-1, -1920, -0f, 5));

        for (int i = 0; i < 40; i++) {
            // 0 to 3, one of the four dust bitmaps.
            int type = random.nextInt(4);

            Trail trail =
                new Trail(i, type,
                        random.nextFloat() * screenWidth * 3 / 4,
                        random.nextFloat() * screenHeight / 2f + screenHeight / 2f,
                        0, 0,
                        0.1f, -0.3f,
                        System.currentTimeMillis(),
                        (long) (5000 * random.nextFloat()));

            // The step grows with getSize().x. At 3/4 of screenWidth it is 10 across and -30
            // vertically per frame; at 0 both are 0.
            trail.getScale().x = 10 * trail.getSize().x * 4 / screenWidth / 3;
            trail.getScale().y = -30 * trail.getSize().x * 4 / screenWidth / 3;

            particles.add(trail);
        }
    }

    /**
     * Draw all the particles.
     *
     * @param canvas
     *               The current Canvas.
     *
     * @param paint
     *               The current Paint.
     *
     */
    private void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Wipes the canvas to transparent so the last frame does not remain, then switches back to
        // SRC_OVER. Left in CLEAR mode, each bitmap would erase instead of draw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);

            // The particle alpha is scaled by the incoming paint alpha: 255 at a paint alpha of
            // 128 gives 128.
            paint.setAlpha((int) (p.getColor().alpha * alpha));

            if (p.getType() == -1) {
                canvas.drawBitmap(cloudBitmap, p.getSize().x, p.getSize().y, paint);
            } else {
                canvas.drawBitmap(dustBitmaps.get(p.getType()), p.getSize().x, p.getSize().y, paint);
            }
        }
    }

    /**
     * Update a particle.
     *
     * @param p
     *          The particle.
     *
     */
    private void updateParticle(Particle p) {
        // The cloud moves right by getScale().x until it is within 5 px of the left edge, then
        // jumps back to -1920, the x it is spawned at.
        if (p.getType() == -1) {
            if (p.getSize().x > -5) {
                p.getSize().x = -1920;
            } else {
                p.getSize().x += p.getScale().x;
            }
        } else {
            // A trail that leaves the left or right edge or passes the top restarts at its
            // getPosition() point, with freshly computed steps and full alpha.
            if (p.getSize().x < 0 || p.getSize().x > screenWidth || p.getSize().y < 0) {
                p.getSize().x = p.getPosition().x;
                p.getSize().y = p.getPosition().y;

                p.getScale().x = 10 * p.getSize().x * 4 / screenWidth / 3;
                p.getScale().y = -30 * p.getSize().x * 4 / screenWidth / 3;

                p.getColor().alpha = 255;

                // Sets a new timestamp and a 0 to 5000 random delay, the same values used at
                // spawn.
                p.duration = System.currentTimeMillis();
                p.delay = (long) (5000 * random.nextFloat());
            } else {
                p.getSize().x += p.getScale().x;
                p.getSize().y += p.getScale().y;

                // getPivot() is added to the step every frame, so the trail's motion changes over
                // time.
                p.getScale().x += p.getPivot().x;
                p.getScale().y += p.getPivot().y;
            }
        }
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

        // A fraction from 0 to 1 of the paint alpha, applied to each particle in drawParticles.
        alpha = (float) paint.getAlpha() / 255;

        // Particles are drawn before they move, so each frame shows the positions left by the
        // previous update.
        drawParticles(canvas, paint);

        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);

            updateParticle(p);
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
     * Start the DustEffect.
     */
    @Override
    protected void onStart() {
        loadBitmaps();
        spawnParticles();
    }

    /***
     * Release the cloud and dust Bitmaps.
     */
    @Override
    public void releaseBitmaps() {
        // Checking isRecycled lets this run more than once.
        if (cloudBitmap != null) {
            if (!cloudBitmap.isRecycled()) {
                cloudBitmap.recycle();
            }
        }
        // Emptied, so a restart loads the four dust bitmaps at indices 0 to 3 again.
        for (Bitmap bitmap : dustBitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        dustBitmaps.clear();
    }

}
