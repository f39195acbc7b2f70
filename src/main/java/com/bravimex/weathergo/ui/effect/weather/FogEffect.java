package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.particle.Spark;

import java.util.ArrayList;

/**
 * Scrolls two copies of one fog bitmap side by side. When one copy passes the right edge, it is
 * placed one bitmap width to the left of the other, so the fog repeats without a gap.
 */
public class FogEffect extends WeatherEffect {

    /** The fog Bitmap. */
    private Bitmap fogBitmap = null;

    /** A float for fog start position. */
    private static float fogStartX = -0f;

    /** The fog width. */
    private int fogWidth;

    /** The fog layers. */
    private ArrayList<Spark> layers = new ArrayList<Spark>();

    /**
     * Gets the type of WeatherEffect.
     *
     * @return
     *              The type of WeatherEffect.
     *
     */
    @Override
    public int getType() {
        return 6;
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
        return R.drawable.cloudy_fog_bg;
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

    /**
     * A constructor with a parameters: context.
     *
     * @param context
     *              The Context.
     *
     */
    public FogEffect(Context context, SurfaceView sv) {
        super(context, sv);

        readScreenMetrics();
    }

    /**
     * Load the fog Bitmap.
     */
    private void loadFogBitmap() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outHeight without allocating pixels.
        BitmapFactory.decodeResource(resources, R.drawable.fog, options);

        // The ratio of bitmap height to surface height. With inDensity = ratio * densityDpi, the
        // decode scales by 1/ratio, so the bitmap comes out about as tall as the surface. For
        // example, outHeight 800 on a 1600 surface at densityDpi 480 gives inDensity 240, a 2x
        // decode and a height of 1600.
        double minScale = (double) options.outHeight / getSurfaceHeight();

        options.inScaled = true;
        options.inDensity = (int) (minScale * densityDpi);
        options.inTargetDensity = densityDpi;
        options.inJustDecodeBounds = false;
        fogBitmap = BitmapFactory.decodeResource(resources, R.drawable.fog, options);

        // Places the bitmap's right edge at the right edge of the screen. fogStartX is static, so
        // all instances share it and each start overwrites it.
        fogStartX = screenWidth - fogBitmap.getWidth() + 0;
        fogWidth = fogBitmap.getWidth();
    }

    /**
     * Create the fog layers.
     */
    private void createLayers() {
        layers.add(new Spark(0, fogStartX, 0, 5));
        // The second copy sits exactly one width to the left, touching the first.
        layers.add(new Spark(1, fogStartX - fogWidth, 0, 5));
    }

    /**
     * Draw the fog layers.
     *
     * @param canvas
     *               The current Canvas.
     *
     * @param paint
     *               The current Paint.
     *
     */
    private void drawLayers(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Clears to transparent, then restores SRC_OVER so the layers draw normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < layers.size(); i++) {
            Spark p = layers.get(i);

            canvas.drawBitmap(fogBitmap, p.getSize().x, p.getSize().y, paint);
        }
    }

    /**
     * Scroll the fog layers.
     */
    private void scrollFog() {
        Spark layer1 = layers.get(0);
        Spark layer2 = layers.get(1);

        // A layer past the right edge is placed relative to the other layer, so their edges stay
        // touching.
        if (layer1.getSize().x >= screenWidth) {
            layer2.getSize().x += layer2.getScale().x;
            layer1.getSize().x = layer2.getSize().x - fogWidth;
        } else {
            layer1.getSize().x += layer1.getScale().x;

            if (layer2.getSize().x >= screenWidth) {
                layer2.getSize().x = layer1.getSize().x - fogWidth;
            } else {
                layer2.getSize().x += layer2.getScale().x;
            }
        }
    }

    /**
     *  Draws this WeatherEffect into the given Canvas and Paint.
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

        drawLayers(canvas, paint);
        scrollFog();
    }

    /**
     * Draws content into the given Canvas.
     *
     * @param canvas
     *               The Canvas.
     */
    @Override
    public void drawContent(Canvas canvas) {
        // Do nothing here.
    }

    /**
     * Start the FogEffect.
     */
    @Override
    protected void onStart() {
        // This must load first, because createLayers reads the fogStartX and fogWidth set here.
        loadFogBitmap();
        createLayers();
    }

    /**
     * Release all Bitmaps.
     */
    @Override
    public void releaseBitmaps() {
        if (fogBitmap != null) {
            if (!fogBitmap.isRecycled()) {
                fogBitmap.recycle();
            }
        }
    }

}
