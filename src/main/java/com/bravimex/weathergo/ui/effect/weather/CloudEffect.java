/*
 * Animates a fixed layout of ten cloud bitmaps drifting right across a transparent canvas. onStart
 * decodes four cloud images and places the clouds. Each draw call clears the canvas, paints every
 * cloud at its current position and only then moves each one, so a move shows on the next frame. A
 * cloud's type picks its bitmap by list index, so types must stay within 0 to 3 and match the
 * loading order.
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

import java.util.ArrayList;

public class CloudEffect extends WeatherEffect {

    private ArrayList<Dot> clouds;

    private ArrayList<Bitmap> cloudBitmaps;

    public CloudEffect(Context context) {
        super(context);
        clouds = new ArrayList<>();
        cloudBitmaps = new ArrayList<>();
        readScreenMetrics();
    }

    /**
     * Order matters: the n-th bitmap added is drawn for clouds of type n.
     */
    private void loadBitmaps() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud1, opt));
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud2, opt));
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud3, opt));
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud4, opt));
    }

    /**
     * Starting layout; the first argument is the type that drawClouds later uses as a bitmap
     * index.
     */
    private void initClouds() {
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

    private void drawClouds(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLEAR wipes the whole canvas to transparent so the previous frame's clouds do not
        // linger; SRC_OVER is then restored, otherwise the bitmaps themselves would erase pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < clouds.size(); i++) {
            Dot cloud = clouds.get(i);
            canvas.drawBitmap(cloudBitmaps.get(cloud.type),
                    cloud.getPosition().x, cloud.getPosition().y, paint);
        }
    }

    // Drift the cloud to the right and wrap it back past the left edge
    private void moveCloud(Dot cloud) {
        // Each frame adds getScale().x to x, so the cloud moves that many pixels per frame until
        // it passes screenWidth.
        if (cloud.getPosition().x > screenWidth) {
            cloud.getPosition().x = cloud.getSize().x - 1118;
        } else {
            cloud.getPosition().x += cloud.getScale().x;
        }
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Drawing comes before moving, so positions changed here appear on the next call.
        if (canvas != null) {
            drawClouds(canvas, paint);
            for (int i = 0; i < clouds.size(); i++) {
                moveCloud(clouds.get(i));
            }
        }
    }

    @Override
    protected void onStart() {
        loadBitmaps();
        initClouds();
    }

    @Override
    public int getType() {
        return 3;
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
        // Recycles each decoded bitmap once, skipping nulls and any already recycled, so calling
        // it twice is harmless.
        if (cloudBitmaps != null && cloudBitmaps.size() > 0) {
            for (Bitmap bitmap : cloudBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
