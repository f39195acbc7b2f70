/*
 * Particle for a full-area background: it stores integer dimensions in size2 and a center point in
 * position2, while size keeps the raw offset.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Backdrop extends Particle
{
	public Backdrop(int width, int height, float posX, float posY)
	{
        this.size2.width = width;
    	this.size2.height = height;
        // Integer division happens before the float offset is added: width 5 and posX 10 give 2 +
        // 10 = 12.0.
        this.position2.x = width / 2 + posX;
        this.position2.y = height / 2 + posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
	}

	/**
	 * Non-static inner class, so each SizeI instance belongs to an enclosing Backdrop.
	 */
	public class SizeI 
    { 
            public int width; 
            public int height; 
    }
	
	private SizeI size2 = new SizeI();

    public SizeI getSize2() {
        return this.size2;
    }
    
    public class PointF
    {
            public float x;
            public float y;
    }

    private PointF position2 = new PointF();

    public PointF getPosition2() {
        return this.position2;
    }   
}
