/*
 * Mutable three-component float vector with public fields, defaulting to the origin; toString
 * joins the components with commas, for example 1.0,2.0,0.0.
 */
package com.bravimex.weathergo.ui.effect.particle.math;

public class Vector3F {

    private static Vector3F ZERO = new Vector3F();

    public float x;
    public float y;
    public float z;

    public Vector3F() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    public Vector3F(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "" + x + "," + y + "," + z;
    }
}
