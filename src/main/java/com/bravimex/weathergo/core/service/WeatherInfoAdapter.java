/*
 * Converts parsed remote weather and place data into the app's WeatherInfo and CityInfo models,
 * filling the objects passed in and returning them. convertWeather copies current, astronomy,
 * atmosphere, wind and unit fields, then builds one DayWeather per forecast and one HourWeather
 * per hourly entry, sorting both lists. Every condition code goes through mapConditionCode, with a
 * missing code replaced by 3200, which maps to 0. When the source reports Fahrenheit, current,
 * daily and hourly temperatures become whole Celsius degrees via fahrenheitToCelsius. fillPlace
 * copies a RemotePlace's identifiers, names, coordinates and time zone into a CityInfo.
 */
package com.bravimex.weathergo.core.service;

import android.text.TextUtils;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.remote.DateParser;
import com.bravimex.weathergo.core.service.remote.RemotePlace;
import com.bravimex.weathergo.core.service.remote.RemoteWeather;

import java.util.Collections;
import java.util.Date;

/**
 * 天气信息及地点信息适配器
 */
public class WeatherInfoAdapter {

	/**
	 * Mutates info in place, calling addDay and addHour for each entry, and returns the same
	 * object; weather and its detail, astronomy, atmosphere, location, condition, wind, units,
	 * airQuality and lifeIndex parts must be non-null, since each is dereferenced. It also writes
	 * converted Fahrenheit values back into weather's forecast and hourly entries.
	 */
	public static WeatherInfo convertWeather(
			WeatherInfo info,
			RemoteWeather weather){

		WeatherInfo.WeatherDetail detail = info.getDetail();
		detail.temperature = weather.detail.temperature;
		// A null or empty code becomes "3200", which mapConditionCode turns into 0; a non-numeric
		// code makes Integer.valueOf throw NumberFormatException out of this method.
		String strCondition = weather.detail.conditionCode == null || weather.detail.conditionCode.isEmpty() ? String.valueOf(3200): weather.detail.conditionCode;
		int condition = mapConditionCode(Integer.valueOf(strCondition));
		detail.condition = String.valueOf(condition);
		// When DateParser returns null, detail.sunrise or sunset keeps its previous value; a
		// parsed date is stored as epoch milliseconds in string form.
		if (!TextUtils.isEmpty(weather.detail.sunrise)) {
			Date sunrise = DateParser.parse(weather.detail.sunrise);
			if (sunrise != null) {
				detail.sunrise = String.valueOf(sunrise.getTime());
			}
		}
		if (!TextUtils.isEmpty(weather.detail.sunset)) {
			Date sunset = DateParser.parse(weather.detail.sunset);
			if (sunset != null) {
				detail.sunset = String.valueOf(sunset.getTime());
			}
		}
		// The fallback "3200" is stored as is here, not mapped through mapConditionCode.
		detail.accCode = weather.detail.accCode == null || weather.detail.accCode.isEmpty() ? String.valueOf(3200): weather.detail.accCode;
		detail.phrase = weather.detail.phrase;
		detail.logo = weather.detail.logo;
		detail.logoText = weather.detail.logoText;
		detail.logoImage = weather.detail.logoImage;
		detail.alertText = weather.detail.alertText;
		detail.headlineText = weather.detail.headline;
		detail.conditionLink = weather.detail.conditionLink;
		detail.hourlyLink = weather.detail.hourlyLink;
		detail.suggestionLink = weather.detail.suggestionLink;
		detail.realfeelValue = weather.detail.realFeel;
		detail.uvindex = weather.detail.uvIndex;
		detail.uvindexText = weather.detail.uvIndexText;
		detail.pressureLocalizedText = weather.detail.pressureText;
		detail.pressureCode = weather.detail.pressureCode;
		detail.dewpointValue = weather.detail.dewPoint;
		detail.windgustValue = weather.detail.windGust;
		detail.windgustUnit = weather.detail.windGustUnit;
		detail.cloudCover = weather.detail.cloudCover;
		detail.ceilingValue = weather.detail.ceiling;

		WeatherInfo.Astronomy astronomy = info.getAstronomy();
		astronomy.sunrise = weather.astronomy.sunrise;
		astronomy.moonPhase = weather.astronomy.moonPhase;
		astronomy.sunset = weather.astronomy.sunset;

		WeatherInfo.Atmosphere atmosphere = info.getAtmosphere();
		atmosphere.pressure = weather.atmosphere.pressure;
		atmosphere.humidity = weather.atmosphere.humidity;
		
		WeatherInfo.CurrentCondition current = info.getCurrent();
		current.name = weather.location.city;
		current.country = weather.location.country;
		current.region = weather.location.region;
		// current.code keeps the raw source code, while detail.condition holds the mapped value.
		current.code = weather.condition.code;
		current.date = weather.condition.date;
		// Parsed without an emptiness check; updateMillis keeps its previous value when the result
		// is null.
		Date updated = DateParser.parse(weather.condition.date);
		if (updated != null) {
			current.updateMillis = String.valueOf(updated.getTime());
		}
		current.text = weather.condition.text;
		// Normalizes the number through float, so "71" becomes "71.0"; any failure, including a
		// null temperature, leaves an empty string.
		try {
			float curTmp = Float.valueOf(weather.condition.temperature).floatValue();
			current.temperature = String.valueOf(curTmp);
		} catch (Exception e) {
			e.printStackTrace();
			current.temperature = "";
		}
		current.link = weather.condition.link;

		WeatherInfo.Wind wind = info.getWind();
		wind.degree = weather.wind.degree;
		wind.windSpeed = weather.windSpeed;
		wind.scale = weather.windScale;
		wind.windDirection = weather.wind.direction;

		WeatherInfo.Units units = info.getUnits();
		units.distance = weather.units.distance;
		units.pressure = weather.units.pressure;
		units.temperature = weather.units.temperature;
		// Any unit other than exactly "F", including null, leaves all temperatures untouched;
		// after conversion units.temperature is switched to "C" so the stored unit matches the
		// numbers.
		boolean convertFahrenToCelsius = false;
		// detail.temperature (the same field as current.temperature), forecast low/high and hourly
		// temperatures are converted.
		if ("F".equals(units.temperature)) {
			convertFahrenToCelsius = true;
			if (!TextUtils.isEmpty(detail.temperature)) {
				// Holds the float form set above, such as "71.5", rounded to whole degrees here.
				int fahren = Math.round(Float.valueOf(detail.temperature));
				// Example: 71.5 rounds to 72, then (72 - 32) * 5 / 9 = 200 / 9 gives 22.
				int celsius = fahrenheitToCelsius(fahren);
				detail.temperature = String.valueOf(celsius);
			}
			units.temperature = "C";
		}
		units.speed = weather.units.speed;

		// The remote forecast is read in its own order; the day list is sorted only after all
		// entries are added.
		int dayCount = weather.getForecastCount();
		for (int i = 0; i < dayCount; i++) {
			RemoteWeather.Forecast day = weather.getForecast(i);
			WeatherInfo.DayWeather dayWeather = new WeatherInfo.DayWeather();
			if (convertFahrenToCelsius){
				// Both bounds must be non-empty to convert, and each must be a whole number, since
				// Integer.valueOf rejects "71.5" with NumberFormatException. Converted values are
				// written back into day as well.
				if (!TextUtils.isEmpty(day.low) && !TextUtils.isEmpty(day.high)) {
					int lowFahren = Integer.valueOf(day.low);
					int highFahren = Integer.valueOf(day.high);
					int lowCelsius = fahrenheitToCelsius(lowFahren);
					int highCelsius = fahrenheitToCelsius(highFahren);
					day.low = String.valueOf(lowCelsius);
					day.high = String.valueOf(highCelsius);
				}
			}
			dayWeather.low = day.low;
			dayWeather.high = day.high;
			String strDayCondition = TextUtils.isEmpty(day.code) ? String.valueOf(3200): day.code;
			int dayCode = Integer.valueOf(strDayCondition);
			int weatherCode = mapConditionCode(dayCode);
			dayWeather.condition = String.valueOf(weatherCode);
			dayWeather.dayOfWeek = day.dayOfWeek;
			// dayWeather.date keeps its default when the date is empty or unparsable.
			if (!TextUtils.isEmpty(day.date)) {
				Date dayDate = DateParser.parse(day.date);
				if (dayDate != null) {
					dayWeather.date = dayDate.getTime();
				}
			}

			// The night code takes the same "3200" fallback and mapping as the day code and is
			// stored in codeN.
			String strDayNightCondition = TextUtils.isEmpty(day.nightCode) ? String.valueOf(3200): day.nightCode;
			int dayNightCode = Integer.valueOf(strDayNightCondition);
			int dayNightWeatherCode = mapConditionCode(dayNightCode);
			dayWeather.codeN = String.valueOf(dayNightWeatherCode);
			dayWeather.text = day.text;
			dayWeather.accCode = day.accCode == null || day.accCode.isEmpty() ? String.valueOf(3200): day.accCode;
			dayWeather.codePhrase = day.codePhrase;
			dayWeather.shortPhrase = day.shortPhrase;
			dayWeather.longPhrase = day.longPhrase;
			dayWeather.sunRise = day.sunRise;
			dayWeather.sunSet = day.sunSet;
			dayWeather.realfeelMinValue = day.realFeelMin;
			dayWeather.realfeelMaxValue = day.realFeelMax;
			// Day and night detail objects are created only when the source has them, so either
			// can stay unset on a DayWeather.
			if (day.dayDetail != null) {
				dayWeather.dayDetail = new WeatherInfo.DayDetail();
				dayWeather.dayDetail.rainPr = day.dayDetail.rainProbability;
				dayWeather.dayDetail.snowPr = day.dayDetail.snowProbability;
				dayWeather.dayDetail.windSpdVal = day.dayDetail.windSpeed;
				dayWeather.dayDetail.windDirDeg = day.dayDetail.windDegrees;
				dayWeather.dayDetail.windDirLoc = day.dayDetail.windDirection;
				dayWeather.dayDetail.windGustSpdVal = day.dayDetail.windGustSpeed;
				dayWeather.dayDetail.windGustDirDeg = day.dayDetail.windGustDegrees;
				dayWeather.dayDetail.windGustDirLoc = day.dayDetail.windGustDirection;
				dayWeather.dayDetail.rainValue = day.dayDetail.rainValue;
				dayWeather.dayDetail.snowValue = day.dayDetail.snowValue;
				dayWeather.dayDetail.hoursOfRain = day.dayDetail.hoursOfRain;
				dayWeather.dayDetail.hoursOfSnow = day.dayDetail.hoursOfSnow;
				dayWeather.dayDetail.cloudCover = day.dayDetail.cloudCover;
			}
			if (day.nightDetail != null) {
				dayWeather.nightDetail = new WeatherInfo.NightDetail();
				dayWeather.nightDetail.rainPr = day.nightDetail.rainProbability;
				dayWeather.nightDetail.snowPr = day.nightDetail.snowProbability;
				dayWeather.nightDetail.windSpdVal = day.nightDetail.windSpeed;
				dayWeather.nightDetail.windDirDeg = day.nightDetail.windDegrees;
				dayWeather.nightDetail.windDirLoc = day.nightDetail.windDirection;
				dayWeather.nightDetail.windGustSpdVal = day.nightDetail.windGustSpeed;
				dayWeather.nightDetail.windGustDirDeg = day.nightDetail.windGustDegrees;
				dayWeather.nightDetail.windGustDirLoc = day.nightDetail.windGustDirection;
				dayWeather.nightDetail.rainValue = day.nightDetail.rainValue;
				dayWeather.nightDetail.snowValue = day.nightDetail.snowValue;
				dayWeather.nightDetail.hoursOfRain = day.nightDetail.hoursOfRain;
				dayWeather.nightDetail.hoursOfSnow = day.nightDetail.hoursOfSnow;
				dayWeather.nightDetail.cloudCover = day.nightDetail.cloudCover;
				dayWeather.nightDetail.iconPhrase = day.nightDetail.iconPhrase;
				dayWeather.nightDetail.shortPhrase = day.nightDetail.shortPhrase;
				dayWeather.nightDetail.longPhrase = day.nightDetail.longPhrase;
			}
			dayWeather.link = day.link;
			info.addDay(dayWeather);
		}
		// Sorting relies on DayWeather's own comparison, so afterwards the list no longer follows
		// the remote order.
		Collections.sort(info.getDays());

		// A 0 here means the current code was missing or outside 0 to 47; the first remote
		// forecast entry's code is then used, taken from weather's own order rather than the
		// sorted days. Example: conditionCode "" maps to 0, and a first forecast code "32" sets
		// condition to 23; an empty code there leaves 0.
		if (condition == 0) {
			if (dayCount > 0) {
				RemoteWeather.Forecast day = weather.getForecast(0);
				if (!TextUtils.isEmpty(day.code)) {
					int weatherCode = mapConditionCode(Integer.valueOf(day.code));
					detail.condition = String.valueOf(weatherCode);
				}
			}
		}
		WeatherInfo.AirQuality aqiDetail = info.getAirQuality();
		// An empty or null flag is stored as -1, and suggestionExist below follows the same rule;
		// a non-numeric flag throws NumberFormatException.
		if (!TextUtils.isEmpty(weather.airQuality.aqiExist)) {
			aqiDetail.aqiExist = Integer.valueOf(weather.airQuality.aqiExist);
		} else {
			aqiDetail.aqiExist = -1;
		}
		aqiDetail.pm25 = weather.airQuality.pm25;
		aqiDetail.pm10 = weather.airQuality.pm10;
		aqiDetail.so2 = weather.airQuality.so2;
		aqiDetail.no2 = weather.airQuality.no2;
		aqiDetail.co = weather.airQuality.co;
		aqiDetail.o3 = weather.airQuality.o3;
		aqiDetail.qlty = weather.airQuality.quality;

		WeatherInfo.LifeIndex lifeIndex = info.getLifeIndex();
		if (!TextUtils.isEmpty(weather.lifeIndex.suggestionExist)) {
			lifeIndex.suggestionExist = Integer.valueOf(weather.lifeIndex.suggestionExist);
		} else {
			lifeIndex.suggestionExist = -1;
		}
		lifeIndex.comfBrf = weather.lifeIndex.comfortBrief;
		lifeIndex.comfTxt = weather.lifeIndex.comfortText;
		lifeIndex.drsgBrf = weather.lifeIndex.dressingBrief;
		lifeIndex.drsgTxt = weather.lifeIndex.dressingText;
		lifeIndex.uvBrf = weather.lifeIndex.uvBrief;
		lifeIndex.uvTxt = weather.lifeIndex.uvText;
		lifeIndex.cwBrf = weather.lifeIndex.carWashBrief;
		lifeIndex.cwTxt = weather.lifeIndex.carWashText;
		lifeIndex.travBrf = weather.lifeIndex.travelBrief;
		lifeIndex.travTxt = weather.lifeIndex.travelText;
		lifeIndex.fluBrf = weather.lifeIndex.fluBrief;
		lifeIndex.fluTxt = weather.lifeIndex.fluText;
		lifeIndex.sportBrf = weather.lifeIndex.sportBrief;
		lifeIndex.sportTxt = weather.lifeIndex.sportText;

		int hourCount = weather.getHourlyCount();
		for (int i = 0; i < hourCount; i++) {
			RemoteWeather.Hourly oneHourWeather = weather.getHourly(i);
			WeatherInfo.HourWeather hourWeather = new WeatherInfo.HourWeather();
			// Same Fahrenheit rule as the forecast: the hourly temperature must be a whole number,
			// and the Celsius value replaces it in the remote entry too.
			if (convertFahrenToCelsius) {
				if (!TextUtils.isEmpty(oneHourWeather.temperature)) {
					int fahren = Integer.valueOf(oneHourWeather.temperature);
					int celsius = fahrenheitToCelsius(fahren);
					oneHourWeather.temperature = String.valueOf(celsius);
				}
			}
			hourWeather.tmp = oneHourWeather.temperature;
			if (!TextUtils.isEmpty(oneHourWeather.date)) {
				Date date = DateParser.parse(oneHourWeather.date);
				if (date != null) {
					hourWeather.date = date.getTime();
				}
			}
			hourWeather.pop = oneHourWeather.precipitation;
			hourWeather.hum = oneHourWeather.humidity;
			hourWeather.pres = oneHourWeather.pressure;
			hourWeather.windSpd = oneHourWeather.windSpeed;
			hourWeather.windSc = oneHourWeather.windScale;
			hourWeather.windDeg = oneHourWeather.windDegree;
			hourWeather.windDir = oneHourWeather.windDirection;
			// Same "3200" fallback and mapping as the current and forecast codes.
			String strHourCondition = TextUtils.isEmpty(oneHourWeather.conditionCode) ? String.valueOf(3200): oneHourWeather.conditionCode;
			int hourCondition = Integer.valueOf(strHourCondition);
			int weathercode = mapConditionCode(hourCondition);
			hourWeather.condition = String.valueOf(weathercode);
			hourWeather.text = oneHourWeather.text;
			hourWeather.accCode = oneHourWeather.accCode == null || oneHourWeather.accCode.isEmpty() ? String.valueOf(3200):
				oneHourWeather.accCode;
			hourWeather.phrase = oneHourWeather.phrase;
			hourWeather.realfeelValue = oneHourWeather.realFeel;
			hourWeather.visibilityValue = oneHourWeather.visibility;
			hourWeather.uvindex = oneHourWeather.uvIndex;
			hourWeather.uvindexText = oneHourWeather.uvIndexText;
			hourWeather.rainProbability = oneHourWeather.rainProbability;
			hourWeather.snowProbability = oneHourWeather.snowProbability;
			hourWeather.rainValue = oneHourWeather.rainValue;
			hourWeather.snowValue = oneHourWeather.snowValue;
			hourWeather.dewpointValue = oneHourWeather.dewPoint;
			hourWeather.windGustSpeedValue = oneHourWeather.windGustSpeed;
			hourWeather.windGustDirectionDegrees = oneHourWeather.windGustDegrees;
			hourWeather.windGustDirectionLocalized = oneHourWeather.windGustDirection;
			hourWeather.ceilingValue = oneHourWeather.ceiling;
			hourWeather.cloudCover = oneHourWeather.cloudCover;
			info.addHour(hourWeather);
		}
		// Hours are sorted by HourWeather's own comparison after all entries are added.
		Collections.sort(info.getHours());
		return info;
	}

