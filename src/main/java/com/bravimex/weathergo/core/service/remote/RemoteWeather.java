/*
 * A plain data holder for one weather report: current conditions, astronomy, atmosphere, wind,
 * units, air quality, life-index texts, a list of daily forecasts and a list of hourly entries. It
 * has no logic beyond index access to the two lists. Every value is kept as the response text, so
 * callers parse numbers and dates themselves.
 */
package com.bravimex.weathergo.core.service.remote;

import java.util.ArrayList;
import java.util.List;

/**
 * One weather report as YahooXmlParser reads it. Every value is the response text. The sub-objects
 * are never null; a forecast's dayDetail and nightDetail are null when the response has none.
 */
public class RemoteWeather {
    /**
     * Each section object is created with the report, so a parser can fill any field in any order
     * without first checking for null.
     */
    public Detail detail = new Detail();
    public Astronomy astronomy = new Astronomy();
    public Atmosphere atmosphere = new Atmosphere();
    public Location location = new Location();
    public Condition condition = new Condition();
    public Wind wind = new Wind();
    /**
     * windSpeed and windScale sit on the report itself, not inside Wind, which holds only degree
     * and direction.
     */
    public String windSpeed;
    public String windScale;
    public Units units = new Units();
    public AirQuality airQuality = new AirQuality();
    public LifeIndex lifeIndex = new LifeIndex();
    /**
     * Both lists start empty and grow as entries are parsed. Their order is the order in which
     * entries were added.
     */
    public List<Forecast> forecasts = new ArrayList<>();
    public List<Hourly> hourlies = new ArrayList<>();

    /**
     * Returns 0 when the response had no forecast entries.
     */
    public int getForecastCount() {
        return forecasts.size();
    }

    public Forecast getForecast(int index) {
        // Delegates to List.get, so an index outside 0..getForecastCount()-1 throws
        // IndexOutOfBoundsException.
        return forecasts.get(index);
    }

    /**
     * Returns 0 when the response had no hourly entries.
     */
    public int getHourlyCount() {
        return hourlies.size();
    }

    public Hourly getHourly(int index) {
        // Delegates to List.get, so an index outside 0..getHourlyCount()-1 throws
        // IndexOutOfBoundsException.
        return hourlies.get(index);
    }

    /**
     * A second set of current-condition values. Its sunrise and sunset are fields of their own,
     * separate from the ones in Astronomy, and each is filled independently.
     */
    public static class Detail {
        public String temperature;
        public String conditionCode;
        public String sunrise;
        public String sunset;
        public String accCode;
        public String phrase;
        public String logo;
        public String logoText;
        public String logoImage;
        public String alertText;
        public String headline;
        public String conditionLink;
        public String hourlyLink;
        public String suggestionLink;
        public String realFeel;
        public String uvIndex;
        public String uvIndexText;
        public String pressureText;
        public String pressureCode;
        public String dewPoint;
        public String windGust;
        public String windGustUnit;
        public String cloudCover;
        public String ceiling;
    }

    public static class Astronomy {
        public String sunrise;
        public String sunset;
        public String moonPhase;
    }

    /**
     * Pressure and humidity are kept as response text. The pressure unit is reported separately in
     * Units.pressure.
     */
    public static class Atmosphere {
        public String pressure;
        public String humidity;
    }

    public static class Location {
        public String city;
        public String country;
        public String region;
    }

    /**
     * Condition.date is raw text. DateParser.parse can turn an ISO-8601 value of this kind into a
     * Date, and gives null when the text does not fit.
     */
    public static class Condition {
        public String code;
        public String date;
        public String text;
        public String temperature;
        public String link;
    }

    public static class Wind {
        public String degree;
        public String direction;
    }

    /**
     * The unit labels that apply to the numeric texts elsewhere in the report, such as the
     * temperatures and speeds.
     */
    public static class Units {
        public String distance;
        public String pressure;
        public String temperature;
        public String speed;
    }

    public static class AirQuality {
        /**
         * aqiExist is kept as text like every other field, so a caller has to compare strings to
         * test it.
         */
        public String aqiExist;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String quality;
    }

    public static class LifeIndex {
        /**
         * suggestionExist is kept as text. Each topic below has a brief and a full text.
         */
        public String suggestionExist;
        public String comfortBrief;
        public String comfortText;
        public String dressingBrief;
        public String dressingText;
        public String uvBrief;
        public String uvText;
        public String carWashBrief;
        public String carWashText;
        public String travelBrief;
        public String travelText;
        public String fluBrief;
        public String fluText;
        public String sportBrief;
        public String sportText;
    }

    /**
     * One day of the forecast. Temperatures, codes and the date are all text, and the two detail
     * objects are optional.
     */
    public static class Forecast {
        public String low;
        public String high;
        public String code;
        public String nightCode;
        public String dayOfWeek;
        public String date;
        public String text;
        public String accCode;
        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
        public String sunRise;
        public String sunSet;
        public String realFeelMin;
        public String realFeelMax;
        public String link;
        /**
         * These stay null unless the parser creates them, so a caller must check them before
         * reading any field.
         */
        public DayDetail dayDetail;
        public NightDetail nightDetail;
    }

    public static class DayDetail {
        public String rainProbability;
        public String snowProbability;
        public String windSpeed;
        public String windDegrees;
        public String windDirection;
        public String windGustSpeed;
        public String windGustDegrees;
        public String windGustDirection;
        public String rainValue;
        public String snowValue;
        public String hoursOfRain;
        public String hoursOfSnow;
        public String cloudCover;
    }

    /**
     * Extends DayDetail, so the night holds every day field, such as rain probability and wind,
     * plus its own icon and phrase texts.
     */
    public static class NightDetail extends DayDetail {
        public String iconPhrase;
        /**
         * shortPhrase and longPhrase here belong to the night and are separate from the Forecast
         * fields with the same names.
         */
        public String shortPhrase;
        public String longPhrase;
    }

    /**
     * One hourly entry. It carries its own wind, precipitation and visibility values, independent
     * of the daily Forecast objects.
     */
    public static class Hourly {
        public String temperature;
        public String date;
        public String precipitation;
        public String humidity;
        public String pressure;
        public String windSpeed;
        public String windScale;
        public String windDegree;
        public String windDirection;
        public String conditionCode;
        public String text;
        public String accCode;
        public String phrase;
        public String realFeel;
        public String visibility;
        public String uvIndex;
        public String uvIndexText;
        public String rainProbability;
        public String snowProbability;
        public String rainValue;
        public String snowValue;
        public String dewPoint;
        public String windGustSpeed;
        public String windGustDegrees;
        public String windGustDirection;
        public String ceiling;
        public String cloudCover;
    }
}
