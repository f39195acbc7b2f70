/*
 * Enumerates ad slot kinds; AdManager only ever builds a config with GdtOpenScreen.
 */
package com.bravimex.weathergo.ads;

/**
 * The kinds of ad slot: the launch screen's open-screen ad and the native ads of the ad networks.
 */
public enum AdType {
    GdtOpenScreen,
    GdtNative,
    AdMobNative,
    AdMobNativeAdvanced,
    DuNative,
    FacebookNative
}
