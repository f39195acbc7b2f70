/*
 * Lists the column names of the weather database tables as public static String arrays, one nested
 * class per table. Each array's order fixes the index of every name, so inserting or removing a
 * name shifts all later positions. Several groups of names line up with the model fields that
 * WeatherInfoAdapter fills, such as the hourly, forecast and life-index fields.
 */
package com.bravimex.weathergo.core.columns;

public class WeatherDbColumns {
	public static class UpdateTimeColumns {
		public static final String[] columns = {
			"_id",
			"country",
			"language",
			"update_time"
		};
	}

	public static class CityColumns {
		public static final String[] columns = {
			"_id",
			"city_id",
			"name",
			"country",
			"language",
			"type"
		};
	}

	/**
	 * Each name from tmp onward has a matching HourWeather field set in WeatherInfoAdapter's
	 * hourly loop, for example wind_spd with windSpd and rain_probability with rainProbability.
	 */
	public static class WeatherDetailColumns {
		public static final String[] columns = {
			"_id",
			"city_id",
			"date",
			"tmp",
			"pop",
			"hum",
			"pres",
			"wind_spd",
			"wind_sc",
			"wind_deg",
			"wind_dir",
			"condition",
			"acc_code",
			"phrase",
			"realfeel_value",
			"visibility_value",
			"uvindex",
			"uvindex_text",
			"rain_probability",
			"snow_probability",
			"rain_value",
			"snow_value",
			"dewpoint_value",
			"windgustspeed_value",
			"windgustdirection_degrees",
			"windgustdirection_localized",
			"ceiling_value",
			"cloud_cover"
		};
	}

	/**
	 * The names from pm25 onward pair with the AirQuality and LifeIndex fields in
	 * WeatherInfoAdapter; the two _exist columns hold -1 there when the source flag is empty.
	 */
	public static class LifeIndexColumns {
		public static final String[] columns = {
			"_id",
			"city_id",
			"aqi_exist",
			"suggestion_exist",
			"pm25",
			"pm10",
			"SO2",
			"NO2",
			"CO",
			"O3",
			"qlty",
			"comf_brf",
			"comf_txt",
			"drsg_brf",
			"drsg_txt",
			"uv_brf",
			"uv_txt",
			"cw_brf",
			"cw_txt",
			"trav_brf",
			"trav_txt",
			"flu_brf",
			"flu_txt",
			"sport_brf",
			"sport_txt"
		};
	}

	/**
	 * The d_ group has 13 names and the n_ group the same 13 plus three phrase names, mirroring
	 * the fields copied into DayDetail and NightDetail; the array holds 46 names in all.
	 */
	public static class ForecastColumns {
		public static final String[] columns = {
			"_id",
			"low",
			"high",
			"condition",
			"dayofweek",
			"city_id",
			"date",
			"code_n",
			"acc_code",
			"code_phrase",
			"short_phrase",
			"long_phrase",
			"link",
			"sun_rise",
			"sun_set",
			"realfeel_minvalue",
			"realfeel_maxvalue",
			"d_rainpr",
			"d_snowpr",
			"d_windspdval",
			"d_winddirdeg",
			"d_winddirloc",
			"d_windgustspdval",
			"d_windgustdirdeg",
			"d_windgustdirloc",
			"d_rainvalue",
			"d_snowvalue",
			"d_hoursofrain",
			"d_hoursofsnow",
			"d_cloudcover",
			"n_rainpr",
			"n_snowpr",
			"n_windspdval",
			"n_winddirdeg",
			"n_winddirloc",
			"n_windgustspdval",
			"n_windgustdirdeg",
			"n_windgustdirloc",
			"n_rainvalue",
			"n_snowvalue",
			"n_hoursofrain",
			"n_hoursofsnow",
			"n_cloudcover",
			"n_iconphrase",
			"n_shortphrase",
			"n_longphrase",
		};
	}

	/**
	 * Private, so callers reach this array only as CurrentConditionColumns.columns, which the
	 * subclass inherits as the same array object.
	 */
	private static abstract class BaseConditionColumns {
		public static final String[] columns = {
			"_id",
			"city_id",
			"update_millis",
			"forecast_date",
			"condition",
			"temperature",
			"humidity",
			"wind_speed",
			"wind_direction",
			"pressure",
			"sunrise",
			"sunset",
			"visibility",
			"pcpn",
			"fl",
			"acc_code",
			"phrase",
			"logo",
			"logo_text",
			"logo_image",
			"alert_text",
			"condition_link",
			"hourly_link",
			"suggestion_link",
			"realfeel_value",
			"uvindex",
			"uvindex_text",
			"pressurelocalized_text",
			"pressure_code",
			"dewpoint_value",
			"windgust_value",
			"windgust_unit",
			"cloud_cover",
			"ceiling_value",
			"ceiling_unit",
			"past24_value",
			"headline_text"
		};
	}

	public static class CurrentConditionColumns extends BaseConditionColumns{
	}

	/**
	 * Repeats the five CitySortColumns names and adds the current_city and located_city flags.
	 */
	public static class CityFlagColumns {
		public static final String[] columns = {
			"_id",
			"city_id",
			"sort_id",
			"name",
			"timeZone",
			"current_city",
			"located_city"
		};
	}

	public static class CitySortColumns {
		public static final String[] columns = {
			"_id",
			"city_id",
			"sort_id",
			"name",
			"timeZone"
		};
	}

	public static class CityWeatherColumns {
		public static final String[] columns = {
			"_id",
			"city_id",
			"sort_id",
			"name",
			"weather_id",
			"forecast0",
			"forecast1",
			"forecast2",
			"forecast3",
			"forecast4",
			"forecast5",
			"forecast6",
			"forecast7",
			"forecast8",
			"forecast9",
			"timeZone"
		};
	}
}