	/**
	 * Integer arithmetic truncates toward zero: 71 gives 195 / 9 = 21 (exact 21.7), and 0 gives
	 * -160 / 9 = -17 (exact -17.8). Multiplying by 5 before dividing by 9 leaves that final
	 * division as the only rounding.
	 */
	private static int fahrenheitToCelsius(int fahren) {
		return (fahren - 32) * 5 / 9;
	}


	/**
	 * 将数据源的天气代码映射为应用内的天气代码，未知代码返回0
	 */
	public static int mapConditionCode(int condition) {
        // Every source code from 0 to 47 has a case, and each case returns 1 or more, so 0 comes
        // back only for codes outside that range, such as the 3200 fallback. Several source codes
        // share one app code: 13, 14, 42 and 46 all give 17, and 26, 28, 30 and 44 all give 25.
        switch (condition) {
           case 0:
        	   return 1;
           case 1:
        	   return 2;
           case 2:
        	   return 3;
           case 5:
           case 6:
           case 7:
           case 18:
        	   return 12;
           case 8:
           case 9:
        	   return 5;
           case 4:
           case 37:
           case 38:
           case 39:
        	   return 10;
           case 27:
           case 29:
        	   return 26;
           case 28:
           case 30:
           case 44:
        	   return 25;
           case 3:
        	   return 11;
           case 35:
        	   return 13;
           case 14:
           case 46:
           case 42:
        	   return 17;
           case 41:
           case 43:
        	   return 16;
           case 13:
        	   return 17;
           case 15:
           case 16:
        	   return 15;
           case 17:
        	   return 19;
           case 19:
        	   return 20;
           case 20:
        	   return 21;
           case 21:
           case 22:
        	   return 22;
           case 23:
           case 24:
        	   return 4;
           case 26:
        	   return 25;
           case 11:
           case 40:
        	   return 8;
           case 12:
           case 10:
        	   return 6;
           case 32:
           case 34:
           case 36:
           case 25:
        	   return 23;
           case 47:
           case 45:
        	   return 9;
           case 33:
           case 31:
        	   return 24;
           default:return 0;
        }
	}

	/**
	 * Mutates and returns the passed city; yPlace and its country, admin1, admin2 and admin3 parts
	 * must be non-null, since each is dereferenced, and the toString log call runs first.
	 */
	public static CityInfo fillPlace(CityInfo city,
										RemotePlace yPlace) {
		Logger.log("InfoAdapter", "yahooPlaceInfo: " + yPlace.toString());
		city.setCityId(yPlace.id);
		city.setName(yPlace.name);
		city.setCountry(yPlace.country.name);
		city.setCountryId(yPlace.country.id);
		city.setCountryCode(yPlace.country.code);
		city.setAdmin1(yPlace.admin1.name);
		city.setAdmin1Id(yPlace.admin1.id);
		city.setAdmin2(yPlace.admin2.name);
		city.setAdmin2Id(yPlace.admin2.id);
		city.setAdmin3(yPlace.admin3.name);
		city.setAdmin3Id(yPlace.admin3.id);
		city.setLatitude(yPlace.latitude);
		city.setLongitude(yPlace.longitude);
		city.setTimezone(yPlace.timezone);

		return city;
	}
}
