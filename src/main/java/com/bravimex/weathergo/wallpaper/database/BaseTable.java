/*
 * Empty abstract base that WallpaperTable extends; it adds no members.
 */
package com.bravimex.weathergo.wallpaper.database;

public abstract class BaseTable {
}
