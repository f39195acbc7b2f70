/*
 * Animates snowflake bitmaps that each live for a timed window, fading in and then out while
 * drifting. For every flake, its duration field holds the time it appears and its delay field
 * holds the time it is removed. Each draw call clears the canvas, paints the flakes that have
 * appeared, updates or removes each flake, and spawns a new batch of 50 once fewer than 12 remain.
 * The paint's alpha scales every flake's own alpha, so the whole layer can fade.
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
import com.bravimex.weathergo.ui.effect.particle.Glow;

import java.util.ArrayList;
import java.util.Random;

/**
 * 雪
 *
 */
public class SnowEffect extends WeatherEffect {
	private static Random random = new Random();

	private ArrayList<Glow> flakes = new ArrayList<Glow>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * The paint alpha as a fraction from 0 to 1, set on each draw call.
	 */
	private float alpha;

	public SnowEffect(Context context){
		super(context);
		readScreenMetrics();
	}

	private void loadBitmaps(){
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));

	}

	/**
	 * The first batch appears at once, spread over the whole height. Later batches start at
	 * staggered times up to 3 s later, in the top half only. Each flake lives about 3.5 to 4.5 s
	 * after spawning and falls 8 to 16 px per frame.
	 */
	private void spawnSnow(boolean isInitSpawn) {
		if (isInitSpawn) {
			for (int i = 0; i < 50; ++i) {
				flakes.add(new Glow(random.nextInt(4), random.nextFloat() * screenWidth, random.nextFloat() * screenHeight, 1f - random.nextFloat() * 2f, 8f + 8f * random.nextFloat(), System.currentTimeMillis(), System.currentTimeMillis() + 3500 + random.nextInt(1000), (short)0));
			}
		} else {
			for (int i = 0; i < 50; ++i) {
				flakes.add(new Glow(random.nextInt(4), random.nextFloat() * screenWidth, random.nextFloat() * screenHeight / 2f, 1f - random.nextFloat() * 2f, 8f + 8f * random.nextFloat(), System.currentTimeMillis() + random.nextInt(3000), System.currentTimeMillis() + 3500 + random.nextInt(1000), (short)0));
			}
		}
	}

	private void drawFlakes(Canvas c, Paint p) {
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawPaint(p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		Glow flake;
		for (int i = 0; i < flakes.size(); ++i) {
			flake = flakes.get(i);
			// Flakes whose start time has not passed are skipped. For example, a flake at alpha
			// 255 under a paint alpha of 128 draws at about 128.
			if (System.currentTimeMillis() > flake.duration) {
				p.setAlpha((int) (flake.getColor().alpha * alpha));
				c.drawBitmap(bitmaps.get(flake.type), flake.getSize().x, flake.getSize().y, p);
			}
		}
	}

	/**
	 * Flakes that have not started yet are left untouched. Started flakes are removed once their
	 * end time passes or they leave the right or bottom edge.
	 */
	private void updateSnowflake(Glow flake) {
		long val = System.currentTimeMillis() - flake.duration;
		long total = flake.delay - flake.duration;
		if (val > 0) {
			if (System.currentTimeMillis() > flake.delay
					|| flake.getSize().x > screenWidth
					|| flake.getSize().y > screenHeight) {
				flakes.remove(flake);
			} else {
				// fade in during the first half of the lifetime, fade out during the second
				if (val < total / 2) {
					flake.getColor().alpha = (short) (val / (total / 2f) * 255f);
				} else {
					flake.getColor().alpha = (short) ((1f - (val / (float)total)) * 2f * 255f);
				}
				flake.getSize().x += flake.getScale().x;
				flake.getSize().y += flake.getScale().y;
			}
		}
	}

	@Override public void drawContent(Canvas c) {}

	@Override public void draw(Canvas c, Paint p) {
		if (null != c && null != p) {
			alpha = p.getAlpha() / 255f;
			drawFlakes(c, p);
			// The loop runs backwards because updateSnowflake may remove the current flake, and a
			// forward pass would skip the next one.
			for (int i = flakes.size() - 1; i >= 0; --i) {
				updateSnowflake(flakes.get(i));
			}
			// Refilling below 12 flakes keeps the snowfall continuous as flakes expire.
			if (flakes.size() < 12) {
				spawnSnow(false);
			}
		}
	}

	/**
	 * Bitmaps must be loaded before any draw, because each flake's type indexes into them.
	 */
	@Override protected void onStart() {
		loadBitmaps();
		spawnSnow(true);
	}
	@Override
	public int getType() {
		return 17;
	}
	@Override
	public int getBackgroundRes() {
		return R.drawable.rain_snow_bg;
	}
	@Override
	public long getDelay() {
		return 15;
	}
	@Override
	public void releaseBitmaps() {
		if((null != bitmaps) && (bitmaps.size() > 0)){
			for(Bitmap bitmap: bitmaps){
				if((null != bitmap) && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
	}
}
