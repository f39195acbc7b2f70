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
 * The same two-layer scrolling fog as FogEffect, but the bitmap is sized against the top half of
 * the screen and against its width.
 */
public class CloudFogEffect extends WeatherEffect {

    /** The fog Bitmap. */
    private Bitmap fogBitmap = null;

    /** A float for fog start position. */
    private static float fogStartX = -0f;

    /** The fog width. */
    private int fogWidth;

    /** The fog layers. */
    private ArrayList<Spark> layers = new ArrayList<Spark>();

    /** Always 0; not read anywhere. */
    private final int fogOffset;

    /**
     * Gets the type of WeatherEffect..
     *
     * @return
     *              The type of WeatherEffect.
     *
     */
    @Override
    public int getType() {
        return 8;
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
        return 30;
    }

    /**
     * A constructor with a parameters: context.
     *
     * @param context
     *               The Context.
     *
     */
    public CloudFogEffect(Context context, SurfaceView sv) {
        super(context, sv);

        fogOffset = 0;
        readScreenMetrics();
    }

    /**
     * Load the fog Bitmap.
     */
    private void loadFogBitmap() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.fog, options);

        // Ratios of bitmap size to target size. The smaller ratio sets the scale, so one side
        // matches its target and the other is at least as large. For example, a 2000 by 800 bitmap
        // on a 1080 by 1920 screen gives rateH 800/960 = 0.83 and rateW 1.85. At densityDpi 480,
        // inDensity is 400 and the decode scales by 1.2, to 2400 by 960.
        double rateH = (double) options.outHeight / (screenHeight / 2f);
        double rateW = (double) options.outWidth / screenWidth;

        double minScale = rateH > rateW ? rateW : rateH;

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
        layers.add(new Spark(0, fogStartX, -0f, 5));
        // The second copy sits one width to the left, touching the first.
        layers.add(new Spark(1, fogStartX - fogWidth, -0f, 5));
    }

    /**
     * Draw the fog layers.
     *
     * @param canvas
     *               The current Canvas.
     *
     * @param paint
     *               The current Paint.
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

        // A layer past the right edge is set one width to the left of the other, so their edges
        // keep touching.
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
     * Start the CloudFogEffect.
     */
    @Override
    protected void onStart() {
        // This must load first, because createLayers needs fogStartX and fogWidth.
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
