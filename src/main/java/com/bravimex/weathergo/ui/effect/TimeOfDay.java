/*
 * Day/night flag that resolveIcon uses to choose between paired icons.
 */
package com.bravimex.weathergo.ui.effect;

public enum TimeOfDay{
	Day,
	Night
}
