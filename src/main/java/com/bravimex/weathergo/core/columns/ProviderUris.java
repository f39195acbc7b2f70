/*
 * Holds the content URIs for the city, city-flag and weather tables under one provider authority,
 * each parsed once into a public static field of its own nested class.
 */
package com.bravimex.weathergo.core.columns;

import android.net.Uri;

public class ProviderUris{
	private static abstract class UriBase {
	}

	public static final class CityUri {
		public static final Uri uri = Uri.parse("content://com.bravimex.weather3.provider/city");
	}

	public static final class CityFlagsUri {
		public static final Uri uri = Uri.parse("content://com.bravimex.weather3.provider/city_flags");
	}

	public static final class WeatherUri extends UriBase {
		public static final Uri uri = Uri.parse("content://com.bravimex.weather3.provider/weather_new");
	}
}
