/*
 * Animates rain with splash ovals and two lightning bolts over a cleared canvas. onStart decodes
 * five rain images, places 30 drops, sets up the bolt paints and builds both bolt paths once by
 * random midpoint displacement, so the same two shapes repeat in every cycle. Each draw call
 * clears the canvas, paints the drops and splashes, moves them one frame, then grows whichever
 * bolt the lastTime clock allows. reset rewinds only that clock and the done flags.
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
import android.graphics.RectF;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.particle.Backdrop;
import com.bravimex.weathergo.ui.effect.particle.Bubble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RainSplashBoltEffect extends WeatherEffect {
    /**
     * Shared by all instances for drops and splashes; buildBolt uses its own generator.
     */
    private static Random random = new Random();
    /**
     * Drops stay in the upper half of the screen; a drop that passes this line respawns.
     */
    private float halfHeight;
    /**
     * The caller's paint alpha from 0 to 1, applied to the splashes and the bolts.
     */
    private float alpha;
    private ArrayList<Bubble> drops = new ArrayList<Bubble>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private ArrayList<Backdrop> splashes = new ArrayList<Backdrop>();
    /**
     * Points of the first bolt, built once in initPaints; boltCount is how many points have been
     * revealed so far, and boltDone marks the end of this bolt's growth in the current cycle.
     */
    private ArrayList<Point2> boltPoints = new ArrayList<Point2>();
    private int boltCount = 0;
    private boolean boltDone = false;
    /**
     * The same state for the second bolt, which waits until the first is done.
     */
    private ArrayList<Point2> boltPointsB = new ArrayList<Point2>();
    private int boltCountB = 0;
    private boolean boltDoneB = false;
    /**
     * Start of the current bolt cycle in epoch millis; 0 means not started, and draw replaces it
     * with the current time.
     */
    private long lastTime = 0;

    /**
     * Three stroke layers of one path, drawn glow first, then outer, then inner, so the thin white
     * core stays on top.
     */
    public Paint innerPaint = new Paint();
    public Paint outerPaint = new Paint();
    public Paint glowPaint = new Paint();
    private Paint bitmapPaint = new Paint();

    public RainSplashBoltEffect(Context context) {
        super(context);
        readScreenMetrics();
        halfHeight = screenHeight / 2;
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
    }

    /**
     * Starts 30 drops at a random x, anywhere in the upper half of the screen.
     */
    private void createDrops() {
        // Cleared first so that a repeated call replaces the drops instead of adding 30 more.
        drops.clear();

        for (int i = 0; i < 30; i++) {
            // Types 0 to 4 each pick one of the five rain bitmaps, so this range has to stay
            // within loadBitmaps' count.
            drops.add(new Bubble(random.nextInt(5), random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, 10 + 5 * random.nextFloat(), -1));
        }
    }

    /**
     * Mode.CLEAR wipes every pixel of the canvas to transparent, whatever the paint's colour.
     */
    private void clearCanvas(Canvas canvas, Paint paint) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    private void drawDrops(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Clears the whole surface with the caller's paint, then sets the paint back to SRC_OVER,
        // because the same paint draws the drops and splashes next.
        clearCanvas(canvas, paint);
        for (Bubble bubble : drops) {
            // Each image is drawn with its top-left corner at the drop's position.
            canvas.drawBitmap(bitmaps.get(bubble.type), bubble.getSize().x, bubble.getSize().y, paint);
        }
    }

    /**
     * 更新雨点，如果雨点落到距地面一半距离，则生成一个水花。
     */
    private void updateDrops() {
        for (Bubble bubble : drops) {
            // A drop that passes half the screen height respawns at a new random x.
            if (bubble.getSize().x > screenWidth || bubble.getSize().y > halfHeight) {
                // About one respawn in fifteen leaves a splash, placed at the lower edge of the
                // drop's bitmap.
                if (random.nextInt(15) == 1) {
                    float sizeX = bubble.getSize().x;
                    float sizeY = bubble.getSize().y + bitmaps.get(bubble.type).getHeight();
                    Backdrop backdrop = new Backdrop(50, 20, sizeX, sizeY);
                    backdrop.getColor().alpha = 120;
                    splashes.add(backdrop);
                }
                bubble.getSize().x = random.nextFloat() * screenWidth;
                // getScale().y is the per-frame fall, so a respawned drop starts one step below
                // the top.
                bubble.getSize().y = bubble.getScale().y;
            } else {
                // Only y moves between respawns, so a drop falls straight down.
                bubble.getSize().y += bubble.getScale().y;
            }
        }
    }

    private void drawSplashes(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // These settings stay on the caller's paint after the call.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);

        for (Backdrop backdrop : splashes) {
            // Example: a splash at alpha 60 under a caller alpha of 128 draws at about 30.
            paint.setAlpha((int)(backdrop.getColor().alpha * alpha));
            float left = backdrop.getSize().x;
            float top = backdrop.getSize().y;
            float right = backdrop.getSize().x + backdrop.getSize2().width;
            float bottom = backdrop.getSize().y + backdrop.getSize2().height;
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawOval(rectF, paint);
        }
    }

    /**
     * 更新水花
     */
    private void updateSplashes() {
        for (Iterator<Backdrop> iterator = splashes.iterator(); iterator.hasNext();) {
            Backdrop backdrop = iterator.next();
            // The height limit of 40 matches a width of 100 divided by 2.5.
            if (backdrop.getSize2().width >= 100 || backdrop.getSize2().height >= 40 || backdrop.getColor().alpha <= 0) {
                iterator.remove();
            } else {
                // Alpha, set to 120 when the splash is made, falls by 2.4 per frame and reaches 0
                // after 50 frames. Height follows width, so a width of 60 gives 24, and the oval
                // stays centred on getPosition2.
                backdrop.getColor().alpha -= 2.4f;
                backdrop.getSize2().width += 1;
                backdrop.getSize2().height = (int)(backdrop.getSize2().width / 2.5f);
                backdrop.getSize().x = backdrop.getPosition2().x - backdrop.getSize2().width / 2;
                backdrop.getSize().y = backdrop.getPosition2().y - backdrop.getSize2().height / 2;
            }
        }
    }

    /**
     * Bolt cycle, counted from lastTime: the first bolt grows from 1 s at two points per frame,
     * and the second grows from 4 s once the first is done. After both are done and 10 s have
     * passed, the clock restarts. A bolt shows only while it grows, since drawDrops clears the
     * canvas every frame.
     */
    private void drawBolts(Canvas canvas) {
        if (!boltDone && System.currentTimeMillis() - lastTime > 1000) {
            float x, y;
            Point2 point;
            Path path = new Path();

            // The path uses only the points revealed before this frame, so the first growth frame
            // draws an empty path.
            for (int i = 0; i < boltCount; i++) {
                point = boltPoints.get(i);
                x = point.x;
                y = point.y;

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // The alphas are set every frame from the caller's alpha, so at full alpha the glow
            // draws at 150 and both strokes at 255.
            glowPaint.setAlpha((int) (alpha * 150));
            outerPaint.setAlpha((int) (alpha * 255));
            innerPaint.setAlpha((int) (alpha * 255));
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, outerPaint);
            canvas.drawPath(path, innerPaint);

            // Two points per frame: with about 33 points, the bolt takes 17 growth frames.
            boltCount += 2;

            // Resetting the count here lets the next cycle start again from an empty path.
            if (boltCount >= boltPoints.size()) {
                boltDone = true;
                boltCount = 0;
            }
        } else if (!boltDoneB && System.currentTimeMillis() - lastTime > 4000) {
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
            glowPaint.setAlpha((int) (alpha * 150));
            outerPaint.setAlpha((int) (alpha * 255));
            innerPaint.setAlpha((int) (alpha * 255));
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, outerPaint);
            canvas.drawPath(path, innerPaint);

            boltCountB += 2;

            if (boltCountB >= boltPointsB.size()) {
                boltDoneB = true;
                boltCountB = 0;
            }
        } else if (System.currentTimeMillis() - lastTime > 10000) {
            lastTime = System.currentTimeMillis();
            boltDone = false;
            boltDoneB = false;
        }
    }

    private void initPaints() {
        innerPaint.setAntiAlias(true);
        innerPaint.setDither(true);
        innerPaint.setColor(Color.argb(255, 255, 255, 255));
        innerPaint.setStrokeWidth(3);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeJoin(Paint.Join.ROUND);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);

        outerPaint.setAntiAlias(true);
        outerPaint.setDither(true);
        // The 180 alpha here, and the glow's 150, hold only until drawBolts sets all three alphas
        // from the caller's paint.
        outerPaint.setColor(Color.argb(180, 255, 255, 255));
        outerPaint.setStrokeWidth(5);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeJoin(Paint.Join.ROUND);
        outerPaint.setStrokeCap(Paint.Cap.ROUND);

        // Copies the outer paint's stroke style, join, cap, antialias and dither, then widens the
        // stroke to 25 and adds a blur of the same radius.
        glowPaint.set(outerPaint);
        glowPaint.setColor(Color.parseColor("#6669FD"));
        glowPaint.setAlpha(150);
        glowPaint.setStrokeWidth(25);
        glowPaint.setMaskFilter(new BlurMaskFilter(25.0f, BlurMaskFilter.Blur.NORMAL));

        // The first bolt runs from (100, 0) at the top down to (300, three fifths of the screen
        // height), with 70 as the starting offset.
        buildBolt(100, 0, 300, screenHeight * 3 / 5, 70, boltPoints);

        Point2 point;
        Point2 prePoint;

        // Walks back to index 1, so i - 1 stays valid and removals never shift indices still to be
        // visited. It drops any point that shares x or y with its predecessor, which clears the
        // repeated endpoints from buildBolt and leaves about 33 points.
        for (int i = boltPoints.size() - 1; i >= 0 && i != 0; i--) {
            point = boltPoints.get(i);
            prePoint = boltPoints.get(i - 1);

            if (point.x == prePoint.x || point.y == prePoint.y) {
                boltPoints.remove(i);
            }
        }

        // The second bolt runs from 100 pixels inside the right edge to the horizontal centre and
        // ends at the same depth.
        buildBolt(screenWidth - 100, 0, screenWidth / 2, screenHeight * 3 / 5, 70, boltPointsB);

        for (int i = boltPointsB.size() - 1; i >= 0 && i != 0; i--) {
            point = boltPointsB.get(i);
            prePoint = boltPointsB.get(i - 1);

            if (point.x == prePoint.x || point.y == prePoint.y) {
                boltPointsB.remove(i);
            }
        }
    }

    /**
     * Midpoint displacement: each level moves the midpoint by up to plus or minus offset in x and
     * y, then halves offset. With 70 the levels are 70, 35, 17, 8 and 4, and 2 stops. That gives
     * 32 segments and 64 points, with every shared endpoint listed twice.
     */
    private void buildBolt(float startX, float startY, float endX, float endY, int offset, ArrayList<Point2> bolt) {
        // A local generator that shadows the static one; every recursion level makes a new
        // instance.
        Random random = new Random();

        if (offset < 3) {
            bolt.add(new Point2(startX, startY));
            bolt.add(new Point2(endX, endY));
        } else {
            float midX, midY;
            // (1 - nextFloat() * 2) lies in (-1, 1], so the midpoint moves by at most offset in
            // each direction, which is up to 70 pixels at the first level.
            midX = ((endX+ startX) / 2) + (1- random.nextFloat() * 2) * offset;
            midY = ((endY + startY) / 2) + (1-random.nextFloat() * 2) * offset;
            // The left half is built first, so the points come out in order from start to end.
            buildBolt(startX, startY, midX, midY, offset / 2, bolt);
            buildBolt(midX, midY, endX, endY, offset / 2, bolt);
        }
    }

    /**
     * A plain mutable point; drawBolts and initPaints read its fields directly.
     */
    static class Point2 {
        float x, y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Does nothing; draw(Canvas, Paint) does all of the rendering.
     */
    @Override
    public void drawContent(Canvas canvas) {
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }

        // Covers a draw before onStart or after reset, so the 1 s and 4 s delays count from the
        // first drawn frame.
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
        }

        // The caller's paint alpha scales the splashes and bolts. An alpha of 128 gives about 0.5,
        // so the glow alpha becomes 75.
        alpha = paint.getAlpha() / 255.0f;
        // Draws the positions from the previous update, then advances them. Bolts come last, so
        // they sit over the rain.
        drawDrops(canvas, paint);
        drawSplashes(canvas, paint);
        updateDrops();
        updateSplashes();
        drawBolts(canvas);
    }

    @Override
    protected void onStart() {
        loadBitmaps();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        createDrops();
        initPaints();
        // Starts the bolt clock now, so the first bolt appears about 1 s after the effect starts.
        lastTime = System.currentTimeMillis();
    }

    @Override
    public int getType() {
        return 22;
    }

    @Override
    public int getBackgroundRes() {
        return 0;
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public void releaseBitmaps() {
        // Skips null entries, which a failed decode can leave, and bitmaps that are already
        // recycled.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void reset() {
        // With lastTime at 0, the next draw restarts the bolt schedule from that frame.
        lastTime = 0;
        boltDone = false;
        boltDoneB = false;
    }
}
