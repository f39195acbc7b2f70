/*
 * Kinds of image that a wallpaper image entry can be tagged with.
 */
package com.bravimex.weathergo.wallpaper;

public enum ImageType {
    IndicateImage,
    DetailImage,
    WallpaperImage
}
