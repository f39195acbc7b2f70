/*
 * Animates falling rain and snow images, with small fading ovals where some drops reset. onStart
 * decodes the nine bitmaps and places the 45 particles. Each draw call then clears the canvas,
 * paints the drops and splashes at their current positions, and moves every particle one step.
 * releaseBitmaps recycles the decoded images, and a recycled bitmap can no longer be drawn.
 */
package com.bravimex.weathergo.ui.effect.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.ui.effect.particle.Backdrop;
import com.bravimex.weathergo.ui.effect.particle.Bubble;
import com.bravimex.weathergo.ui.effect.particle.Glow;
import com.bravimex.weathergo.ui.effect.particle.Particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * 雨
 *
 */
public class RainSnowSplashEffect extends WeatherEffect {
	/**
	 * Static, so all instances draw from one generator.
	 */
	private static Random random = new Random();
	
	/**
	 * Holds Bubble and Glow particles alike; only type, getSize and getScale are used here.
	 */
	private ArrayList<Particle> drops = new ArrayList<Particle>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Grows as drops reset, and updateSplashes removes splashes that have finished.
	 */
	private ArrayList<Backdrop> splashes = new ArrayList<Backdrop>();
	/**
	 * The caller's Paint alpha as a factor from 0 to 1, refreshed at the start of each draw.
	 */
	private float alpha;

	public RainSnowSplashEffect(Context context){
		super(context);
		readScreenMetrics();
	}

