/*
 * Particle that stores a delay before it starts, with its y parameter kept in scale.y.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Bubble extends Particle
{
	public Bubble(int type, float posX, float posY, float y, long delay)
	{
		this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getScale().y = y;
        this.delay = delay;
	}	  
}
