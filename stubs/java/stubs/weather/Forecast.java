// Stand-in for the app's weather server, which can't be had; used by the tests and the local start.
// Works out the weather XML of one place from its data row and the current time: today and the current
// hour are the row's values; the next days vary by day index, the hours follow a curve between low and high.
package stubs.weather;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Forecast {
    /** Yahoo condition texts, by code 0–47. */
    static final String[] TEXT = {"tornado", "tropical storm", "hurricane", "severe thunderstorms", "thunderstorms",
        "mixed rain and snow", "mixed rain and sleet", "mixed snow and sleet", "freezing drizzle", "drizzle",
        "freezing rain", "showers", "rain", "snow flurries", "light snow showers", "blowing snow", "snow", "hail",
        "sleet", "dust", "foggy", "haze", "smoky", "blustery", "windy", "cold", "cloudy", "mostly cloudy",
        "mostly cloudy", "partly cloudy", "partly cloudy", "clear", "sunny", "fair", "fair", "mixed rain and hail",
        "hot", "isolated thunderstorms", "scattered thunderstorms", "scattered thunderstorms", "scattered showers",
        "heavy snow", "scattered snow showers", "heavy snow", "partly cloudy", "thundershowers", "snow showers",
        "isolated thundershowers"};
    /** AccuWeather icon numbers for the Yahoo codes. */
    private static final int[] ACC = {15, 15, 15, 15, 15, 29, 29, 29, 26, 12, 26, 12, 18, 19, 20, 22, 22, 25, 25, 5,
        11, 5, 5, 32, 32, 31, 7, 38, 6, 35, 3, 33, 1, 34, 2, 25, 30, 16, 16, 16, 14, 22, 20, 22, 3, 15, 20, 17};
    /** Conditions of the days after today, walked through from a place-dependent start. */
    private static final int[] CYCLE = {32, 34, 30, 28, 26, 11, 34, 12, 30, 40, 32, 4};
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
        "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] MOON = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
        "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    private record Day(LocalDate date, int low, int high, int code, int humidity, int pressure, int wind,
                       int windDegree, int uv, int pop, int cloud, ZonedDateTime sunrise, ZonedDateTime sunset) {
    }

    private final Place p;
    private final ZonedDateTime now;
    private final List<Day> days = new ArrayList<>();

    Forecast(Place p, Instant now) {
        this.p = p;
        this.now = now.atZone(p.zone());
        for (int i = 0; i < 10; i++) {
            days.add(day(i));
        }
    }

    private Day day(int i) {
        int seed = (int) (Long.parseLong(p.woeid()) % 7);
        int shift = i == 0 ? 0 : (int) Math.round(3 * Math.sin(i * 1.1 + seed));
        int high = p.highC() + shift;
        int low = Math.min(p.lowC() + shift - (i % 3 == 2 ? 1 : 0), high - 1);
        int code = i == 0 ? p.conditionCode() : CYCLE[(seed + i) % CYCLE.length];
        code = i > 0 && high <= 2 ? wintry(code) : code;
        int pop = precipChance(code);
        int cloud = cloudCover(code);
        int humidity = clamp(p.humidity() + (i == 0 ? 0 : (pop - 20) / 3), 10, 100);
        int pressure = p.pressure() + (i == 0 ? 0 : (int) Math.round(4 * Math.sin(i * 0.9 + seed)));
        int wind = Math.max(1, p.windSpeed() + (i == 0 ? 0 : (seed + 3 * i) % 7 - 3));
        int windDegree = Math.floorMod(p.windDegree() + i * (seed % 2 == 0 ? 25 : -25), 360);
        int uv = i == 0 ? p.uvIndex() : (int) Math.round(p.uvIndex() * (1 - cloud / 150.0));
        LocalDate date = now.toLocalDate().plusDays(i);
        // Sunrise equation with the equation of time; the sun's centre 0.833° below the horizon.
        int n = date.getDayOfYear();
        double decl = Math.toRadians(-23.44 * Math.cos(Math.toRadians(360.0 / 365 * (n + 10))));
        double b = Math.toRadians(360.0 / 365 * (n - 81));
        double eot = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double lat = Math.toRadians(p.latitude());
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
        double halfDay = 4 * Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
        double noon = 720 - 4 * p.longitude() - eot;
        ZonedDateTime utcDay = date.atStartOfDay(ZoneOffset.UTC);
        ZonedDateTime sunrise = utcDay.plusSeconds(Math.round((noon - halfDay) * 60)).withZoneSameInstant(p.zone());
        ZonedDateTime sunset = utcDay.plusSeconds(Math.round((noon + halfDay) * 60)).withZoneSameInstant(p.zone());
        return new Day(date, low, high, code, humidity, pressure, wind, windDegree, uv, pop, cloud, sunrise, sunset);
    }

    String toXml() {
        Day today = days.get(0);
        int temp = p.tempC();
        int code = p.conditionCode();
        int trend = Integer.compare(days.get(1).pressure, today.pressure); // 0 steady, 1 rising, 2 falling
        Xml x = new Xml().open("weathers").open("weather");
        x.open("detail").leaves("temperature", temp, "conditionCode", code, "sunrise", ISO.format(today.sunrise),
                "sunset", ISO.format(today.sunset), "accCode", ACC[code], "phrase", TEXT[code], "logo", "",
                "logoText", "", "logoImage", "", "alertText", alert(code),
                "headline", capital(TEXT[days.get(1).code]) + " tomorrow", "conditionLink", link("current"),
                "hourlyLink", link("hourly"), "suggestionLink", link("suggestion"), "realFeel", realFeel(temp, p.humidity(), p.windSpeed()), "uvIndex", p.uvIndex(),
                "uvIndexText", uvText(p.uvIndex()), "pressureText", p.pressure() + " mb",
                "pressureCode", trend < 0 ? 2 : trend,
                "dewPoint", dewPoint(temp, p.humidity()), "windGust", Math.round(p.windSpeed() * 1.5f),
                "windGustUnit", "km/h", "cloudCover", today.cloud, "ceiling", ceiling(today.cloud)).close("detail");
        x.open("astronomy").leaves("sunrise", CLOCK.format(today.sunrise).toLowerCase(Locale.ROOT),
                "sunset", CLOCK.format(today.sunset).toLowerCase(Locale.ROOT), "moonPhase", moonPhase()).close("astronomy");
        x.open("atmosphere").leaves("pressure", p.pressure(), "humidity", p.humidity()).close("atmosphere");
        x.open("location").leaves("city", p.name(), "country", p.country(), "region", p.admin1()).close("location");
        x.open("condition").leaves("code", code, "date", ISO.format(now), "text", TEXT[code], "temperature", temp,
                "link", link("current")).close("condition");
        x.open("wind").leaves("degree", p.windDegree(), "direction", p.windDegree()).close("wind");
        x.leaves("windSpeed", p.windSpeed(), "windScale", beaufort(p.windSpeed()));
        x.open("units").leaves("distance", "km", "pressure", "mb", "temperature", "C", "speed", "km/h").close("units");
        airQuality(x);
        lifeIndex(x);
        x.open("forecasts");
        for (Day d : days) {
            forecast(x, d);
        }
        x.close("forecasts").open("hourlies");
        ZonedDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        for (int k = 0; k < 24; k++) {
            hourly(x, hour.plusHours(k), k == 0);
        }
        return x.close("hourlies").close("weather").close("weathers").toString();
    }

    private void forecast(Xml x, Day d) {
        int night = nightCode(d.code);
        String wind = compass(d.windDegree) + " " + d.wind + " km/h";
        x.open("forecast").leaves("low", d.low, "high", d.high, "code", d.code, "nightCode", night,
                "dayOfWeek", d.date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
                "date", ISO.format(d.date.atStartOfDay(p.zone())), "text", TEXT[d.code], "accCode", ACC[d.code],
                "codePhrase", TEXT[d.code], "shortPhrase", TEXT[d.code],
                "longPhrase", capital(TEXT[d.code]) + ", high " + d.high + "°C, wind " + wind,
                "sunRise", LOCAL.format(d.sunrise), "sunSet", LOCAL.format(d.sunset),
                "realFeelMin", realFeel(d.low, d.humidity, d.wind), "realFeelMax", realFeel(d.high, d.humidity, d.wind),
                "link", link("daily/" + d.date));
        x.open("dayDetail");
        partOfDay(x, d, d.pop, d.wind);
        x.close("dayDetail").open("nightDetail");
        partOfDay(x, d, d.pop * 4 / 5, Math.max(1, d.wind * 7 / 10));
        x.leaves("iconPhrase", TEXT[night], "shortPhrase", TEXT[night],
                "longPhrase", capital(TEXT[night]) + ", low " + d.low + "°C").close("nightDetail").close("forecast");
    }

    private void partOfDay(Xml x, Day d, int pop, int wind) {
        boolean snow = isSnow(d.code);
        int gustDegree = (d.windDegree + 10) % 360;
        x.leaves("rainProbability", snow ? 0 : pop, "snowProbability", snow ? pop : 0, "windSpeed", wind,
                "windDegrees", d.windDegree, "windDirection", compass(d.windDegree),
                "windGustSpeed", Math.round(wind * 1.5f), "windGustDegrees", gustDegree,
                "windGustDirection", compass(gustDegree), "rainValue", decimal(snow || pop < 40 ? 0 : pop / 10.0),
                "snowValue", decimal(snow && pop >= 40 ? pop / 8.0 : 0), "hoursOfRain", snow || pop < 40 ? 0 : pop / 10,
                "hoursOfSnow", snow && pop >= 40 ? pop / 10 : 0, "cloudCover", d.cloud);
    }

    private void hourly(Xml x, ZonedDateTime t, boolean current) {
        Day d = days.get((int) ChronoUnit.DAYS.between(days.get(0).date, t.toLocalDate()));
        boolean light = !t.isBefore(d.sunrise) && t.isBefore(d.sunset);
        double sun = light ? Math.sin(Math.PI * Duration.between(d.sunrise, t).getSeconds()
                / Duration.between(d.sunrise, d.sunset).getSeconds()) : 0;
        double curve = 0.5 - 0.5 * Math.cos(2 * Math.PI * (t.getHour() + t.getMinute() / 60.0 - 3) / 24);
        int temp = current ? p.tempC() : (int) Math.round(d.low + (d.high - d.low) * curve);
        int sky = light ? d.code : nightCode(d.code);
        int code = current ? p.conditionCode() : temp <= 0 ? wintry(sky) : sky;
        int humidity = current ? p.humidity() : clamp(d.humidity + (int) Math.round(8 * (1 - curve)) - 4, 10, 100);
        int wind = current ? p.windSpeed() : Math.max(1, (int) Math.round(d.wind * (0.8 + 0.4 * sun)));
        int uv = (int) Math.round(d.uv * sun);
        int pop = precipChance(code);
        boolean snow = isSnow(code);
        int gustDegree = (d.windDegree + 10) % 360;
        x.open("hourly").leaves("temperature", temp, "date", ISO.format(t), "precipitation", pop,
                "humidity", humidity, "pressure", d.pressure, "windSpeed", wind, "windScale", beaufort(wind),
                "windDegree", d.windDegree, "windDirection", compass(d.windDegree), "conditionCode", code,
                "text", TEXT[code], "accCode", ACC[code], "phrase", TEXT[code], "realFeel", realFeel(temp, humidity, wind),
                "visibility", code == 20 ? Math.min(1, p.visibility()) : pop >= 55 ? Math.min(6, p.visibility()) : p.visibility(),
                "uvIndex", uv, "uvIndexText", uvText(uv), "rainProbability", snow ? 0 : pop,
                "snowProbability", snow ? pop : 0, "rainValue", decimal(snow || pop < 40 ? 0 : pop / 40.0),
                "snowValue", decimal(snow && pop >= 40 ? pop / 30.0 : 0), "dewPoint", dewPoint(temp, humidity),
                "windGustSpeed", Math.round(wind * 1.5f), "windGustDegrees", gustDegree,
                "windGustDirection", compass(gustDegree), "ceiling", ceiling(cloudCover(code)),
                "cloudCover", cloudCover(code)).close("hourly");
    }

    /** A plain page address of this place; nothing fetches it in tests. */
    private String link(String page) {
        return "http://127.0.0.1/weather/" + p.woeid() + "/" + page;
    }

    private void airQuality(Xml x) {
        int pm = p.pm25();
        // Bands of the Chinese AQI breakpoints for PM2.5.
        String quality = pm <= 35 ? "Excellent" : pm <= 75 ? "Good" : pm <= 115 ? "Lightly polluted"
                : pm <= 150 ? "Moderately polluted" : pm <= 250 ? "Heavily polluted" : "Severely polluted";
        x.open("airQuality").leaves("aqiExist", 1, "pm25", pm, "pm10", Math.round(pm * 1.6f), "so2", pm * 12 / 100 + 2,
                "no2", pm * 45 / 100 + 8, "co", decimal(0.3 + pm / 100.0), "o3", Math.max(10, 90 - pm / 2),
                "quality", quality).close("airQuality");
    }

    private void lifeIndex(Xml x) {
        Day today = days.get(0);
        int feel = realFeel(p.tempC(), p.humidity(), p.windSpeed());
        String comfort = feel < 0 ? "Cold" : feel < 10 ? "Cool" : feel < 18 ? "Fairly comfortable"
                : feel < 26 ? "Comfortable" : feel < 32 ? "Warm" : "Hot";
        String dressing = feel < 0 ? "Heavy coat" : feel < 10 ? "Coat" : feel < 18 ? "Jacket"
                : feel < 26 ? "Long sleeves" : "Light clothing";
        int wetDay = -1;
        for (int i = 2; i >= 0; i--) {
            wetDay = days.get(i).pop >= 40 ? i : wetDay;
        }
        String travel = today.pop >= 60 || p.windSpeed() >= 39 ? "Poor" : feel >= 10 && feel <= 28 ? "Good" : "Fair";
        boolean flu = today.high - today.low >= 10 || p.tempC() < 5;
        String sport = today.pop >= 40 ? "Indoors" : feel < 5 || feel > 32 ? "Take care" : "Suitable";
        x.open("lifeIndex").leaves("suggestionExist", 1, "comfortBrief", comfort,
                "comfortText", "Feels like " + feel + "°C with " + p.humidity() + "% humidity.",
                "dressingBrief", dressing, "dressingText", "Between " + today.low + "°C and " + today.high + "°C today: "
                        + dressing.toLowerCase(Locale.ROOT) + ".",
                "uvBrief", uvText(p.uvIndex()), "uvText", "UV index " + p.uvIndex()
                        + (p.uvIndex() >= 6 ? ": wear sunscreen and a hat." : ": little protection needed."),
                "carWashBrief", wetDay < 0 ? "Suitable" : "Not suitable", "carWashText", wetDay < 0
                        ? "No rain or snow in the next three days." : "Rain or snow expected " + (wetDay == 0 ? "today."
                        : "in " + wetDay + (wetDay == 1 ? " day." : " days.")),
                "travelBrief", travel, "travelText", capital(TEXT[today.code]) + ", wind " + p.windSpeed() + " km/h.",
                "fluBrief", flu ? "Likely" : "Less likely", "fluText", flu
                        ? "Large temperature swings or cold: dress warmly." : "Weather poses little risk of a cold.",
                "sportBrief", sport, "sportText", "Feels like " + feel + "°C, " + today.pop + "% chance of rain.")
                .close("lifeIndex");
    }

    private static int precipChance(int code) {
        return switch (code) {
            case 0, 1, 2, 3, 4, 45 -> 85;
            case 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 35, 41, 43, 46 -> 75;
            case 37, 38, 39, 47 -> 55;
            case 40, 42 -> 45;
            case 26 -> 25;
            case 27, 28 -> 15;
            case 20, 29, 30, 44 -> 10;
            default -> 0;
        };
    }

    private static int cloudCover(int code) {
        return switch (code) {
            case 31, 32, 36 -> 5;
            case 23, 24, 25, 33, 34 -> 20;
            case 19, 21, 22 -> 30;
            case 29, 30, 44 -> 45;
            case 27, 28 -> 75;
            case 20 -> 100;
            default -> 90;
        };
    }

    private static boolean isSnow(int code) {
        return switch (code) {
            case 5, 6, 7, 13, 14, 15, 16, 18, 41, 42, 43, 46 -> true;
            default -> false;
        };
    }

    /** The snowy counterpart of a rainy code, for freezing temperatures. */
    private static int wintry(int code) {
        return switch (code) {
            case 9, 11 -> 14;
            case 4, 12 -> 16;
            case 40 -> 42;
            default -> code;
        };
    }

    private static int nightCode(int code) {
        return switch (code) {
            case 32, 36 -> 31;
            case 34 -> 33;
            case 30, 44 -> 29;
            case 28 -> 27;
            default -> code;
        };
    }

    private static String alert(int code) {
        return switch (code) {
            case 0, 1, 2, 3, 15, 41, 43 -> capital(TEXT[code]) + " warning";
            default -> "";
        };
    }

    /** Apparent temperature (Steadman, without sun), wind in km/h. */
    private static int realFeel(int t, int humidity, int windKmh) {
        double e = humidity / 100.0 * 6.105 * Math.exp(17.27 * t / (237.7 + t));
        return (int) Math.round(t + 0.33 * e - 0.70 * windKmh / 3.6 - 4.0);
    }

    /** Magnus formula. */
    private static int dewPoint(int t, int humidity) {
        double g = Math.log(humidity / 100.0) + 17.62 * t / (243.12 + t);
        return (int) Math.round(243.12 * g / (17.62 - g));
    }

    private static int beaufort(int kmh) {
        int scale = 0;
        for (int limit : new int[] {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118}) {
            scale += kmh >= limit ? 1 : 0;
        }
        return scale;
    }

    private static int ceiling(int cloud) {
        return cloud <= 20 ? 12000 : 9000 - cloud * 80;
    }

    private static String uvText(int uv) {
        return uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme";
    }

    private static String compass(int degree) {
        return COMPASS[(int) Math.round(degree / 22.5) % 16];
    }

    private String moonPhase() {
        double synodic = 29.530588853;
        double age = Duration.between(Instant.parse("2000-01-06T18:14:00Z"), now.toInstant()).toMinutes() / 1440.0 % synodic;
        return MOON[(int) Math.floor(age / synodic * 8 + 0.5) % 8];
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static String decimal(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String capital(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
