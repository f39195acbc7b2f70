/*
 * Particle with a start time, duration and delay; its alpha and beta parameters are stored in
 * pivot.x and pivot.y.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Trail extends Particle
{
	
	public Trail(long startTime, int type, float posX, float posY, float x, float y, float alpha, float beta, long duration, long delay)
	{
		this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getScale().x = x;
        this.getScale().y = y;
        this.getPivot().x = alpha;
        this.getPivot().y = beta;
        this.startTime = startTime;
		this.duration = duration;
		this.delay = delay;
	}
}
