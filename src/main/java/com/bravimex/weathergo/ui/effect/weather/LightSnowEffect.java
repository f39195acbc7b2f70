/*
 * Animates 30 snowflake bitmaps that fall through the top half of the screen and wrap back to the
 * top. onStart loads four bitmaps and spawns the flakes. Each draw call clears the canvas, paints
 * every flake at its current position, then advances each one. Flakes are never removed, so the
 * count stays fixed. releaseBitmaps recycles the shared bitmaps, so no draw should follow it.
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
import com.bravimex.weathergo.ui.effect.particle.Particle;

import java.util.ArrayList;
import java.util.Random;

/**
 * 小雪
 *
 */
public class LightSnowEffect extends WeatherEffect {
	private static Random random = new Random();
	
	private ArrayList<Particle> flakes = new ArrayList<Particle>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public LightSnowEffect(Context context){
		super(context);
		readScreenMetrics();
	}

	/**
	 * The order matters: a flake's type picks a bitmap by index, so index 0 to 3 must match snow1
	 * to snow4.
	 */
	private void loadBitmaps(){
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));
	}

	/**
	 * Type is 0 to 3, x is anywhere across the width, y is in the top half, x-step is in (-1, 1]
	 * and y-step is a constant 2 per frame.
	 */
	private void spawnFlakes(){
		final int dropCount = 30;
		for (int i = 0; i < dropCount; ++i) {
			flakes.add(new Glow(random.nextInt(4), random.nextFloat() * screenWidth, random.nextFloat() * (screenHeight / 2f), 1f - random.nextFloat() * 2f, 2f));
		}
	}

	private void drawFlakes(Canvas c, Paint p) {
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		// CLEAR wipes the previous frame, then SRC_OVER is restored so the bitmaps blend normally.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawPaint(p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		Particle drop;
		for (int i = 0; i < flakes.size(); ++i) {
			drop = flakes.get(i);
			c.drawBitmap(bitmaps.get(drop.type), drop.getSize().x, drop.getSize().y, p);
		}
	}
	
	private void updateDrop(Particle drop) {
		// A flake past the right edge or below mid-screen restarts at the top, at a new random x;
		// for example y 541 on a 1080-high screen resets to 0.
		if (drop.getSize().x > screenWidth || drop.getSize().y > screenHeight / 2f) {
			drop.getSize().y = 0;
			drop.getSize().x = random.nextFloat() * screenWidth;
		}
		drop.getSize().x += drop.getScale().x;
		drop.getSize().y += drop.getScale().y;
	}

	@Override public void drawContent(Canvas c) {}

	/**
	 * Flakes are drawn at their current position first and advanced afterwards, so a move shows on
	 * the next frame.
	 */
	@Override public void draw(Canvas c, Paint p) {
		if (null != c && null != p) {
			drawFlakes(c, p);
			for (int i = 0; i < flakes.size(); ++i) {
				updateDrop(flakes.get(i));
			}
		}
	}

	/**
	 * Bitmaps must load before draw, which indexes into them.
	 */
	@Override protected void onStart() {
		loadBitmaps();
		spawnFlakes();
	}
	@Override
	public int getType() {
		return 18;
	}
	@Override
	public int getBackgroundRes() {
		return 0;
	}
	@Override
	public long getDelay() {
		return 0;
	}
	/**
	 * Recycled bitmaps stay in the list, so a later draw would use them.
	 */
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
