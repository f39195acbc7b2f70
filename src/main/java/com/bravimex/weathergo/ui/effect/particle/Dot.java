/*
 * Particle positioned at posX/posY, with its only scale value in scale.x.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Dot extends Particle
{
	public Dot(int type, float posX, float posY, float scaleX)
	{
			this.type = type;
			this.getPosition().x = posX;
	       	this.getPosition().y = posY;
	        this.getSize().x = posX;
	        this.getSize().y = posY;
	        this.getScale().x = scaleX;
	}	
}
