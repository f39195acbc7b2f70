/*
 * Wraps one slot's ad type; AdManager creates it for the open-screen slot while ads are enabled.
 */
package com.bravimex.weathergo.ads;

/**
 * Describes one ad slot: which kind of ad fills it.
 */
public class AdConfig {
    private final AdType type;

    public AdConfig(AdType type) {
        this.type = type;
    }

    public AdType getType() {
        return type;
    }
}
