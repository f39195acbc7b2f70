/*
 * Particle with a speed and lifetime; its alpha parameter is stored in pivot.y.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Lightning extends Particle
{
	public Lightning(int type, float posX, float posY, float x, float y, float alpha, float Velocity)
	{
		this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getScale().x = x;
        this.getScale().y = y;
        this.getPivot().y = alpha;
        this.speed = Velocity;
	}
    
    /**
     * -1 is the start value, and no constructor here changes it.
     */
    public long lifetime = -1;

    public float speed;
}
