/*
 * Animates smog over the effect's canvas: onStart scales the fog bitmap to the screen and places
 * two copies side by side, and each draw call clears the canvas, paints both copies, then moves
 * them one step right, putting a copy that has left the screen back behind the other.
 * loadSmogBitmap must run before createLayers, which positions the copies from smogWidth.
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
import com.bravimex.weathergo.ui.effect.particle.Spark;

import java.util.ArrayList;

/**
 * Smog (weather code 32): the fog bitmap, stretched to the screen height, drifts slowly to the
 * right in two touching copies over the dusty background, faded by the caller's paint alpha.
 */
public class SmogEffect extends WeatherEffect {

    /** The smog Bitmap. */
    private Bitmap smogBitmap = null;

    /** The smog width. */
    private int smogWidth;

    /** The two smog layers; getSize() holds the drawing point and getScale().x the step. */
    private ArrayList<Spark> layers = new ArrayList<Spark>();

    public SmogEffect(Context context) {
        super(context);

        readScreenMetrics();
    }

    @Override
    public int getType() {
        return 24;
    }

    @Override
    public int getBackgroundRes() {
        return R.drawable.dust_day_view_bg;
    }

    @Override
    public long getDelay() {
        return 30;
    }

    /**
     * Decodes the fog bitmap and scales it to the screen height, keeping its aspect ratio.
     */
    private void loadSmogBitmap() {
        Bitmap source = BitmapFactory.decodeResource(resources, R.drawable.fog);
        int height = (int) screenHeight;
        // Computed in long so that width times screen height cannot overflow; e.g. a 400x800
        // source on a 1080x1920 screen gives 960, which is raised below to 1080 so one copy always
        // spans the screen.
        int width = (int) ((long) source.getWidth() * height / source.getHeight());
        if (width < (int) screenWidth) {
            width = (int) screenWidth;
        }
        smogBitmap = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap can return the source itself when the size already matches, so the
        // source is recycled only when a new bitmap was made.
        if (smogBitmap != source) {
            source.recycle();
        }
        smogWidth = smogBitmap.getWidth();
    }

    private void createLayers() {
        // The first copy ends at the screen's right edge and the second touches it on the left.
        float startX = screenWidth - smogWidth;
        layers.add(new Spark(0, startX, 0, 1));
        layers.add(new Spark(1, startX - smogWidth, 0, 1));
    }

    private void drawLayers(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // CLEAR wipes the previous frame so the moving copies do not smear; SRC_OVER stays set on
        // the caller's paint afterwards.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < layers.size(); i++) {
            Spark layer = layers.get(i);
            canvas.drawBitmap(smogBitmap, layer.getSize().x, layer.getSize().y, paint);
        }
    }

    /**
     * Moves both layers one step; a layer past the right edge goes back behind the other one.
     */
    private void scrollSmog() {
        for (int i = 0; i < layers.size(); i++) {
            Spark layer = layers.get(i);
            layer.getSize().x += layer.getScale().x;
        }
        // Wrapping runs only after every layer has moved, so it reads the other layer's new
        // position; with smogWidth 2560 and screenWidth 1080 the layers start at -1480 and -4040,
        // and once the first has moved 2560 px it reaches 1080 and jumps to -1480 - 2560 = -4040.
        for (int i = 0; i < layers.size(); i++) {
            Spark layer = layers.get(i);
            if (layer.getSize().x >= screenWidth) {
                Spark other = layers.get(1 - i);
                layer.getSize().x = other.getSize().x - smogWidth;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }

        drawLayers(canvas, paint);
        scrollSmog();
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Do nothing here.
    }

    @Override
    protected void onStart() {
        loadSmogBitmap();
        createLayers();
    }

    @Override
    public void releaseBitmaps() {
        if (smogBitmap != null && !smogBitmap.isRecycled()) {
            smogBitmap.recycle();
        }
    }
}
