/*
 * Collects one city's weather into value objects that are created with the instance and never
 * replaced, so every getter returns a non-null object, and the same object on each call. A write
 * through any alias lands in that one shared object, so after getNow().temperature = "5",
 * getTemperature returns "5". copyFrom is the only bulk update: it copies public fields by
 * reflection into the existing objects and refills the two lists, so references that callers
 * already hold stay current. The nested classes are plain holders of text fields, apart from the
 * long dates that order days and hours.
 */
package com.bravimex.weathergo.core.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one city. The network path fills it through WeatherInfoAdapter, the database path
 * through WeatherDataManager.queryWeather, and the screens read it.
 * <p>
 * Each value has one field. The current state (city, condition, temperature, sun times, links and
 * the other current values) is a single {@link CurrentCondition} object, which getCurrent,
 * getDetail, getCity, getCityInfo, getLocation, getCondition, getCurrentCondition,
 * getCurrentWeather, getNow, getLinks and getSun all return; wind and atmosphere are likewise one
 * {@link Wind} object. Field names follow the database columns: {@code condition} is the app
 * condition code (from WeatherInfoAdapter.mapConditionCode), while the current {@code code} is the
 * server's raw code and is not stored. {@code updateMillis}, {@code sunrise} and {@code sunset}
 * are epoch milliseconds as text. {@link Astronomy} keeps the server's raw sun and moon text and
 * is not stored.
 */
public class WeatherInfo {
    /**
     * The only top-level value kept outside the value objects; copyFrom copies it directly, and it
     * stays null until it is set.
     */
    private String sourceType;
    /**
     * Final, so it cannot be replaced: copyFrom has to copy into it field by field, which keeps in
     * step the object that earlier getter callers hold.
     */
    private final CurrentCondition current = new CurrentCondition();
    /**
     * Declared as Wind but also served as Atmosphere by getAtmosphere, so both views share
     * windSpeed, windDirection, humidity and the rest.
     */
    private final Wind wind = new Wind();
    private final Astronomy astronomy = new Astronomy();
    private final Units units = new Units();
    private final AirQuality airQuality = new AirQuality();
    private final LifeIndex lifeIndex = new LifeIndex();
    /**
     * Entries keep the order they were added in; nothing here sorts or removes duplicates, so date
     * order holds only if callers add in order or sort with DayWeather.compareTo, e.g.
     * Collections.sort(getDays()).
     */
    private final ArrayList<DayWeather> days = new ArrayList<>();
    /**
     * Same rules as days, with HourWeather.compareTo giving the order when sorted.
     */
    private final ArrayList<HourWeather> hours = new ArrayList<>();

    public String getCityId() {
        return current.cityId;
    }

    public void setCityId(String cityId) {
        // setCityId and setWoeid write the same field, so whichever runs last wins.
        current.cityId = cityId;
    }

    /**
     * The woeid is the city id.
     */
    public void setWoeid(String woeid) {
        current.cityId = woeid;
    }

    /**
     * Returns the same cityId as getCityId and getCurrent().getId().
     */
    public String getId() {
        return current.cityId;
    }

