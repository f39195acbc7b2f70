/*
 * Particle with a two-axis scale; the longer constructor also sets alpha, duration and delay.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Glow extends Particle
{
	/**
	 * Leaves alpha, duration and delay at the Particle defaults, so duration and delay stay 0.
	 */
	public Glow(int type, float posX, float posY, float x, float y)
	{
		this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getScale().x = x;
        this.getScale().y = y;        
	}
	
	/**
	 * The alpha parameter is stored in the short-typed tint, unlike the float alpha parameter that
	 * Lightning and Trail store.
	 */
	public Glow(int type, float posX, float posY, float x, float y, long duration, long delay, short alpha)
	{
		this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getScale().x = x;
        this.getScale().y = y;
        this.getColor().alpha = alpha;
        this.duration = duration;
        this.delay = delay;
	}
}
