/*
 * Animates a thunderstorm layer: rain drop bitmaps fall down the screen while four jagged
 * lightning bolts appear one after another, each growing by a number of points per frame. onStart
 * loads the bitmaps, seeds the drops, sets up the paints and precomputes all four bolt polylines.
 * drawContent then runs each frame: it clears the canvas, advances at most one bolt based on time
 * elapsed since lastTime, and draws and moves the drops. The number of live drops also picks the
 * delay that getDelay reports.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.particle.Bubble;

import java.util.ArrayList;
import java.util.Random;

public class RainBoltEffect extends WeatherEffect {
    /**
     * Shared generator for drop types and positions; buildBolt creates its own Random instead.
     */
    private static Random random = new Random();
    /**
     * Value returned by getDelay; drawContent sets it to 15 while drops remain and to 100 on the
     * frame that reseeds them.
     */
    private int delay;
    /**
     * Live drops; updateDrop removes expired ones, so the list shrinks to empty before drawContent
     * refills it with createDrops.
     */
    private ArrayList<Bubble> drops = new ArrayList<Bubble>();
    /**
     * Drop bitmaps in rain1 to rain5 order; a drop's type is used as the index here, so it must
     * stay within 0 to 4.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Polyline for the first bolt. boltCountA is how many of its points the next frame draws, and
     * boltDoneA is set once it has fully grown in the current cycle. The B, C and D groups below
     * follow the same pattern.
     */
    private ArrayList<Point2> boltPointsA = new ArrayList<Point2>();
    private int boltCountA = 0;
    private boolean boltDoneA = false;

    private ArrayList<Point2> boltPointsB = new ArrayList<Point2>();
    private int boltCountB = 0;
    private boolean boltDoneB = false;

    private ArrayList<Point2> boltPointsC = new ArrayList<Point2>();
    private int boltCountC = 0;
    private boolean boltDoneC = false;

    private ArrayList<Point2> boltPointsD = new ArrayList<Point2>();
    private int boltCountD = 0;
    private boolean boltDoneD = false;

    /**
     * Start time of the current ten-second bolt cycle; bolts A to D become due 1, 3, 5 and 7
     * seconds after it.
     */
    private long lastTime = 0;

    public Paint innerPaint = new Paint();
    public Paint outerPaint = new Paint();
    public Paint glowPaint = new Paint();
    public Paint haloPaint = new Paint();

    private Paint bitmapPaint = new Paint();

    /**
     * Screen size is read here, before onStart, because createDrops and updateDrop place drops
     * across screenWidth and screenHeight.
     */
    public RainBoltEffect(Context context) {
        super(context);
        readScreenMetrics();
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
    }

    private void createDrops() {
        for (int i = 0; i < 20; i++) {
            // Type is a random bitmap index from 0 to 4, the position is random anywhere on
            // screen, and the last argument is a clock time 1000 to 1999 ms after now.
            drops.add(new Bubble(random.nextInt(5), random.nextFloat() * screenWidth, random.nextFloat() * screenHeight, 35 + 7 * random.nextFloat(), System.currentTimeMillis() + 1000 + random.nextInt(1000)));
        }
    }

    private void drawDrops(Canvas canvas, Paint paint) {
        Bubble drop;

        for (int i = 0; i < drops.size(); i++) {
            drop = drops.get(i);
            // getSize() is used as the drop's top-left drawing position, not as its dimensions.
            canvas.drawBitmap(bitmaps.get(drop.type), drop.getSize().x, drop.getSize().y, paint);
        }
    }

    private void updateDrop(Bubble drop) {
        // A drop that has passed the right or bottom edge either expires, if the clock is past its
        // delay, or wraps to the top at a new random x and keeps falling.
        if (drop.getSize().x > screenWidth || drop.getSize().y > screenHeight) {
            if (System.currentTimeMillis() > drop.delay) {
                // Removing here works because drawContent walks the list from the end, so the
                // indices it has yet to visit stay valid.
                drops.remove(drop);
                return;
            }

            drop.getSize().y = 0f;
            drop.getSize().x = random.nextFloat() * screenWidth;
        }

        // getScale().y is added to the y position each call, so it acts as the drop's fall
        // distance per frame.
        drop.getSize().y += drop.getScale().y;
    }

    private void initPaints() {
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        innerPaint.setAntiAlias(true);
        innerPaint.setDither(true);
        innerPaint.setColor(Color.argb(255, 255, 255, 255));
        innerPaint.setStrokeWidth(3);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeJoin(Paint.Join.ROUND);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);

        outerPaint.setAntiAlias(true);
        outerPaint.setDither(true);
        outerPaint.setColor(Color.argb(180, 255, 255, 255));
        outerPaint.setStrokeWidth(5);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeJoin(Paint.Join.ROUND);
        outerPaint.setStrokeCap(Paint.Cap.ROUND);

        // glowPaint and haloPaint copy outerPaint with set() and inherit its stroke style, so
        // outerPaint must be configured first; each then overrides color, width and blur.
        glowPaint.set(outerPaint);
        glowPaint.setColor(Color.parseColor("#6669FD"));
        glowPaint.setAlpha(80);
        glowPaint.setStrokeWidth(50);
        glowPaint.setMaskFilter(new BlurMaskFilter(50.0f, BlurMaskFilter.Blur.NORMAL));

        haloPaint.set(outerPaint);
        haloPaint.setColor(Color.parseColor("#6973BD"));
        haloPaint.setStrokeWidth(50);
        haloPaint.setMaskFilter(new BlurMaskFilter(100.0f, BlurMaskFilter.Blur.NORMAL));
    }

    private void buildBolts() {
        boltPointsA.clear();
        // Bolt A runs from (100,0) to (600,1900) with an initial jitter of up to 300 px; all four
        // bolts use fixed pixel coordinates, not screen-relative ones.
        buildBolt(100, 0, 600, 1900, 300, boltPointsA);

        Point2 point;
        Point2 prePoint;

        // buildBolt appends both ends of every segment, so each shared joint appears twice in a
        // row. This backward pass drops any point whose x or y equals its predecessor's. With
        // displace 300 there are 128 segments and 256 points, pruned to at most 129. The i != 0
        // test stops at index 1, so get(i - 1) stays in range.
        for (int i = boltPointsA.size() - 1; i >= 0 && i != 0; i--) {
            point = boltPointsA.get(i);
            prePoint = boltPointsA.get(i - 1);

            if (point.x == prePoint.x || point.y == prePoint.y) {
                boltPointsA.remove(i);
            }
        }

        boltPointsB.clear();
        buildBolt(100, 0, 700, 1800, 300, boltPointsB);

        for (int i = boltPointsB.size() - 1; i >= 0 && i != 0; i--) {
            point = boltPointsB.get(i);
            prePoint = boltPointsB.get(i - 1);

            if (point.x == prePoint.x || point.y == prePoint.y) {
                boltPointsB.remove(i);
            }
        }

        boltPointsC.clear();
        buildBolt(500, 0, 900, 1900, 300, boltPointsC);

        for (int i = boltPointsC.size() - 1; i >= 0 && i != 0; i--) {
            point = boltPointsC.get(i);
            prePoint = boltPointsC.get(i - 1);

            if (point.x == prePoint.x || point.y == prePoint.y) {
                boltPointsC.remove(i);
            }
        }

        boltPointsD.clear();
        buildBolt(600, 0, 800, 1900, 300, boltPointsD);

        for (int i = boltPointsD.size() - 1; i >= 0 && i != 0; i--) {
            point = boltPointsD.get(i);
            prePoint = boltPointsD.get(i - 1);

            if (point.x == prePoint.x || point.y == prePoint.y) {
                boltPointsD.remove(i);
            }
        }
    }

    /**
     * Midpoint displacement: the segment is split recursively, the midpoint is moved by up to
     * displace on each axis, and displace is halved each level. Once displace drops below 3, both
     * ends of that piece are appended. From 300 it goes 300, 150, 75, 37, 18, 9, 4, 2, which is
     * seven levels of splitting.
     */
    public void buildBolt(float x1, float y1, float x2, float y2, int displace, ArrayList<Point2> points) {
        Random r = new Random();

        if (displace < 3) {
            points.add(new Point2(x1, y1));
            points.add(new Point2(x2, y2));
        } else {
            float mid_x, mid_y;
            // (1 - nextFloat() * 2) lies in (-1, 1]. For A's first split, the midpoint (350,950)
            // moves by up to 300 px on each axis.
            mid_x = ((x2 + x1) / 2) + (1 - r.nextFloat() * 2) * displace;
            mid_y = ((y2 + y1) / 2) + (1 - r.nextFloat() * 2) * displace;
            buildBolt(x1, y1, mid_x, mid_y, displace / 2, points);
            buildBolt(mid_x, mid_y, x2, y2, displace / 2, points);
        }
    }

    static class Point2 {
        float x;
        float y;
        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Drawing with CLEAR wipes the whole canvas to transparent. The mode then goes back to
        // SRC_OVER so the bolt strokes blend normally.
        innerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(innerPaint);
        innerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        outerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(outerPaint);
        outerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(glowPaint);
        glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // Only one branch runs per frame. Because A is tested first, B cannot start while A is
        // unfinished, and the same holds down the chain, so the bolts appear in sequence.
        if (!boltDoneA && System.currentTimeMillis() - lastTime > 1000) { // first bolt
            float x, y;
            Point2 point;
            Path path = new Path();

            // Only the first boltCountA points are joined, so the bolt grows by 20 points per
            // frame. On the first frame the count is 0 and the path is empty.
            for (int i = 0; i < boltCountA; i++) {
                point = boltPointsA.get(i);
                x = point.x;
                y = point.y;

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }

            }

            // The wide blurred glow goes first, then the 5 px translucent stroke, with the 3 px
            // opaque core on top.
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, outerPaint);
            canvas.drawPath(path, innerPaint);

            boltCountA += 20;

            // With at most 129 points, a bolt finishes within seven frames (counts 0 to 120 drawn,
            // then 140). The count returns to 0 for the next cycle.
            if (boltCountA >= boltPointsA.size()) {
                boltDoneA = true;
                boltCountA = 0;
            }
        } else if (!boltDoneB && System.currentTimeMillis() - lastTime > 3000) { // second bolt
            float x, y;
            Point2 point;
            Path path = new Path();

            for (int i = 0; i < boltCountB; i++) {
                point = boltPointsB.get(i);
                x = point.x;
                y = point.y;

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }

            }


            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, outerPaint);
            canvas.drawPath(path, innerPaint);

            boltCountB += 20;

            if (boltCountB >= boltPointsB.size()) {
                boltDoneB = true;
                boltCountB = 0;
            }
        } else if (!boltDoneC && System.currentTimeMillis() - lastTime > 5000) { // third bolt
            float x, y;
            Point2 point;
            Path path = new Path();

            for (int i = 0; i < boltCountC; i++) {
                point = boltPointsC.get(i);
                x = point.x;
                y = point.y;

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }


            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, outerPaint);
            canvas.drawPath(path, innerPaint);

            boltCountC += 20;

            if (boltCountC >= boltPointsC.size()) {
                boltDoneC = true;
                boltCountC = 0;
            }
        } else if (!boltDoneD && System.currentTimeMillis() - lastTime > 7000) { // fourth bolt
            float x, y;
            Point2 point;
            Path path = new Path();

            for (int i = 0; i < boltCountD; i++) {
                point = boltPointsD.get(i);
                x = point.x;
                y = point.y;

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }


            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, outerPaint);
            canvas.drawPath(path, innerPaint);

            boltCountD += 20;

            if (boltCountD >= boltPointsD.size()) {
                boltDoneD = true;
                boltCountD = 0;
            }
        } else if (System.currentTimeMillis() - lastTime > 10000) {
            lastTime = System.currentTimeMillis();
            boltDoneA = false;
            boltDoneB = false;
            boltDoneC = false;
            boltDoneD = false;
        }

        drawDrops(canvas, bitmapPaint);

        // The list is walked backwards so that updateDrop can remove the current drop without the
        // next one being skipped.
        for (int i = drops.size() - 1; i >= 0; i--) {
            updateDrop(drops.get(i));
        }

        // create new raindrops once all of them have been removed
        if (drops.size() == 0) {
            createDrops();
            delay = 100;
        } else {
            delay = 15;
        }
    }

    @Override
    protected void onStart() {
        // loadBitmaps runs before any drawing, because drawDrops indexes the bitmap list by each
        // drop's type.
        loadBitmaps();
        createDrops();
        initPaints();
        buildBolts();
        // lastTime is set only when it is still 0, so a later start keeps the running bolt cycle
        // instead of restarting the one-second countdown.
        synchronized(this) {
            if (lastTime == 0) {
                lastTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public int getType() {
        return 23;
    }

    @Override
    public int getBackgroundRes() {
        return R.drawable.rain_snow_bg;
    }

    @Override
    public long getDelay() {
        return delay;
    }

    @Override
    public void releaseBitmaps() {
        if (bitmaps != null && bitmaps.size() > 0) {
            // Emptied, so a restart loads the five drop bitmaps at indices 0 to 4 again.
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }
}
