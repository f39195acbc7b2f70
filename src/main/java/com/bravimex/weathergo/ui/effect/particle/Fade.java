/*
 * Particle carrying an index, start time, duration and a fade direction, with its starting alpha
 * set from that direction.
 */
package com.bravimex.weathergo.ui.effect.particle;

public class Fade extends Particle {

    public boolean fadeIn;

    public Fade(int index, int type, float posX, float posY, float x, float y, long startTime, long duration, boolean fadeIn) {
        this.index = index;
        this.type = type;
        this.getPosition().x = posX;
        this.getPosition().y = posY;
        this.getSize().x = posX;
        this.getSize().y = posY;
        this.getScale().x = x;
        this.getScale().y = y;
        this.startTime = startTime;
        this.duration = duration;
        this.fadeIn = fadeIn;

        // The direction fixes the starting opacity: fadeIn true starts fully opaque at alpha 255,
        // and false starts at alpha 0.
        if (this.fadeIn) {
            this.getColor().alpha = 255;
        } else {
            this.getColor().alpha = 0;
        }
    }
}
