/*
 * Draws an animated weather effect on a separate draw thread, onto a transparent surface kept on
 * top of the window. setWeatherType picks an effect, caches effects per type and schedules
 * WeatherEffectSwitcher through postSwitch; the switcher moves pendingEffect into currentEffect
 * and starts the thread running run(). The threads share currentEffect, switching and running, and
 * meet on the holder monitor: while switching is set, the draw thread clears the surface and waits
 * there for notifyAll. Scroll updates store a fade alpha per type, and surfaceDestroyed stops the
 * thread and frees the cached bitmaps.
 */
package com.bravimex.weathergo.ui.effect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ScrollView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.ui.effect.EffectFactory;
import com.bravimex.weathergo.ui.effect.weather.WeatherEffect;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *天气效果view
 */
public class WeatherEffectView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Effect the draw thread renders; the loop in run ends once this is null.
     */
    WeatherEffect currentEffect;
    /**
     * Effect the switcher installs on its next run while switching is set.
     */
    WeatherEffect pendingEffect;
    /**
     * Selected type, 0 for none; resetBackground and stopDrawThread set it back to 0.
     */
    private int weatherEffectType = 0;
    private volatile boolean running = false;
    /**
     * Set when a change arrives while the draw thread is alive with an effect; the thread then
     * clears the surface and waits on holder.
     */
    volatile boolean switching = false;
    volatile SurfaceHolder holder;
    private Paint paint;
    private volatile boolean surfaceReady = false;
    private Handler handler;
    private Runnable switcher = new WeatherEffectSwitcher(this);
    private int maxHeight = -1;
    /**
     * Fade alpha per weather type, 0 to 255, written by updateAlpha and read each frame by run.
     */
    private Map<Integer, Integer> alphaMap = new HashMap<>();
    /**
     * Effects built by EffectFactory, reused per type until releaseEffects frees their bitmaps.
     */
    private Map<Integer, WeatherEffect> effectCache;
    Thread drawThread;

    public WeatherEffectView(Context context) {
        super(context);
        init();
    }

    public WeatherEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WeatherEffectView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        effectCache = new HashMap<>();
        holder = getHolder();
        holder.addCallback(this);
        // A transparent format on a surface ordered on top lets the effect overlay the window
        // without hiding it.
        holder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);

        paint = new Paint();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 设置需要显示的天气效果，0表示没有
     */
    public synchronized void setWeatherType(int weatherType, boolean useBackground) {
        if (weatherType != weatherEffectType) {
            // Only a live thread showing an effect needs the clear-and-wait handoff; otherwise the
            // new effect is installed directly below.
            if (drawThread != null && drawThread.isAlive() && currentEffect != null) {
                switching = true;
            } else {
                switching = false;
            }
            weatherEffectType = weatherType;
            Logger.debug("WeatherEffectView", "[setWeatherType], weatherEffectType:" + weatherEffectType);
            // With type 0 nothing is posted; if switching was set, the draw thread clears the
            // surface and waits until a later switch or stopDrawThread wakes it.
            if (weatherEffectType != 0) {
                WeatherEffect effect = effectCache.get(weatherEffectType);
                if (effect == null) {
                    effect = EffectFactory.createEffect(weatherType, this);
                    if (effect != null) {
                        effectCache.put(weatherEffectType, effect);
                    }
                }
                if (effect != null) {
                    // The background changes only when useBackground is true; an effect without
                    // one clears it.
                    if (effect.getBackgroundRes() > 0 && useBackground) {
                        setBackgroundResource(effect.getBackgroundRes());
                    } else if(useBackground) {
                        setBackgroundResource(0);
                    }
                    if (!switching) {
                        currentEffect = effect;
                    }
                    postSwitch(effect);
                }
            }
        } else if (!switching){
            // With the same type and no switch pending, the post only restarts a stopped draw
            // thread, because the switcher swaps nothing while switching is false.
            postSwitch(null);
        }
    }

    public synchronized void postSwitch(WeatherEffect effect) {
        // Does nothing until the surface exists, an effect is set and a handler has been given.
        if (surfaceReady && currentEffect != null && handler != null) {
            running = true;
            pendingEffect = effect;
            // Removing the earlier post first means several calls within 500 ms end in one switch,
            // with the last effect.
            handler.removeCallbacks(switcher);
            handler.postDelayed(switcher, 500L);
        }
    }

    public void resetBackground(){
        weatherEffectType = 0;
        switching = false;
        setBackgroundColor(getResources().getColor(R.color.wallpaper_bg_color));
        // A live draw thread is told to clear the surface and wait, as in setWeatherType.
        if (drawThread != null && drawThread.isAlive() && currentEffect != null) {
            switching = true;
        }
    }

    /**
     * A draw thread parked in holder.wait() is woken first, so the join returns. An interrupted
     * join is retried.
     */
    private void stopDrawThread() {
        // running is cleared before the wake-up, so the woken thread leaves its loop at the next
        // check.
        running = false;
        // Zeroing the type makes the next setWeatherType count as a change even for the same type,
        // so the released effect is built again.
        weatherEffectType = 0;
        synchronized (holder) {
            switching = false;
            holder.notifyAll();
        }
        boolean retry = true;
        while(retry){
            try {
                if (drawThread != null && drawThread.isAlive()) {
                    drawThread.join();
                }
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        drawThread = null;
    }

    public void pause() {
        // Only the flag is cleared: the draw thread ends at its next loop check, and a later
        // postSwitch sets the flag again.
        running = false;
    }

    public int getWeatherEffectType() {
        return weatherEffectType;
    }

    private void releaseEffects() {
        if (effectCache != null && effectCache.size() > 0) {
            Collection<WeatherEffect> effects = effectCache.values();
            for (WeatherEffect effect : effects) {
                effect.releaseBitmaps();
            }
            effectCache.clear();
            // Without currentEffect, postSwitch stays idle until setWeatherType installs a new
            // effect.
            currentEffect = null;
        }
    }

    private void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR mode wipes every pixel to transparent, removing the last frame.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("WeatherEffectView", "surfaceCreated");
        surfaceReady = true;
        // Starts drawing an effect that was chosen before the surface was ready.
        postSwitch(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("WeatherEffectView", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug("WeatherEffectView", "surfaceDestroyed");
        surfaceReady = false;
        // The thread is joined before this returns, so it has ended before the surface goes away.
        stopDrawThread();
        releaseEffects();
    }

    public void updateScroll(int maxHeight, int scrollY) {
        if (maxHeight > 0) {
            this.maxHeight = maxHeight;
        }
        updateAlpha(scrollY);
    }

    // 滚动时按比例淡出当前天气效果
    private void updateAlpha(int scrollY) {
        int alpha;
        if (maxHeight <= 0 || scrollY <= 0) {
            alpha = 255;
        } else if(scrollY >= maxHeight) {
            alpha = 0;
        } else {
            // Linear fade: with maxHeight 1000 and scrollY 250, (750 / 1000) * 255 = 191.25,
            // stored as 191.
            alpha = (int)(((maxHeight - scrollY) / (float) maxHeight) * 255);
        }
        // Stored under the selected type; run reads it back by the current effect's type.
        alphaMap.put(weatherEffectType, alpha);
    }

    public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
        if (maxHeight <= 0) {
            // The scroll view's height becomes the fade distance unless updateScroll has already
            // set one.
            maxHeight = scrollView.getHeight();
        }
        updateAlpha(t);
    }

    @Override
    public void run() {
        // The thread ends when paused, when the surface goes or when no effect is set.
        while (running && surfaceReady && currentEffect != null) {
            Canvas canvas = null;
            // Reusable effects are not drawn here; for them the loop only waits out the delay.
            boolean reusable = currentEffect.isReusable();
            // Alpha 0 counts as paused: nothing is drawn and the last frame stays on the surface.
            // Before any scroll update the effect is fully shown.
            Integer storedAlpha = alphaMap.get(currentEffect.getType());
            int alpha = storedAlpha != null ? storedAlpha : 255;
            boolean onPause = alpha == 0;
            synchronized (holder) {
                try {
                    if (switching) {
                        canvas = holder.lockCanvas();
                        clearCanvas(canvas);
                        holder.unlockCanvasAndPost(canvas);
                        Logger.debug("WeatherEffectView", "update weather effect thread wait !");
                        // The wait runs under the holder lock, so the switcher's notifyAll under
                        // that same lock ends it; switching is cleared afterwards.
                        holder.wait();
                        switching = false;
                    }
                    if (!reusable && !onPause) {
                        canvas = holder.lockCanvas();
                        if (!currentEffect.isStarted()) {
                            Logger.debug("WeatherEffectView", "init weather effect : " + currentEffect.getType());
                            currentEffect.start();
                        }
                        if (canvas != null) {
                            if (paint == null) {
                                paint = new Paint();
                            }
                            // The shared paint is reset each frame, so only the alpha set next
                            // carries into the draw.
                            paint.reset();
                            paint.setAlpha(alpha);
                            currentEffect.draw(canvas, paint);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null && holder != null && !reusable) {
                        // Posting a canvas to a surface that is no longer valid throws, so the
                        // post is skipped then.
                        if (isSurfaceValid(holder)) {
                            try{
                                holder.unlockCanvasAndPost(canvas);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (currentEffect != null) {
                // Sleeping outside the holder lock lets the switcher take the lock between frames.
                if (currentEffect.getDelay() > 0) {
                    try {
                        Thread.sleep(currentEffect.getDelay());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Skipped while alpha is 0.
                if (!onPause && currentEffect != null) {
                    currentEffect.onPause();
                }
            }
        }
    }

    private boolean isSurfaceValid(SurfaceHolder holder) {
        if (holder != null) {
            Surface surface = holder.getSurface();
            return surface != null && surface.isValid();
        }
        return false;
    }
}
