/*
 * Base data holder shared by all particle kinds: three vectors, a pivot, a tint and public timing
 * fields. Subclasses only fill these in their constructors. Getters return the live objects, so
 * callers change a particle in place. Every subclass constructor also copies the initial posX/posY
 * into size, so size keeps the starting coordinates even if position is later changed through its
 * getter.
 */
package com.bravimex.weathergo.ui.effect.particle;

import com.bravimex.weathergo.ui.effect.particle.math.ShortColor;
import com.bravimex.weathergo.ui.effect.particle.math.Vector3F;

public class Particle
{
	
	private Vector3F position = new Vector3F(0.0f, 0.0f, 0.0f);

    private Vector3F size = new Vector3F(0.0f, 0.0f, 0.0f);
    private Vector3F scale = new Vector3F(0.0f, 0.0f, 0.0f);
    private Vector3F pivot = new Vector3F(0.0f, 0.0f, 0.0f);
	@SuppressWarnings("unused")
	private Vector3F velocity = new Vector3F(0.0f, 0.0f, 0.0f);
	@SuppressWarnings("unused")
	private Vector3F acceleration = new Vector3F(0.0f, 0.0f, 0.0f);
	private ShortColor tint = new ShortColor(0, 0, 0, 1);

	
	public Vector3F getPosition() {
        return this.position;
    }

    public Vector3F getSize() {
        return this.size;
    }

    public Vector3F getScale() {
        return this.scale;
    }

    public Vector3F getPivot() {
        return this.pivot;
    }

	public ShortColor getColor() {
		return this.tint;
	}
	               	
   
    public int getType() {
        return this.type;
    }   
    
	/**
	 * Each subclass decides which of these it sets; any it skips stay 0.
	 */
	public long startTime = 0;
	public long duration = 0;
	public long delay = 0;
	/**
	 * Set by every subclass except Backdrop; index is set only by Fade.
	 */
	public int type;
	public int index;
	
	

}