    public String getCityName() {
        // WeatherInfo has no setter for the name; it is set on the current object, e.g.
        // getCity().name, and is null before that.
        return current.name;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getTemperature() {
        // Text as stored, not a number; null until set.
        return current.temperature;
    }

    /**
     * The current condition phrase, shown under a notification's title.
     */
    public String getSummary() {
        return current.phrase;
    }

    public CurrentCondition getCurrent() {
        return current;
    }

    public WeatherDetail getDetail() {
        // Same object as getCurrent, typed as the parent WeatherDetail; callers that need
        // CurrentCondition use the other getters.
        return current;
    }

    public CurrentCondition getCity() {
        return current;
    }

    public CurrentCondition getCityInfo() {
        return current;
    }

    public CurrentCondition getLocation() {
        return current;
    }

    public CurrentCondition getCondition() {
        return current;
    }

    public CurrentCondition getCurrentCondition() {
        return current;
    }

    public CurrentCondition getCurrentWeather() {
        return current;
    }

    public CurrentCondition getNow() {
        return current;
    }

    public CurrentCondition getLinks() {
        return current;
    }

    public CurrentCondition getSun() {
        return current;
    }

    public Atmosphere getAtmosphere() {
        // Returns the Wind object under its parent type, so setWindSpeed here and
        // getWind().setSpeed change the same field.
        return wind;
    }

    public Wind getWind() {
        return wind;
    }

    public Astronomy getAstronomy() {
        return astronomy;
    }

    public Units getUnits() {
        return units;
    }

    public AirQuality getAirQuality() {
        return airQuality;
    }

    public LifeIndex getLifeIndex() {
        return lifeIndex;
    }

    public void addDay(DayWeather day) {
        // Appends without checking the date, so adding a day twice gives two entries; addForecast
        // does the same.
        days.add(day);
    }

    public void addForecast(DayWeather day) {
        days.add(day);
    }

    /**
     * The daily forecasts, never null. getForecasts, getDailyWeathers, getDayWeathers and
     * getDayForecasts return the same list.
     */
    public List<DayWeather> getDays() {
        return days;
    }

    public List<DayWeather> getForecasts() {
        return days;
    }

    public List<DayWeather> getDailyWeathers() {
        return days;
    }

    public List<DayWeather> getDayWeathers() {
        return days;
    }

    public ArrayList<DayWeather> getDayForecasts() {
        // Declared as ArrayList, which exposes the field's concrete type; it is still the same
        // list as getDays.
        return days;
    }

    public DayWeather getDayWeather(int index) {
        // Throws IndexOutOfBoundsException outside 0 to size-1, e.g. for index 0 while the list is
        // empty.
        return days.get(index);
    }

    public void addHour(HourWeather hour) {
        // Appends as given; addHourly is identical.
        hours.add(hour);
    }

    public void addHourly(HourWeather hour) {
        hours.add(hour);
    }

    /**
     * The hourly forecasts, never null; getHourlyList returns the same list.
     */
    public List<HourWeather> getHours() {
        return hours;
    }

    public List<HourWeather> getHourlyList() {
        return hours;
    }

    /**
     * Takes over the other weather's values into this object's own value objects. The day and hour
     * entries themselves are shared.
     */
    public void copyFrom(WeatherInfo other) {
        this.sourceType = other.sourceType;
        // Copies into the existing objects instead of assigning other's, so this and other never
        // share a value object and later edits to one do not show in the other.
        copyFields(other.current, this.current);
        copyFields(other.wind, this.wind);
        copyFields(other.astronomy, this.astronomy);
        copyFields(other.units, this.units);
        copyFields(other.airQuality, this.airQuality);
        copyFields(other.lifeIndex, this.lifeIndex);
        // Clearing first makes this an overwrite, not a merge: 7 old days here and 5 in other
        // leave exactly those 5.
        this.days.clear();
        this.days.addAll(other.days);
        this.hours.clear();
        this.hours.addAll(other.hours);
    }

    // The value classes hold only public fields.
    private static void copyFields(Object from, Object to) {
        try {
            // getFields includes inherited public fields, so copying the CurrentCondition also
            // copies every WeatherDetail field, and Wind brings Atmosphere's fields too.
            for (Field field : from.getClass().getFields()) {
                // Static fields belong to the class, not to the instance, so they are left out.
                if (!Modifier.isStatic(field.getModifiers())) {
                    // from and to are of the same class in every call above, so each field found
                    // on from exists on to.
                    field.set(to, field.get(from));
                }
            }
        } catch (IllegalAccessException e) {
            // Wrapped unchecked so that copyFrom can be called without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The AccuWeather icon code for an app condition code (see WeatherInfoAdapter.mapConditionCode),
     * for rows stored without one. Unknown codes give "3200", the adapter's "not available".
     */
    public static String toAccCode(int condition) {
        // Codes map many to one: 5 and 8 both give "12", and 9, 10, 11, 2 and 3 all give "15"; a
        // code with no case, such as 0, 7, 14 or 18, falls to default.
        switch (condition) {
            case 23:
                return "1";
            case 25:
                return "7";
            case 24:
                return "33";
            case 26:
                return "38";
            case 5:
            case 8:
                return "12";
            case 6:
                return "18";
            case 9:
            case 10:
            case 11:
            case 2:
            case 3:
                return "15";
            case 12:
                return "29";
            case 13:
            case 19:
                return "25";
            case 15:
            case 16:
                return "22";
            case 17:
                return "19";
            case 20:
            case 22:
                return "8";
            case 21:
                return "11";
            case 1:
            case 4:
                return "32";
            default:
                return "3200";
        }
    }

    /**
     * The current state of the city. All fields are text; the setters are there for the database
     * path.
     */
    public static class WeatherDetail {
        // city
        public String cityId;
        public String name;
        public String country;
        public String region;
        public String timeZone;
        // condition: the app code, and the server's raw condition as received
        public String condition;
        public String code;
        public String date;
        public String text;
        public String link;
        public String temperature;
        public String updateMillis;
        public String forecastDate;
        /**
         * When a row has none, toAccCode can derive it from the condition, e.g. condition 23 gives
         * "1".
         */
        public String accCode;
        public String phrase;
        public String logo;
        public String logoText;
        public String logoImage;
        public String alertText;
        public String headlineText;
        // links
        public String conditionLink;
        public String hourlyLink;
        public String suggestionLink;
        // sun, epoch milliseconds
        public String sunrise;
        public String sunset;
        public String realfeelValue;
        public String uvindex;
        public String uvindexText;
        public String pressureLocalizedText;
        public String pressureCode;
        public String dewpointValue;
        public String windgustValue;
        public String windgustUnit;
        public String cloudCover;
        public String ceilingValue;
        public String ceilingUnit;
        public String past24Value;

        /**
         * Matches WeatherInfo.getId on the owning object, which reads this same cityId.
         */
        public String getId() {
            return cityId;
        }

        /**
         * Setters cover only some of the fields: cityId, name, country, region, timeZone, code,
         * date, text and link have none and are assigned directly.
         */
        public void setUpdateMillis(String updateMillis) {
            this.updateMillis = updateMillis;
        }

        public void setForecastDate(String forecastDate) {
            this.forecastDate = forecastDate;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public void setAccCode(String accCode) {
            this.accCode = accCode;
        }

        public void setPhrase(String phrase) {
            this.phrase = phrase;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setLogoText(String logoText) {
            this.logoText = logoText;
        }

        public void setLogoImage(String logoImage) {
            this.logoImage = logoImage;
        }

        public void setAlertText(String alertText) {
            this.alertText = alertText;
        }

        public void setConditionLink(String conditionLink) {
            this.conditionLink = conditionLink;
        }

        public void setHourlyLink(String hourlyLink) {
            this.hourlyLink = hourlyLink;
        }

        public void setSuggestionLink(String suggestionLink) {
            this.suggestionLink = suggestionLink;
        }

        public void setSunrise(String sunrise) {
            this.sunrise = sunrise;
        }

        public void setSunset(String sunset) {
            this.sunset = sunset;
        }

        public void setRealfeelValue(String realfeelValue) {
            this.realfeelValue = realfeelValue;
        }

        public void setUvindex(String uvindex) {
            this.uvindex = uvindex;
        }

        public void setUvindexText(String uvindexText) {
            this.uvindexText = uvindexText;
        }

        public void setPressureLocalizedText(String pressureLocalizedText) {
            this.pressureLocalizedText = pressureLocalizedText;
        }

        public void setPressureCode(String pressureCode) {
            this.pressureCode = pressureCode;
        }

        public void setDewpointValue(String dewpointValue) {
            this.dewpointValue = dewpointValue;
        }

        public void setWindgustValue(String windgustValue) {
            this.windgustValue = windgustValue;
        }

        public void setWindgustUnit(String windgustUnit) {
            this.windgustUnit = windgustUnit;
        }

        public void setCloudCover(String cloudCover) {
            this.cloudCover = cloudCover;
        }

        public void setCeilingValue(String ceilingValue) {
            this.ceilingValue = ceilingValue;
        }

        public void setCeilingUnit(String ceilingUnit) {
            this.ceilingUnit = ceilingUnit;
        }

        public void setPast24Value(String past24Value) {
            this.past24Value = past24Value;
        }

        public void setHeadlineText(String headlineText) {
            this.headlineText = headlineText;
        }
    }

    /**
     * Adds no members; the subtype lets most getters return CurrentCondition while getDetail
     * returns the parent type.
     */
    public static class CurrentCondition extends WeatherDetail {
    }

    public static class Atmosphere {
        /**
         * All text and null until set; no field here carries its unit.
         */
        public String windSpeed;
        public String windDirection;
        public String humidity;
        public String pressure;
        public String visibility;
        public String pcpn;
        public String fl;

        public void setWindSpeed(String windSpeed) {
            this.windSpeed = windSpeed;
        }

        public void setWindDirection(String windDirection) {
            this.windDirection = windDirection;
        }

        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }

        public void setPressure(String pressure) {
            this.pressure = pressure;
        }

        public void setVisibility(String visibility) {
            this.visibility = visibility;
        }

        public void setPcpn(String pcpn) {
            this.pcpn = pcpn;
        }

        public void setFl(String fl) {
            this.fl = fl;
        }
    }

    /**
     * Shares windSpeed and windDirection with the Atmosphere it extends.
     */
    public static class Wind extends Atmosphere {
        /**
         * Only in Wind, so code holding the Atmosphere view cannot read degree or scale.
         */
        public String degree;
        public String scale;

        public void setSpeed(String speed) {
            // Writes the inherited windSpeed: after setSpeed("10"), getAtmosphere().windSpeed
            // reads "10".
            this.windSpeed = speed;
        }
    }

    /**
     * The server's sun and moon text, as received.
     */
    public static class Astronomy {
        /**
         * Raw server text, not the epoch millisecond form of the current sunrise, so the two are
         * not interchangeable.
         */
        public String sunrise;
        public String sunset;
        public String moonPhase;
    }

    public static class Units {
        /**
         * Unit labels only; no value in this class is converted with them.
         */
        public String distance;
        public String pressure;
        public String temperature;
        public String speed;
    }

    /**
     * A new object starts with aqiExist at 0, which is neither of the two values described below
     * until something sets it.
     */
    public static class AirQuality {
        /** 1 when the values below are present, -1 when the server left the flag out. */
        public int aqiExist;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String qlty;
    }

    /**
     * suggestionExist likewise starts at 0 until it is set.
     */
    public static class LifeIndex {
        /** 1 when the indexes below are present, -1 when the server left the flag out. */
        public int suggestionExist;
        /**
         * Each index is a pair of a brief value and a text: comf, drsg, uv, cw, trav, flu and
         * sport, each with Brf and Txt.
         */
        public String comfBrf;
        public String comfTxt;
        public String drsgBrf;
        public String drsgTxt;
        public String uvBrf;
        public String uvTxt;
        public String cwBrf;
        public String cwTxt;
        public String travBrf;
        public String travTxt;
        public String fluBrf;
        public String fluTxt;
        public String sportBrf;
        public String sportTxt;
    }

    /**
     * One forecast day; ordered by date.
     */
    public static class DayWeather implements Comparable<DayWeather> {
        /** Start of the day in the city's zone, epoch milliseconds. */
        public long date;
        /**
         * Text, so parse before comparing: as strings, "9" sorts above "10".
         */
        public String low;
        public String high;
        /** App condition code of the day. */
        public String condition;
        /** App condition code of the night. */
        public String codeN;
        /**
         * Filled like the current accCode; toAccCode of the condition can supply it, e.g. 25 gives
         * "7".
         */
        public String accCode;
        public String dayOfWeek;
        public String text;
        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
        public String link;
        /** Local time, yyyy-MM-dd HH:mm. */
        public String sunRise;
        public String sunSet;
        public String realfeelMinValue;
        public String realfeelMaxValue;
        /**
         * Not created with the day, so it is null until assigned; check it before reading rain or
         * wind values.
         */
        public DayDetail dayDetail;
        public NightDetail nightDetail;

        @Override
        public int compareTo(DayWeather other) {
            // Compares instead of subtracting, so no long difference is cast to int; dates 1000
            // and 2000 give -1, equal dates give 0, and sorting puts earlier days first.
            return date < other.date ? -1 : (date == other.date ? 0 : 1);
        }
    }

    public static class DayDetail {
        public String rainPr;
        public String snowPr;
        public String windSpdVal;
        public String windDirDeg;
        public String windDirLoc;
        public String windGustSpdVal;
        public String windGustDirDeg;
        public String windGustDirLoc;
        public String rainValue;
        public String snowValue;
        public String hoursOfRain;
        public String hoursOfSnow;
        public String cloudCover;
    }

    /**
     * Extends DayDetail, so the night's amounts use the same fields as the day's and only the
     * three phrases are added.
     */
    public static class NightDetail extends DayDetail {
        public String iconPhrase;
        public String shortPhrase;
        public String longPhrase;
    }

    /**
     * One forecast hour; ordered by date.
     */
    public static class HourWeather implements Comparable<HourWeather> {
        /** Epoch milliseconds. */
        public long date;
        /**
         * All hourly values are text except date; parse tmp and the others before doing
         * arithmetic.
         */
        public String tmp;
        public String pop;
        public String hum;
        public String pres;
        public String windSpd;
        public String windSc;
        public String windDeg;
        public String windDir;
        /** App condition code. */
        public String condition;
        public String text;
        public String accCode;
        public String phrase;
        public String realfeelValue;
        public String visibilityValue;
        public String uvindex;
        public String uvindexText;
        public String rainProbability;
        public String snowProbability;
        public String rainValue;
        public String snowValue;
        public String dewpointValue;
        public String windGustSpeedValue;
        public String windGustDirectionDegrees;
        public String windGustDirectionLocalized;
        public String ceilingValue;
        public String cloudCover;

        @Override
        public int compareTo(HourWeather other) {
            // Same ordering as DayWeather.compareTo: by date only, so two hours with equal dates
            // compare as 0 even if every other field differs.
            return date < other.date ? -1 : (date == other.date ? 0 : 1);
        }
    }
}
