/*
 * Holds an RGBA color as four public short channels, opaque white (255 each) by default; the int
 * constructor narrows each value with a cast, keeping its low 16 bits.
 */
package com.bravimex.weathergo.ui.effect.particle.math;

public class ShortColor {
    public short red;
    public short green;
    public short blue;
    public short alpha;

    public ShortColor() {
        this.red = 255;
        this.green = 255;
        this.blue = 255;
        this.alpha = 255;
    }

    public ShortColor(int r, int g, int b, int a) {
        this.red = (short) r;
        this.green = (short) g;
        this.blue = (short) b;
        this.alpha = (short) a;

    }

    @Override
    public String toString() {
        return "r:" + this.red + ", g:" + this.green + ", b:" + this.blue + ", a:" + this.alpha;
    }
}