	/**
	 * The list index is the particle type: indices 0-4 hold rain images and 5-8 hold snow images.
	 * initParticles picks its type ranges to match this order, so keep the two in step.
	 */
	private void loadBitmaps(){

		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));

	}

	private void initParticles() {
		int bubbleCount = 0;
		int glowCount = 0;
		final int dropCount = 45;
		for (int i = 0; i < dropCount; ++i) {
			// Types 0-4 become a Bubble with a rain image, and 5-8 become a Glow with a snow
			// image. The caps of 30 and 15 add up to dropCount (45), so when one kind is full the
			// rest go to the other. The result is always exactly 30 Bubbles and 15 Glows.
			int type = random.nextInt(9);
			if (type < 5) {
				if (bubbleCount < 30) {
					// Every particle starts at a random x in the upper half of the screen.
					drops.add(new Bubble(type, random.nextFloat() * screenWidth, random.nextFloat() * (screenHeight / 2f), random.nextFloat() * 5f + 10, -1));
					++ bubbleCount;
				} else {
					// A redirected Glow takes a type from 5 to 8, so it still indexes a snow
					// image.
					type = random.nextInt(4) + 5;
					drops.add(new Glow(type, random.nextFloat() * screenWidth, random.nextFloat() * (screenHeight / 2f), 1f - random.nextFloat() * 2f, 2f));
					++ glowCount;
				}
			} else {
				if (glowCount < 15) {
					drops.add(new Glow(type, random.nextFloat() * screenWidth, random.nextFloat() * (screenHeight / 2f), 1f - random.nextFloat() * 2f, 2f));
					++ glowCount;
				} else {
					type = random.nextInt(5);
					drops.add(new Bubble(type, random.nextFloat() * screenWidth, random.nextFloat() * (screenHeight / 2f), random.nextFloat() * 5f + 10, -1));
					++ bubbleCount;
				}
			}
		}
	}

	/**
	 * Draws every drop's image with its top-left corner at getSize, in list order, so later
	 * particles paint over earlier ones.
	 */
	private void drawParticles(Canvas c, Paint p) {
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		// CLEAR wipes the whole canvas before each frame. SRC_OVER is then restored so the bitmaps
		// blend normally, and the caller's Paint is left in SRC_OVER mode.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawPaint(p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		Particle drop;
		for (int i = 0; i < drops.size(); ++i) {
			drop = drops.get(i);
			// drop.type indexes bitmaps directly, so a type outside 0 to 8 would throw here.
			c.drawBitmap(bitmaps.get(drop.type), drop.getSize().x, drop.getSize().y, p);
		}
	}
	
	private void updateDrop(Particle drop) {
		// A drop resets when it passes the right edge or the middle of the screen. About 1 reset
		// in 22 leaves a splash, placed at the bottom of the drop's bitmap, that starts 50 by 20
		// with alpha 120.
		if (drop.getSize().x > screenWidth || drop.getSize().y > screenHeight / 2f) {
			if (1 == random.nextInt(22)) {
				// The splash is anchored at the drop's left x rather than its centre, and at the
				// bottom of the drop's image.
				Backdrop splash = new Backdrop(50, 20, drop.getSize().x, drop.getSize().y + bitmaps.get(drop.type).getHeight());
				splash.getColor().alpha = 120;
				splashes.add(splash);
			}
			// The reset puts the drop back at the top at a random x. This call then still applies
			// its step.
			drop.getSize().y = 0;
			drop.getSize().x = random.nextFloat() * screenWidth;
		}
		drop.getSize().x += drop.getScale().x;
		drop.getSize().y += drop.getScale().y;
	}

	/**
	 * Splashes are white 3-pixel outlines; the style, colour and width set here stay on the
	 * caller's Paint afterwards.
	 */
	private void drawSplashes(Canvas c, Paint p) {
		p.setAntiAlias(true);

		p.setStyle(Paint.Style.STROKE);
		p.setColor(0xffffffff);
		p.setStrokeWidth(3);
		for (Backdrop splash : splashes) {
			// Splash alpha is scaled by the Paint alpha captured at the start of draw.
			p.setAlpha((int) (splash.getColor().alpha * alpha));
			// A new RectF is made for each splash in each frame; the left and top come from
			// getSize and the extent from getSize2.
			c.drawOval(new RectF(splash.getSize().x, splash.getSize().y, splash.getSize().x + splash.getSize2().width, splash.getSize().y + splash.getSize2().height), p);
		}
	}

	/**
	 * Each frame a splash grows 1 wide, gets height = width / 2.5 and stays centred on
	 * getPosition2. It loses 2.4 alpha per frame and is removed at width 100, height 40 or alpha
	 * 0. Starting from 50 wide and alpha 120, all three limits arrive after about 50 frames.
	 */
	private void updateSplashes() {
		for (Iterator<Backdrop> iter = splashes.iterator(); iter.hasNext(); ) {
			Backdrop splash = iter.next();
			if (splash.getSize2().width < 100
					&& splash.getSize2().height < 40
					&& splash.getColor().alpha > 0) {
				splash.getColor().alpha -= 2.4f;
				splash.getSize2().width += 1.0f;
				// The height is an integer: width 51 gives 20 and width 99 gives 39, so the height
				// limit of 40 is reached only near width 100.
				splash.getSize2().height = (int) (splash.getSize2().width / 2.5f);
				splash.getSize().x = splash.getPosition2().x - splash.getSize2().width / 2;
				splash.getSize().y = splash.getPosition2().y - splash.getSize2().height / 2;
			} else {
				iter.remove();
			}
		}
	}

	/**
	 * All rendering happens in draw(Canvas, Paint).
	 */
	@Override public void drawContent(Canvas c) {}

	@Override public void draw(Canvas c, Paint p) {
		if (null != c && null != p) {
			// Example: a Paint alpha of 255 gives 1, so a new splash draws at 120; an alpha of 51
			// gives 0.2, and the splash draws at 24.
			alpha = p.getAlpha() / 255f;
			
			// The current state is drawn first, then every particle advances one step for the next
			// frame.
			drawParticles(c, p);
			drawSplashes(c, p);
			
			// Because the update comes after drawing, a drop that has moved past the middle is
			// still drawn once before it resets.
			for (Particle drop : drops) {
				updateDrop(drop);
			}
			updateSplashes();
		}
	}

	/**
	 * Bitmaps and particles are created here rather than in the constructor, so draw has nothing
	 * to show until onStart has run.
	 */
	@Override protected void onStart() {
		loadBitmaps();
		initParticles();
	}

	@Override
	public int getType() {
		return 16;
	}
	@Override
	public int getBackgroundRes() {
		return 0;
	}
	@Override
	public long getDelay() {
		return 15;
	}
	@Override
	public void releaseBitmaps() {
		// A decode can return null, so null entries are skipped, as are bitmaps already recycled.
		if((null != bitmaps) && (bitmaps.size() > 0)){
			for(Bitmap bitmap: bitmaps){
				if((null != bitmap) && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
	}
}
