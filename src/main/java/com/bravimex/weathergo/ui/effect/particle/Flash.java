/*
 * Particle that always starts fully opaque at alpha 255, scaled only along x.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Flash extends Particle
{
	
	public Flash(int type, float posX, float posY, float scale)
	{
		this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getColor().alpha = 255;
        this.getScale().x = scale;
	}
}
