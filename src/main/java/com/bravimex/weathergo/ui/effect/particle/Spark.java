/*
 * Particle at posX/posY with a single scale value in scale.x.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Spark extends Particle
{
	public Spark(int type, float posX, float posY, float scale) 
	{
		this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getScale().x = scale;
	}
}
