/*
 * Keeps the app's city list, its located and current city, and a per-city weather cache in memory,
 * in step with the SQLite database opened through HotCityDbHelper. init creates the collections
 * and runs a read task that fills them through loadCityCache, which uses queryCities for the
 * city_view rows and queryWeather for each city's weather_new, forecast, summary and hourly rows.
 * Public writes wrap their work in task objects passed to executeWrite; these call back into
 * package-private methods such as writeWeatherInfo, updateLocatedCity, insertCityRow,
 * markCurrentCity and reloadCities, and on success notifyChange alerts content observers.
 * getWeather, findCity and getCityList read memory only and never query the database.
 */
package com.bravimex.weathergo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.core.columns.ProviderUris;
import com.bravimex.weathergo.core.columns.WeatherDbColumns;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.model.WeatherInfo.AirQuality;
import com.bravimex.weathergo.core.model.WeatherInfo.DayDetail;
import com.bravimex.weathergo.core.model.WeatherInfo.DayWeather;
import com.bravimex.weathergo.core.model.WeatherInfo.HourWeather;
import com.bravimex.weathergo.core.model.WeatherInfo.LifeIndex;
import com.bravimex.weathergo.core.model.WeatherInfo.NightDetail;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.data.base.BaseDbManager;
import com.bravimex.weathergo.provider.HotCityDbHelper;
import com.bravimex.weathergo.provider.WeatherProvider;
import com.bravimex.weathergo.time.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that keeps the city list, the located and current city and an in-memory weather cache
 * keyed by city id, all loaded from the SQLite tables. Writes run as tasks through executeWrite
 * and then notify content URIs so observers reload.
 */
public class WeatherDataManager extends BaseDbManager {
    /**
     * Fully qualified class name, used as the tag for every Logger call in this class.
     */
    static final String TAG = WeatherDataManager.class.getName();
    /**
     * Created once by getInstance and never reset, so every caller shares one cache and one city
     * list.
     */
    private static WeatherDataManager instance = null;
    /**
     * Keyed by the string city id, not the row _id. It is null until init runs and is filled by
     * loadCityCache and refreshWeather. It holds no entry for a city that has no weather_new row.
     */
    Map<String, WeatherInfo> weatherCache;
    /**
     * Null when no row carries the located flag. updateLocatedCity compares this entry's city id
     * with the incoming one to decide whether the located row must be replaced.
     */
    QueryOptions locatedCity;
    /**
     * Ordered as queryCities returns it: the located city first, then the rest by sort_id. It
     * holds the located entry as well as the listed ones. loadCityCache and reloadCities clear and
     * refill this same object, so a reference obtained from getCityList sees every later reload.
     */
    List<QueryOptions> cityList;
    /**
     * Written by loadCityCache, markCurrentCity and reloadCities, and read through getCurrentCity
     * under the instance monitor. Null when no row carries the current flag.
     */
    private QueryOptions currentCity;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private WeatherDataManager() {
    }

    /**
     * init must run before any other member is used, because the cache and city list are created
     * there.
     */
    public static WeatherDataManager getInstance() {
        if (instance == null) {
            // The second null check inside the class lock stops two threads that both saw null
            // from each creating an instance. The same class monitor also guards the rebuild in
            // reloadCities.
            synchronized (WeatherDataManager.class) {
                if (instance == null) {
                    instance = new WeatherDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Calling init again replaces both collections. Anything cached before is dropped, and a
        // list handed out earlier by getCityList is no longer updated.
        weatherCache = new ConcurrentHashMap<>();
        cityList = new Vector<>();
        // Must come after the collections are created, because loadCityCache clears and fills
        // them.
        initCache();
    }

    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        return new HotCityDbHelper(context);
    }

    String format(String format, Object... args) {
        // Locale.ENGLISH keeps digits and separators in ASCII whatever the device locale, so the
        // same arguments always give the same string.
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * A null result from executeWrite counts as false. Observers are notified only on true.
     */
    public boolean deleteCity(final String cityId) {
        Boolean result = executeWrite(new DeleteCityTask(this, cityId));
        // The null check must come before the unboxing, because unboxing a null Boolean throws a
        // NullPointerException.
        if (result != null && result) {
            notifyChange();
        }
        return result != null && result;
    }

    public int getCityCount() {
        // Counts every entry, the located city included.
        return cityList.size();
    }

    public List<QueryOptions> getCityList() {
        // Returns the live list, not a copy, so its contents change whenever the cache is
        // reloaded.
        return cityList;
    }

    public QueryOptions getLocatedCity() {
        // Null until loadCityCache or reloadCities reads a row with the located flag.
        return locatedCity;
    }

    /**
     * The located city, which keeps its own slot in the city limit.
     */
    public QueryOptions getDefaultCity() {
        // Has no logic of its own: callers get the same object that getLocatedCity returns.
        return getLocatedCity();
    }

    public synchronized QueryOptions getCurrentCity() {
        // Shares the instance monitor with getWeather, updateCityWeather and refreshWeather, so it
        // waits while any of those runs.
        return currentCity;
    }

    /**
     * Located entries are skipped, so a located city with this id is not found. Returns null when
     * no entry matches. cityId must be non-null because equals is called on it.
     */
    public QueryOptions findCity(String cityId) {
        QueryOptions city;
        Iterator<QueryOptions> iterator = cityList.iterator();
        while (iterator.hasNext()) {
            city = iterator.next();
            // An entry whose getCityId is null never matches. Trace: with a located entry "A" and
            // a listed entry "B", findCity("A") returns null and findCity("B") returns the "B"
            // entry.
            if (!city.isLocated() && cityId.equals(city.getCityId())) {
                return city;
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown city id or for a city that has no cached weather.
     */
    public synchronized WeatherInfo getWeather(String cityId) {
        // Returns the cached object itself, so changes a caller makes to it are seen by every
        // later reader.
        return weatherCache.get(cityId);
    }

    /**
     * Only non-located cities count, as in findCity.
     */
    public boolean hasCity(String cityId) {
        // Trace: the located city's own id gives false even though that city is in cityList.
        return findCity(cityId) != null;
    }

    /**
     * Returns the written city id, or null when nothing was written. Observers are notified only
     * on a non-null result.
     */
    public synchronized String updateCityWeather(CityInfo city, WeatherInfo weather) {
        // The whole write and the notification run while the instance monitor is held, so
        // getWeather, getCurrentCity and refreshWeather wait until both finish.
        String result = executeWrite(new ProcessCityWeatherTask(this, city, weather));
        if (result != null) {
            notifyChange();
        }
        return result;
    }

    public String updateWeatherInfo(WeatherInfo weatherInfo) {
        // Same flow as updateCityWeather, without a city argument. It is not synchronized, so it
        // does not block the synchronized getters while the write runs.
        String result = executeWrite(new UpdateWeatherInfoTask(this, weatherInfo));
        if (result != null) {
            notifyChange();
        }
        return result;
    }

    /**
     * Writes the weather_new row, then the summary row, then replaces the forecast rows and the
     * hourly rows for the city. Returns the city id, or null when weatherInfo is null. The
     * current, atmosphere, sun, links, air quality and life index parts are dereferenced without
     * null checks.
     */
    String writeWeatherInfo(SQLiteDatabase db, WeatherInfo weatherInfo) {
        int idCount;
        int i;
        long rsl = 0L;
        String cityId = null;
        // A null weatherInfo touches no table.
        if (weatherInfo == null) {
            Logger.debug(TAG, "the weatherInfo is null");
            cityId = null;
        } else {
            // This method never reads or changes weatherCache. getWeather sees the new data only
            // after refreshWeather or loadCityCache reads it back from the tables.
            cityId = weatherInfo.getCityId();
            Logger.debug(TAG, "update weather information into database, cityId:%s", cityId);
            ContentValues contentValues = new ContentValues();
            contentValues.put("city_id", cityId);
            // Every value is put even when it is null. For an object field, null is stored as SQL
            // NULL, so an update clears that column rather than keeping the old value.
            contentValues.put("update_millis", weatherInfo.getCurrent().updateMillis);
            contentValues.put("forecast_date", weatherInfo.getCurrent().forecastDate);
            contentValues.put("condition", weatherInfo.getCurrent().condition);
            contentValues.put("temperature", weatherInfo.getCurrent().temperature);
            contentValues.put("wind_speed", weatherInfo.getAtmosphere().windSpeed);
            contentValues.put("wind_direction", weatherInfo.getAtmosphere().windDirection);
            contentValues.put("sunrise", weatherInfo.getSun().sunrise);
            contentValues.put("sunset", weatherInfo.getSun().sunset);
            contentValues.put("humidity", weatherInfo.getAtmosphere().humidity);
            contentValues.put("pressure", weatherInfo.getAtmosphere().pressure);
            contentValues.put("visibility", weatherInfo.getAtmosphere().visibility);
            contentValues.put("pcpn", weatherInfo.getAtmosphere().pcpn);
            contentValues.put("fl", weatherInfo.getAtmosphere().fl);
            contentValues.put("acc_code", weatherInfo.getCurrent().accCode);
            contentValues.put("phrase", weatherInfo.getCurrent().phrase);
            contentValues.put("logo", weatherInfo.getCurrent().logo);
            contentValues.put("logo_text", weatherInfo.getCurrent().logoText);
            contentValues.put("logo_image", weatherInfo.getCurrent().logoImage);
            contentValues.put("alert_text", weatherInfo.getCurrent().alertText);
            contentValues.put("condition_link", weatherInfo.getLinks().conditionLink);
            contentValues.put("hourly_link", weatherInfo.getLinks().hourlyLink);
            contentValues.put("suggestion_link", weatherInfo.getLinks().suggestionLink);
            contentValues.put("realfeel_value", weatherInfo.getCurrent().realfeelValue);
            contentValues.put("uvindex", weatherInfo.getCurrent().uvindex);
            contentValues.put("uvindex_text", weatherInfo.getCurrent().uvindexText);
            contentValues.put("pressurelocalized_text", weatherInfo.getCurrent().pressureLocalizedText);
            contentValues.put("pressure_code", weatherInfo.getCurrent().pressureCode);
            contentValues.put("dewpoint_value", weatherInfo.getCurrent().dewpointValue);
            contentValues.put("windgust_value", weatherInfo.getCurrent().windgustValue);
            contentValues.put("windgust_unit", weatherInfo.getCurrent().windgustUnit);
            contentValues.put("cloud_cover", weatherInfo.getCurrent().cloudCover);
            contentValues.put("ceiling_value", weatherInfo.getCurrent().ceilingValue);
            contentValues.put("ceiling_unit", weatherInfo.getCurrent().ceilingUnit);
            contentValues.put("past24_value", weatherInfo.getCurrent().past24Value);
            contentValues.put("headline_text", weatherInfo.getCurrent().headlineText);
            // Update first and insert only when no row matched, so each city id keeps one
            // weather_new row.
            int row = db.update("weather_new",
                    contentValues,
                    "city_id=?",
                    new String[]{cityId});
            // Logged before the insert fallback, so a row count of 0 here means the city had no
            // weather_new row yet.
            Logger.debug(TAG, "update WeatherNew information by city_id, row:%d, city_id:%s", row, cityId);
            if (row == 0) {
                // Only a fresh insert writes city.weather_id. An updated row keeps the id already
                // stored there. A failed insert (-1) leaves city.weather_id unchanged.
                rsl = db.insert("weather_new", null, contentValues);
                if (rsl > 0) {
                    contentValues = new ContentValues();
                    contentValues.put("weather_id", rsl);
                    // The where clause matches every city row with this city_id, so a located row
                    // and a listed row for the same city both get the new weather_id.
                    db.update(
                            "city",
                            contentValues,
                            "city_id=?",
                            new String[]{cityId});
                }
                // rsl is -1 here when the insert failed, so the log shows the failure code in
                // place of an id.
                Logger.debug(TAG,
                        "insert WeatherNew information into [weather_new] table, id:%d, city_id:%s",
                        rsl, cityId);
            }
            // Air quality and life index fields share one summary row per city, upserted the same
            // way as weather_new.
            contentValues = new ContentValues();
            // city_id is part of the values so that the insert fallback creates a row keyed to the
            // city.
            contentValues.put("city_id", cityId);
            contentValues.put("aqi_exist", weatherInfo.getAirQuality().aqiExist);
            contentValues.put("pm25", weatherInfo.getAirQuality().pm25);
            contentValues.put("pm10", weatherInfo.getAirQuality().pm10);
            contentValues.put("SO2", weatherInfo.getAirQuality().so2);
            contentValues.put("NO2", weatherInfo.getAirQuality().no2);
            contentValues.put("CO", weatherInfo.getAirQuality().co);
            contentValues.put("O3", weatherInfo.getAirQuality().o3);
            contentValues.put("qlty", weatherInfo.getAirQuality().qlty);
            contentValues.put("suggestion_exist", weatherInfo.getLifeIndex().suggestionExist);
            contentValues.put("comf_brf", weatherInfo.getLifeIndex().comfBrf);
            contentValues.put("comf_txt", weatherInfo.getLifeIndex().comfTxt);
            contentValues.put("drsg_brf", weatherInfo.getLifeIndex().drsgBrf);
            contentValues.put("drsg_txt", weatherInfo.getLifeIndex().drsgTxt);
            contentValues.put("uv_brf", weatherInfo.getLifeIndex().uvBrf);
            contentValues.put("uv_txt", weatherInfo.getLifeIndex().uvTxt);
            contentValues.put("cw_brf", weatherInfo.getLifeIndex().cwBrf);
            contentValues.put("cw_txt", weatherInfo.getLifeIndex().cwTxt);
            contentValues.put("trav_brf", weatherInfo.getLifeIndex().travBrf);
            contentValues.put("trav_txt", weatherInfo.getLifeIndex().travTxt);
            contentValues.put("flu_brf", weatherInfo.getLifeIndex().fluBrf);
            contentValues.put("flu_txt", weatherInfo.getLifeIndex().fluTxt);
            contentValues.put("sport_brf", weatherInfo.getLifeIndex().sportBrf);
            contentValues.put("sport_txt", weatherInfo.getLifeIndex().sportTxt);
            row = db.update("summary",
                    contentValues,
                    "city_id=?",
                    new String[]{cityId});
            Logger.debug(TAG,
                    "update summary information by city id, row:%d, city_id:%s",
                    row, cityId);
            // Same upsert as for weather_new, but no column in the city row refers to the summary
            // row, so its id is not kept.
            if (row == 0) {
                // A failed summary insert is only logged. The method still goes on to the forecast
                // and hourly tables and still returns the city id.
                rsl = db.insert("summary",
                        null, contentValues);
                if (rsl > 0) {
                    Logger.debug(TAG,
                            "insert summary information by city id, id:%d, city_id:%s",
                            rsl, cityId);
                } else {
                    Logger.debug(TAG,
                            "insert summary information by city id, FAILED, city_id:%s",
                            cityId);
                }
            }
            // All forecast rows for the city are deleted before the new ones are inserted, so a
            // shorter list leaves no stale days. When the list is null or empty, no rows are
            // inserted and the city row's forecastN columns are left unchanged.
            int rslRow = db.delete("forecast",
                    "city_id=?", new String[]{cityId});
            Logger.debug(TAG, "first delete forecast from table where city_id=%s, row:%d", cityId, rslRow);
            List<DayWeather> forecastList = weatherInfo.getForecasts();
            if (forecastList != null && forecastList.size() > 0) {
                List<Long> ids = new ArrayList<>();
                for (i = 0; i < forecastList.size(); i++) {
                    DayWeather dayWeather = forecastList.get(i);
                    // A fresh ContentValues for each day, so detail columns put for one day never
                    // carry over to the next.
                    contentValues = new ContentValues();
                    contentValues.put("city_id", cityId);
                    // The date is stored as a Long and read back with getLong in queryWeather,
                    // where the rows are ordered by it.
                    contentValues.put("date", Long.valueOf(dayWeather.date));
                    contentValues.put("low", dayWeather.low);
                    contentValues.put("high", dayWeather.high);
                    contentValues.put("condition", dayWeather.condition);
                    contentValues.put("code_n", dayWeather.codeN);
                    contentValues.put("acc_code", dayWeather.accCode);
                    contentValues.put("code_phrase", dayWeather.codePhrase);
                    contentValues.put("short_phrase", dayWeather.shortPhrase);
                    contentValues.put("long_phrase", dayWeather.longPhrase);
                    contentValues.put("link", dayWeather.link);
                    contentValues.put("sun_rise", dayWeather.sunRise);
                    contentValues.put("sun_set", dayWeather.sunSet);
                    contentValues.put("realfeel_minvalue", dayWeather.realfeelMinValue);
                    contentValues.put("realfeel_maxvalue", dayWeather.realfeelMaxValue);
                    // Detail columns are put only when the detail object is present. Otherwise
                    // they are left out of the insert.
                    if (dayWeather.dayDetail != null) {
                        contentValues.put("d_rainpr", dayWeather.dayDetail.rainPr);
                        contentValues.put("d_snowpr", dayWeather.dayDetail.snowPr);
                        contentValues.put("d_windspdval", dayWeather.dayDetail.windSpdVal);
                        contentValues.put("d_winddirdeg", dayWeather.dayDetail.windDirDeg);
                        contentValues.put("d_winddirloc", dayWeather.dayDetail.windDirLoc);
                        contentValues.put("d_windgustspdval", dayWeather.dayDetail.windGustSpdVal);
                        contentValues.put("d_windgustdirdeg", dayWeather.dayDetail.windGustDirDeg);
                        contentValues.put("d_windgustdirloc", dayWeather.dayDetail.windGustDirLoc);
                        contentValues.put("d_rainvalue", dayWeather.dayDetail.rainValue);
                        contentValues.put("d_snowvalue", dayWeather.dayDetail.snowValue);
                        contentValues.put("d_hoursofrain", dayWeather.dayDetail.hoursOfRain);
                        contentValues.put("d_hoursofsnow", dayWeather.dayDetail.hoursOfSnow);
                        contentValues.put("d_cloudcover", dayWeather.dayDetail.cloudCover);
                    }
                    if (dayWeather.nightDetail != null) {
                        contentValues.put("n_rainpr", dayWeather.nightDetail.rainPr);
                        contentValues.put("n_snowpr", dayWeather.nightDetail.snowPr);
                        contentValues.put("n_windspdval", dayWeather.nightDetail.windSpdVal);
                        contentValues.put("n_winddirdeg", dayWeather.nightDetail.windDirDeg);
                        contentValues.put("n_winddirloc", dayWeather.nightDetail.windDirLoc);
                        contentValues.put("n_windgustspdval", dayWeather.nightDetail.windGustSpdVal);
                        contentValues.put("n_windgustdirdeg", dayWeather.nightDetail.windGustDirDeg);
                        contentValues.put("n_windgustdirloc", dayWeather.nightDetail.windGustDirLoc);
                        contentValues.put("n_rainvalue", dayWeather.nightDetail.rainValue);
                        contentValues.put("n_snowvalue", dayWeather.nightDetail.snowValue);
                        contentValues.put("n_hoursofrain", dayWeather.nightDetail.hoursOfRain);
                        contentValues.put("n_hoursofsnow", dayWeather.nightDetail.hoursOfSnow);
                        contentValues.put("n_cloudcover", dayWeather.nightDetail.cloudCover);
                        contentValues.put("n_iconphrase", dayWeather.nightDetail.iconPhrase);
                        contentValues.put("n_shortphrase", dayWeather.nightDetail.shortPhrase);
                        contentValues.put("n_longphrase", dayWeather.nightDetail.longPhrase);
                    }
                    rsl = db.insert("forecast",
                            null, contentValues);
                    // Only successful inserts are collected, so a failed day shifts later ids down
                    // a slot. Example: if the second of three inserts fails, the third row's id is
                    // stored in forecast1 and forecast2 is not written.
                    if (rsl > 0) {
                        Logger.debug(TAG,
                                "insert forecast information into [forecast] table, id:%d, city_id:%s",
                                rsl, cityId);
                        // ids keeps the order of successful inserts, which is the order in which
                        // the forecastN slots are filled below.
                        ids.add(Long.valueOf(rsl));
                    } else {
                        Logger.debug(TAG,
                                "insert forecast information into [forecast] table, FAILED, city_id:%s");
                    }
                }
                // The city row references up to ten forecast rows
                contentValues = new ContentValues();
                // Slots at or past the inserted count are not written and keep their earlier ids.
                // Example: with 7 ids, forecast0 to forecast6 are set and forecast7 to forecast9
                // keep their old values. Rows past the tenth stay in the forecast table but are
                // not referenced from city.
                idCount = ids.size();
                if (idCount > 0) {
                    contentValues.put("forecast0", ids.get(0));
                }
                if (idCount > 1) {
                    contentValues.put("forecast1", ids.get(1));
                }
                if (idCount > 2) {
                    contentValues.put("forecast2", ids.get(2));
                }
                if (idCount > 3) {
                    contentValues.put("forecast3", ids.get(3));
                }
                if (idCount > 4) {
                    contentValues.put("forecast4", ids.get(4));
                }
                if (idCount > 5) {
                    contentValues.put("forecast5", ids.get(5));
                }
                if (idCount > 6) {
                    contentValues.put("forecast6", ids.get(6));
                }
                if (idCount > 7) {
                    contentValues.put("forecast7", ids.get(7));
                }
                if (idCount > 8) {
                    contentValues.put("forecast8", ids.get(8));
                }
                if (idCount > 9) {
                    contentValues.put("forecast9", ids.get(9));
                }
                // As with weather_id, every city row sharing this city_id receives the same
                // forecast ids.
                row = db.update("city",
                        contentValues,
                        "city_id=?",
                        new String[]{cityId});
                Logger.debug(TAG,
                        "update city forecast information into [city] table, row:%d, city_id:%s",
                        row, cityId);
            }
            // Hourly rows are replaced wholesale like the forecast rows, but the city row stores
            // no references to them.
            rslRow = db.delete("hourly",
                    "city_id=?", new String[]{cityId});
            Logger.debug(TAG, "first delete hourly from table where city_id=%s, row:%d",
                    cityId, rslRow);
            List<HourWeather> weatherList = weatherInfo.getHourlyList();
            int length = 0;
            // A null or empty hourly list inserts nothing, so after the delete above the city has
            // no hourly rows.
            if (weatherList != null && weatherList.size() > 0) {
                length = weatherList.size();
                for (i = 0; i < length; i++) {
                    HourWeather hourWeather = weatherList.get(i);
                    // Likewise a fresh ContentValues for each hour, so no value carries over
                    // between rows.
                    contentValues = new ContentValues();
                    contentValues.put("city_id", cityId);
                    contentValues.put("date", Long.valueOf(hourWeather.date));
                    contentValues.put("tmp", hourWeather.tmp);
                    contentValues.put("pop", hourWeather.pop);
                    contentValues.put("hum", hourWeather.hum);
                    contentValues.put("pres", hourWeather.pres);
                    contentValues.put("wind_spd", hourWeather.windSpd);
                    contentValues.put("wind_sc", hourWeather.windSc);
                    contentValues.put("wind_deg", hourWeather.windDeg);
                    contentValues.put("wind_dir", hourWeather.windDir);
                    contentValues.put("condition", hourWeather.condition);
                    contentValues.put("acc_code", hourWeather.accCode);
                    contentValues.put("phrase", hourWeather.phrase);
                    contentValues.put("realfeel_value", hourWeather.realfeelValue);
                    contentValues.put("visibility_value", hourWeather.visibilityValue);
                    contentValues.put("uvindex", hourWeather.uvindex);
                    contentValues.put("uvindex_text", hourWeather.uvindexText);
                    contentValues.put("rain_probability", hourWeather.rainProbability);
                    contentValues.put("snow_probability", hourWeather.snowProbability);
                    contentValues.put("rain_value", hourWeather.rainValue);
                    contentValues.put("snow_value", hourWeather.snowValue);
                    contentValues.put("dewpoint_value", hourWeather.dewpointValue);
                    contentValues.put("windgustspeed_value", hourWeather.windGustSpeedValue);
                    contentValues.put("windgustdirection_degrees", hourWeather.windGustDirectionDegrees);
                    contentValues.put("windgustdirection_localized", hourWeather.windGustDirectionLocalized);
                    contentValues.put("ceiling_value", hourWeather.ceilingValue);
                    contentValues.put("cloud_cover", hourWeather.cloudCover);
                    // A failed hourly insert is only logged and skipped. Later hours are still
                    // inserted, and nothing records which hour is missing.
                    rsl = db.insert("hourly",
                            null, contentValues);
                    if (rsl > 0) {
                        Logger.debug(TAG,
                                "insert hourly information into [hourly] table, id:%d, city_id:%s",
                                rsl, cityId);
                    } else {
                        Logger.debug(TAG,
                                "insert hourly information into [hourly] table, FAILED, city_id:%s",
                                cityId);
                    }
                }
            }
        }
        // Non-null whenever weatherInfo was non-null, even if some inserts failed, so callers
        // cannot tell a partial write from a full one by this value.
        return cityId;
    }

    /**
     * On success only the city flags URI and the provider content URI are notified, not the city
     * and weather URIs that notifyChange also covers.
     */
    public boolean setCurrentCity(final int cityId) {
        // The int parameter is passed boxed to CurrentCityUpdateTask. Its Boolean result is
        // handled like deleteCity's, with null counting as false.
        Boolean rsl = executeWrite(new CurrentCityUpdateTask(this, Integer.valueOf(cityId)));
        if (rsl != null && rsl) {
            // When getContext returns null, notification is skipped but true is still returned for
            // a successful write.
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(ProviderUris.CityFlagsUri.uri, null);
                context.getContentResolver().notifyChange(WeatherProvider.CONTENT_URI,
                        null);
            }
        }
        return rsl != null && rsl;
    }

    /**
     * Returns true only when a new located city row was inserted. It returns false for a null
     * city, a city that is not located, or a located city id that has not changed. When the id
     * changes, the previous located row is deleted by its _id before the new row is inserted.
     */
    boolean updateLocatedCity(SQLiteDatabase db, CityInfo cityInfo) {
        boolean result;
        long rowId;
        if (cityInfo == null) {
            Logger.debug(TAG, "update located city, cityInfo is null!");
            result = false;
        } else if (!cityInfo.isValid()) {
            Logger.debug(TAG, "update located city, not located city!");
            result = false;
        } else {
            // From here on cityInfo is non-null and valid. Its id is compared with the cached
            // located city to choose between replacing the row and doing nothing.
            String cityId = cityInfo.getCityId();
            // locatedCity.getCityId() is dereferenced, so a cached located city must carry a
            // non-null city id.
            if (locatedCity == null || !locatedCity.getCityId().equals(cityId)) {
                if (locatedCity != null) {
                    // The old row is removed by its _id rather than by city_id, so a listed row
                    // that shares the old city id is kept.
                    int count = db.delete("city",
                            "_id=?",
                            new String[]{String.valueOf(locatedCity.getId())});
                    Logger.debug(TAG, "delete located city from [city] table, count:%d, city id:%s",
                            count, cityId);
                } else {
                    Logger.debug(TAG, "located city not exist!");
                }
                // insertCityRow copies the weather and forecast references from any existing row
                // with this city id, so the new located row points at the weather already stored
                // for that city.
                rowId = insertCityRow(db, cityInfo);
                if (rowId > 0) {
                    ContentValues values = new ContentValues();
                    values.put("located_city", Long.valueOf(rowId));
                    // With a null where clause every city_flags row is updated. The insert runs
                    // only when the table had no rows, which keeps it to a single flags row.
                    int rsl = db.update("city_flags",
                            values,
                            null,
                            null);
                    Logger.debug(TAG, "update located city into [flags] table, city id:%s, row:%d",
                            cityId, rsl);
                    // Zero updated rows means city_flags was empty, so the flags row is created
                    // here.
                    if (rsl == 0) {
                        rowId = db.insert("city_flags",
                                null, values);
                        Logger.debug(TAG,
                                "insert located city into [flags] table, city id:%s, id:%d",
                                cityId, rowId);
                    }
                } else {
                    Logger.debug(TAG, "added city FAILED!");
                }
                // rowId is overwritten by the city_flags insert when that branch runs. If that
                // insert fails and returns -1, the result is false even though the new city row
                // was already inserted.
                result = rowId > 0;
            } else {
                Logger.debug(TAG, "update located city, the located city not change!");
                result = false;
            }
        }
        // The in-memory locatedCity is not changed here. It changes only when loadCityCache or
        // reloadCities reads the flags back.
        return result;
    }

    /**
     * Returns the new _id, 0 when the city is not located and already listed, or -1 when the
     * insert fails (SQLiteDatabase.insert reports failure as -1). hasCity checks only the
     * in-memory list, not the table.
     */
    long insertCityRow(SQLiteDatabase db, CityInfo cityInfo) {
        // cityInfo must be non-null. updateLocatedCity checks this before calling.
        String cityId = cityInfo.getCityId();
        long rowId = 0;
        // A valid city is inserted even when it is already listed. Because || stops at the first
        // true operand, hasCity is consulted only for a city that is not valid.
        if (cityInfo.isValid() || !hasCity(cityId)) {
            // Keep the weather and forecast references of an existing row with the same city id
            ContentValues values = new ContentValues();
            // Column indexes 4 to 14 below follow the order of CityWeatherColumns.columns, so
            // reordering that array changes what gets copied. Only the first matching row is
            // copied.
            Cursor cursor = db.query("city",
                    WeatherDbColumns.CityWeatherColumns.columns,
                    "city_id=?",
                    new String[]{cityId},
                    null,
                    null,
                    null,
                    null);
            // The lookup runs before the insert, so it can only copy from rows that already
            // existed, never from the new row itself.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // getString returns null for a NULL column, so copying from an earlier row
                    // that has no weather or forecasts gives the new row NULL references too.
                    values.put("weather_id", cursor.getString(4));
                    values.put("forecast0", cursor.getString(5));
                    values.put("forecast1", cursor.getString(6));
                    values.put("forecast2", cursor.getString(7));
                    values.put("forecast3", cursor.getString(8));
                    values.put("forecast4", cursor.getString(9));
                    values.put("forecast5", cursor.getString(10));
                    values.put("forecast6", cursor.getString(11));
                    values.put("forecast7", cursor.getString(12));
                    values.put("forecast8", cursor.getString(13));
                    values.put("forecast9", cursor.getString(14));
                }
                cursor.close();
            }
            // Columns not put here, sort_id included until the update below, take the table's
            // defaults.
            values.put("city_id", cityId);
            values.put("name", cityInfo.getName());
            values.put("timeZone", cityInfo.getTimezone());
            rowId = db.insert("city",
                    null, values);
            if (rowId > 0) {
                Logger.debug(TAG,
                        "insert located city into [city] table, id:%d, cityId:%s, cityName:%s",
                        rowId, cityId, cityInfo.getName());
            } else {
                Logger.error(TAG,
                        "insert located city into [city] table, FAILED, cityId:%s, cityName:%s",
                        cityId, cityInfo.getName());
            }
            // sort_id is set to the row's own _id, so queryCities (sort_id ASC) lists cities in
            // insertion order after the located one.
            if (rowId > 0) {
                // clear drops the copied references and names, so the update changes sort_id only.
                values.clear();
                values.put("sort_id", Long.valueOf(rowId));
                int rsl = db.update("city",
                        values,
                        "_id=?",
                        new String[]{String.valueOf(rowId)});
                Logger.debug(TAG, "update sort id into [city] table, count:%d, cityId:%s, cityName:%s",
                        rsl, cityId, cityInfo.getName());
            } else {
                Logger.debug(TAG, "update sort id into [city] table, FAILED, cityId:%s, cityName:%s",
                        cityId, cityInfo.getName());
            }
        } else {
            Logger.debug(TAG,
                    "the city is not located and exists, cityId:%s",
                    cityId);
        }
        return rowId;
    }

    private void initCache() {
        // The task's result is discarded; only the side effects of loadCityCache matter.
        executeRead(new LoadCityCacheTask(this));
    }

    /**
     * Rebuilds cityList, the current and located city and the weather cache from the database. A
     * city whose weather query returns null stays in cityList but has no cache entry. If several
     * rows are flagged current or located, the last one read wins.
     */
    void loadCityCache(SQLiteDatabase db) {
        // Nothing is locked while the list and cache are emptied and refilled, so a reader during
        // the load can see an empty or partly filled state.
        weatherCache.clear();
        cityList.clear();
        currentCity = null;
        locatedCity = null;
        // queryCities always returns a list and never null, so in practice only the size test
        // decides.
        List<QueryOptions> cityInfos = queryCities(db);
        if (cityInfos != null && cityInfos.size() > 0) {
            QueryOptions city;
            WeatherInfo weatherInfo;
            Iterator<QueryOptions> iterator;
            for (iterator = cityInfos.iterator(); iterator.hasNext(); ) {
                city = iterator.next();
                if (city.isCurrent()) {
                    currentCity = city;
                }
                if (city.isLocated()) {
                    locatedCity = city;
                }
                cityList.add(city);

                String cityId = city.getCityId();
                // One queryWeather call per city, each reading four tables, so the load time grows
                // with the number of cities.
                weatherInfo = queryWeather(db, cityId);
                if (weatherInfo != null) {
                    // Name and time zone always come from the city row and replace whatever
                    // queryWeather set on the WeatherInfo.
                    weatherInfo.getCity().name = city.getCityName();
                    weatherInfo.getCity().timeZone = city.getTimeZone();
                    // Stored under the string city id, the same key that getWeather and
                    // refreshWeather use.
                    weatherCache.put(cityId, weatherInfo);
                }
            }
        }
    }

    /**
     * Sets the flags in memory only; nothing is written to the database. If no entry has this id,
     * every flag is cleared but currentCity keeps its previous value.
     */
    void markCurrentCity(int cityId) {
        Logger.debug(TAG, "refreshCurrentCache");
        for (QueryOptions city : cityList) {
            // Compares the integer row _id from getId, not the string city id. Trace: with entries
            // of _id 3, 5 and 7 and cityId 5, the entry with _id 5 becomes current and 3 and 7 are
            // cleared.
            if (city.getId() == cityId) {
                city.setCurrent(true);
                currentCity = city;
            } else {
                city.setCurrent(false);
            }
        }
    }

    public void refreshCityCache() {
        // The task's result is discarded.
        executeRead(new CityCacheRefreshTask(this));
    }

    /**
     * The database is queried before the lock is taken, so the read does not hold it. The lock is
     * the class monitor, not the instance monitor used by the synchronized methods, so
     * getCurrentCity can run while cityList is being rebuilt. weatherCache is not touched here.
     */
    void reloadCities(SQLiteDatabase db) {
        Logger.debug(TAG, "refresh city cache");
        // queryCities swallows Exceptions and returns what it read so far, so a failed read leaves
        // cityList empty or partial after the rebuild below.
        List<QueryOptions> cities = queryCities(db);
        synchronized (WeatherDataManager.class) {
            // Clearing and refilling inside one lock keeps two concurrent reloads from
            // interleaving their adds.
            cityList.clear();
            currentCity = null;
            locatedCity = null;
            if (cities != null && cities.size() > 0) {
                for (QueryOptions city : cities) {
                    if (city.isLocated()) {
                        locatedCity = city;
                    }
                    if (city.isCurrent()) {
                        currentCity = city;
                    }
                    cityList.add(city);
                    Logger.debug(TAG, "_id:%d, cityId:%s, cityName:%s", Integer.valueOf(city.getId()),
                            city.getCityId(), city.getCityName());
                }
                // These two summary logs run only when at least one city was read.
                Logger.debug(TAG, "locatedCity:%s",
                        locatedCity == null ? "null"
                        : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", locatedCity.getCityId(),
                                locatedCity.getCityName()));
                Logger.debug(TAG, "currentCity:%s",
                        currentCity == null ? "null"
                        : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", currentCity.getCityId(),
                                currentCity.getCityName()));
            }
        }
    }

    /**
     * The entry is removed first, so a city with no weather_new row ends up absent from the cache.
     * The located city is checked separately because findCity skips located entries.
     */
    synchronized void refreshWeather(SQLiteDatabase db, String cityId) {
        Logger.debug(TAG, "addWeatherMap");
        weatherCache.remove(cityId);

        WeatherInfo weatherInfo = queryWeather(db, cityId);
        QueryOptions city = findCity(cityId);
        // locatedCity.getCityId() is dereferenced, so the located entry must carry a city id.
        // Trace: for the located city's id, findCity returns null and this branch picks
        // locatedCity; for an id that matches neither, city stays null.
        if (city == null && locatedCity != null && locatedCity.getCityId().equals(cityId)) {
            city = locatedCity;
        }
        // When either side is missing nothing is put back, so the id stays out of the cache until
        // a later refresh finds both.
        if (!(weatherInfo == null || city == null)) {
            weatherInfo.getCity().name = city.getCityName();
            weatherInfo.getCity().timeZone = city.getTimeZone();
            weatherCache.put(cityId, weatherInfo);
        }
    }

    /**
     * The located city comes first because of located_city DESC, then the rest by sort_id. Column
     * indexes: 0 _id, 1 city_id, 2 sort_id, 3 name, 4 time zone, 5 current flag, 6 located flag.
     * An Exception is swallowed and the rows read so far are returned.
     */
    private List<QueryOptions> queryCities(SQLiteDatabase db) {
        // This list is always returned and is never null. Empty means there were no rows or the
        // read failed early.
        List<QueryOptions> retList = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder orderBy = new StringBuilder();
        try {
            // Builds "located_city DESC, sort_id ASC ", which puts located rows first and the rest
            // in sort_id order.
            orderBy.append("located_city").append(" DESC, ");
            orderBy.append("sort_id").append(" ASC ");

            // There is no selection, so every row of city_view is returned.
            cursor = db.query("city_view",
                    WeatherDbColumns.CityFlagColumns.columns,
                    null,
                    null,
                    null,
                    null,
                    orderBy.toString());
            // moveToNext starts before the first row, so the loop visits every row without a
            // moveToFirst.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    QueryOptions city = new QueryOptions();
                    // Values are read by position, so these indexes must change whenever
                    // CityFlagColumns.columns changes.
                    int id = cursor.getInt(0);
                    int sortId = cursor.getInt(2);
                    String cityId = cursor.getString(1);
                    String cityName = cursor.getString(3);
                    String timeZone = cursor.getString(4);
                    int currentCity = cursor.getInt(5);
                    int locatedCity = cursor.getInt(6);
                    city.setId(id);
                    city.setSortId(sortId);
                    city.setCityId(cityId);
                    city.setCityName(cityName);
                    city.setTimeZone(timeZone);
                    // Any positive flag value counts as set.
                    city.setCurrent(currentCity > 0);
                    city.setLocated(locatedCity > 0);
                    retList.add(city);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // The cursor is closed in each catch as well as after the read, because there is no
            // finally block.
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            // Only throwables that are not Exceptions get here. They are rethrown after closing,
            // and since none of them is checked, Java's precise rethrow lets this compile without
            // a throws clause.
            throw th;
        }
        return retList;
    }

    /**
     * Returns null for an empty city id or when there is no weather_new row. Forecast, summary and
     * hourly rows are read only when the current-conditions row exists. Each section catches
     * Exception on its own, so a failure in one leaves that part at its defaults while the others
     * still load. Non-Exception throwables are rethrown after closing the cursor.
     */
    private WeatherInfo queryWeather(SQLiteDatabase db, String cityId) {
        WeatherInfo weatherInfo;
        Cursor cursor;
        if (TextUtils.isEmpty(cityId)) {
            weatherInfo = null;
        } else {
            weatherInfo = null;
            cursor = null;
            try {
                // Matches on the string city id, the same key that writeWeatherInfo writes.
                cursor = db.query("weather_new",
                        WeatherDbColumns.CurrentConditionColumns.columns,
                        "city_id=?",
                        new String[]{cityId}, null, null, null, null);
                // Only the first row is read. If several weather_new rows carry this city id, the
                // rest are ignored.
                if (cursor == null || cursor.getCount() <= 0) {
                    weatherInfo = null;
                } else {
                    cursor.moveToFirst();
                    weatherInfo = new WeatherInfo();
                    // These indexes follow CurrentConditionColumns.columns and are not read in
                    // ascending order: humidity is at 6, pressure at 9 and sunrise at 10. Changing
                    // the column array requires changing every index here.
                    String cityIdBf = cursor.getString(1);
                    String updateMillis = cursor.getString(2);
                    String observationTime = cursor.getString(3);
                    String code = cursor.getString(4);
                    // Temperature and wind direction are read with getInt and turned back into
                    // strings, so the cached values are always integer strings whatever text was
                    // written.
                    int temperature = cursor.getInt(5);
                    String windSpeed = cursor.getString(7);
                    int windDirection = cursor.getInt(8);
                    String sunrise = cursor.getString(10);
                    String sunset = cursor.getString(11);
                    String humidity = cursor.getString(6);
                    String pressure = cursor.getString(9);
                    String visibility = cursor.getString(12);
                    String pcpn = cursor.getString(13);
                    String fl = cursor.getString(14);
                    String acc_code = cursor.getString(15);
                    String phrase = cursor.getString(16);
                    String logo = cursor.getString(17);
                    String logo_text = cursor.getString(18);
                    String logo_image = cursor.getString(19);
                    String alert_text = cursor.getString(20);
                    String condition_link = cursor.getString(21);
                    String hourly_link = cursor.getString(22);
                    String suggestion_link = cursor.getString(23);
                    String realfeel_value = cursor.getString(24);
                    String uvindex = cursor.getString(25);
                    String uvindex_text = cursor.getString(26);
                    String pressurelocalized_text = cursor.getString(27);
                    String pressure_code = cursor.getString(28);
                    String dewpoint_value = cursor.getString(29);
                    String windgust_value = cursor.getString(30);
                    String windgust_unit = cursor.getString(31);
                    String cloud_cover = cursor.getString(32);
                    String ceiling_value = cursor.getString(33);
                    String ceiling_unit = cursor.getString(34);
                    String past24_value = cursor.getString(35);
                    String headline_text = cursor.getString(36);
                    // Derive the missing acc code from the numeric condition code
                    if (TextUtils.isEmpty(acc_code) && !TextUtils.isEmpty(code)) {
                        int code2;
                        try {
                            // A non-numeric code is converted as 0.
                            code2 = Integer.parseInt(code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code2 = 0;
                        }
                        // Runs only when acc_code is empty and code is not, so a stored acc_code
                        // always wins over the derived one. Trace: an empty acc_code with code
                        // "32" gives toAccCode(32), and code "abc" gives toAccCode(0).
                        acc_code = WeatherInfo.toAccCode(code2);
                    }
                    // The stored or derived acc code is set here; the raw condition code is still
                    // kept through setCondition below.
                    weatherInfo.getCurrent().setAccCode(acc_code);
                    weatherInfo.getCurrent().setPhrase(phrase);
                    weatherInfo.getCurrent().setLogo(logo);
                    weatherInfo.getCurrent().setLogoText(logo_text);
                    weatherInfo.getCurrent().setLogoImage(logo_image);
                    weatherInfo.getCurrent().setAlertText(alert_text);
                    weatherInfo.getLinks().setConditionLink(condition_link);
                    weatherInfo.getLinks().setHourlyLink(hourly_link);
                    weatherInfo.getLinks().setSuggestionLink(suggestion_link);
                    weatherInfo.getCurrent().setRealfeelValue(realfeel_value);
                    weatherInfo.getCurrent().setUvindex(uvindex);
                    weatherInfo.getCurrent().setUvindexText(uvindex_text);
                    weatherInfo.getCurrent().setPressureLocalizedText(pressurelocalized_text);
                    weatherInfo.getCurrent().setPressureCode(pressure_code);
                    weatherInfo.getCurrent().setDewpointValue(dewpoint_value);
                    weatherInfo.getCurrent().setWindgustValue(windgust_value);
                    weatherInfo.getCurrent().setWindgustUnit(windgust_unit);
                    weatherInfo.getCurrent().setCloudCover(cloud_cover);
                    weatherInfo.getCurrent().setCeilingValue(ceiling_value);
                    weatherInfo.getCurrent().setCeilingUnit(ceiling_unit);
                    weatherInfo.getCurrent().setPast24Value(past24_value);
                    weatherInfo.getCurrent().setHeadlineText(headline_text);
                    // Taken from the row's own city_id column, which equals cityId because of the
                    // where clause.
                    weatherInfo.setCityId(cityIdBf);
                    weatherInfo.getCurrent().setUpdateMillis(updateMillis);
                    weatherInfo.getCurrent().setForecastDate(observationTime);
                    weatherInfo.getCurrent().setCondition(code);
                    weatherInfo.getCurrent().setTemperature(String.valueOf(temperature));
                    weatherInfo.getAtmosphere().setWindSpeed(windSpeed);
                    weatherInfo.getAtmosphere().setWindDirection(String.valueOf(windDirection));
                    weatherInfo.getSun().setSunrise(sunrise);
                    weatherInfo.getSun().setSunset(sunset);
                    weatherInfo.getAtmosphere().setHumidity(humidity);
                    weatherInfo.getAtmosphere().setPressure(pressure);
                    weatherInfo.getAtmosphere().setVisibility(visibility);
                    weatherInfo.getAtmosphere().setPcpn(pcpn);
                    weatherInfo.getAtmosphere().setFl(fl);
                }
                // Closed here on success; the catches below close it on failure.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            // A failure before the WeatherInfo is created leaves it null and skips the other
            // tables. A failure after that leaves a partly filled object, which still gets its
            // forecast, summary and hourly reads and is still returned.
            if (weatherInfo == null) {
                weatherInfo = null;
            } else {
                cursor = null;
                try {
                    // Ordered by date ascending, so the forecast list runs from the earliest day.
                    // getTodayAndTomorrow scans it in this order.
                    cursor = db.query("forecast",
                            WeatherDbColumns.ForecastColumns.columns,
                            "city_id=?",
                            new String[]{cityId},
                            null,
                            null,
                            "date ASC ");
                    if (cursor != null && cursor.getCount() > 0) {
                        // The default forecast list is cleared only when rows exist. With no rows
                        // the new WeatherInfo keeps whatever its forecast list held.
                        weatherInfo.getForecasts().clear();
                        while (cursor.moveToNext()) {
                            DayWeather dayWeather = new DayWeather();
                            // Forecast indexes follow ForecastColumns.columns: date is at 6, while
                            // low, high and condition are at 1 to 3, and the day and night details
                            // run from 17 to 45.
                            dayWeather.date = cursor.getLong(6);
                            dayWeather.low = cursor.getString(1);
                            dayWeather.high = cursor.getString(2);
                            dayWeather.condition = cursor.getString(3);
                            dayWeather.codeN = cursor.getString(7);
                            dayWeather.accCode = cursor.getString(8);
                            dayWeather.codePhrase = cursor.getString(9);
                            dayWeather.shortPhrase = cursor.getString(10);
                            dayWeather.longPhrase = cursor.getString(11);
                            dayWeather.link = cursor.getString(12);
                            dayWeather.sunRise = cursor.getString(13);
                            dayWeather.sunSet = cursor.getString(14);
                            dayWeather.realfeelMinValue = cursor.getString(15);
                            dayWeather.realfeelMaxValue = cursor.getString(16);
                            // Day and night details are always created on read, even when their
                            // columns were not set at write time.
                            dayWeather.dayDetail = new DayDetail();
                            // Filled from the detail columns even when they were left out at write
                            // time; the fields then hold whatever getString returns for those
                            // columns.
                            dayWeather.dayDetail.rainPr = cursor.getString(17);
                            dayWeather.dayDetail.snowPr = cursor.getString(18);
                            dayWeather.dayDetail.windSpdVal = cursor.getString(19);
                            dayWeather.dayDetail.windDirDeg = cursor.getString(20);
                            dayWeather.dayDetail.windDirLoc = cursor.getString(21);
                            dayWeather.dayDetail.windGustSpdVal = cursor.getString(22);
                            dayWeather.dayDetail.windGustDirDeg = cursor.getString(23);
                            dayWeather.dayDetail.windGustDirLoc = cursor.getString(24);
                            dayWeather.dayDetail.rainValue = cursor.getString(25);
                            dayWeather.dayDetail.snowValue = cursor.getString(26);
                            dayWeather.dayDetail.hoursOfRain = cursor.getString(27);
                            dayWeather.dayDetail.hoursOfSnow = cursor.getString(28);
                            dayWeather.dayDetail.cloudCover = cursor.getString(29);
                            dayWeather.nightDetail = new NightDetail();
                            dayWeather.nightDetail.rainPr = cursor.getString(30);
                            dayWeather.nightDetail.snowPr = cursor.getString(31);
                            dayWeather.nightDetail.windSpdVal = cursor.getString(32);
                            dayWeather.nightDetail.windDirDeg = cursor.getString(33);
                            dayWeather.nightDetail.windDirLoc = cursor.getString(34);
                            dayWeather.nightDetail.windGustSpdVal = cursor.getString(35);
                            dayWeather.nightDetail.windGustDirDeg = cursor.getString(36);
                            dayWeather.nightDetail.windGustDirLoc = cursor.getString(37);
                            dayWeather.nightDetail.rainValue = cursor.getString(38);
                            dayWeather.nightDetail.snowValue = cursor.getString(39);
                            dayWeather.nightDetail.hoursOfRain = cursor.getString(40);
                            dayWeather.nightDetail.hoursOfSnow = cursor.getString(41);
                            dayWeather.nightDetail.cloudCover = cursor.getString(42);
                            dayWeather.nightDetail.iconPhrase = cursor.getString(43);
                            dayWeather.nightDetail.shortPhrase = cursor.getString(44);
                            dayWeather.nightDetail.longPhrase = cursor.getString(45);
                            // Same fallback as for the current conditions: the day's condition is
                            // parsed, a non-numeric one as 0, and only an empty accCode is
                            // replaced.
                            if (TextUtils.isEmpty(dayWeather.accCode) && !TextUtils.isEmpty(dayWeather.condition)) {
                                int code3;
                                try {
                                    code3 = Integer.parseInt(dayWeather.condition);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code3 = 0;
                                }
                                dayWeather.accCode = WeatherInfo.toAccCode(code3);
                            }
                            weatherInfo.addForecast(dayWeather);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                cursor = null;
                try {
                    // No order or limit is given; only the first summary row is read below.
                    cursor = db.query("summary",
                            WeatherDbColumns.LifeIndexColumns.columns,
                            "city_id=?",
                            new String[]{cityId},
                            null,
                            null,
                            null,
                            null);
                    // Indexes follow LifeIndexColumns.columns: the two existence flags are at 2
                    // and 3, air quality at 4 to 10, and life index text at 11 to 24.
                    if (cursor != null && cursor.getCount() > 0) {
                        // moveToFirst reads only the first matching row.
                        cursor.moveToFirst();
                        AirQuality aq = weatherInfo.getAirQuality();
                        // The two existence flags are read with getInt, so a NULL stored there
                        // reads as 0.
                        aq.aqiExist = cursor.getInt(2);
                        aq.pm25 = cursor.getString(4);
                        aq.pm10 = cursor.getString(5);
                        aq.so2 = cursor.getString(6);
                        aq.no2 = cursor.getString(7);
                        aq.co = cursor.getString(8);
                        aq.o3 = cursor.getString(9);
                        aq.qlty = cursor.getString(10);
                        LifeIndex index = weatherInfo.getLifeIndex();
                        index.suggestionExist = cursor.getInt(3);
                        index.comfBrf = cursor.getString(11);
                        index.comfTxt = cursor.getString(12);
                        index.drsgBrf = cursor.getString(13);
                        index.drsgTxt = cursor.getString(14);
                        index.uvBrf = cursor.getString(15);
                        index.uvTxt = cursor.getString(16);
                        index.cwBrf = cursor.getString(17);
                        index.cwTxt = cursor.getString(18);
                        index.travBrf = cursor.getString(19);
                        index.travTxt = cursor.getString(20);
                        index.fluBrf = cursor.getString(21);
                        index.fluTxt = cursor.getString(22);
                        index.sportBrf = cursor.getString(23);
                        index.sportTxt = cursor.getString(24);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                cursor = null;
                try {
                    // Hourly indexes follow WeatherDetailColumns.columns: date is at 2 and the
                    // values run from 3 to 27.
                    cursor = db.query("hourly",
                            WeatherDbColumns.WeatherDetailColumns.columns,
                            "city_id=?",
                            new String[]{cityId},
                            null,
                            null,
                            "date ASC");
                    if (cursor != null && cursor.getCount() > 0) {
                        // Cleared only when rows exist, as with the forecast list, so with no rows
                        // the default hourly list is kept.
                        weatherInfo.getHourlyList().clear();
                        while (cursor.moveToNext()) {
                            HourWeather hourWeather = new HourWeather();
                            // getLong reads back the value that writeWeatherInfo wrote with
                            // Long.valueOf.
                            hourWeather.date = cursor.getLong(2);
                            hourWeather.tmp = cursor.getString(3);
                            hourWeather.pop = cursor.getString(4);
                            hourWeather.hum = cursor.getString(5);
                            hourWeather.pres = cursor.getString(6);
                            hourWeather.windSpd = cursor.getString(7);
                            hourWeather.windSc = cursor.getString(8);
                            hourWeather.windDeg = cursor.getString(9);
                            hourWeather.windDir = cursor.getString(10);
                            hourWeather.condition = cursor.getString(11);
                            hourWeather.accCode = cursor.getString(12);
                            hourWeather.phrase = cursor.getString(13);
                            hourWeather.realfeelValue = cursor.getString(14);
                            hourWeather.visibilityValue = cursor.getString(15);
                            hourWeather.uvindex = cursor.getString(16);
                            hourWeather.uvindexText = cursor.getString(17);
                            hourWeather.rainProbability = cursor.getString(18);
                            hourWeather.snowProbability = cursor.getString(19);
                            hourWeather.rainValue = cursor.getString(20);
                            hourWeather.snowValue = cursor.getString(21);
                            hourWeather.dewpointValue = cursor.getString(22);
                            hourWeather.windGustSpeedValue = cursor.getString(23);
                            hourWeather.windGustDirectionDegrees = cursor.getString(24);
                            hourWeather.windGustDirectionLocalized = cursor.getString(25);
                            hourWeather.ceilingValue = cursor.getString(26);
                            hourWeather.cloudCover = cursor.getString(27);
                            // Same acc-code fallback as for the daily forecasts.
                            if (TextUtils.isEmpty(hourWeather.accCode) && !TextUtils.isEmpty(hourWeather.condition)) {
                                int condition;
                                try {
                                    condition = Integer.parseInt(hourWeather.condition);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    condition = 0;
                                }
                                hourWeather.accCode = WeatherInfo.toAccCode(condition);
                            }
                            weatherInfo.addHourly(hourWeather);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            }
        }
        // Null for an empty id or when no weather_new row exists. Otherwise the object, which may
        // be only partly filled if a later section failed.
        return weatherInfo;
    }

    public List<String> getCityIdsWithoutTimeZone() {
        // Returned exactly as the task gives it, with no null replacement, unlike
        // getHotCityUpdateTime.
        return executeRead(new QueryCitiesWithoutTimeZoneTask(this));
    }

    public void updateCity(String cityId, String tz) {
        // The task's result is ignored and no observers are notified, unlike the other write
        // methods here.
        executeWrite(new UpdateTimeZoneTask(this, cityId, tz));
    }

    /**
     * A null task result becomes 0.
     */
    public long getHotCityUpdateTime(String country, String language) {
        Long id = executeRead(new QueryHotCityUpdateTimeTask(this, country, language));
        // Trace: a task result of null gives 0, and a result of 1500 is unboxed to 1500.
        return id == null ? 0 : id;
    }

    public List<QueryOptions> getHotCities(String country, String language) {
        // Returned exactly as the task gives it, with no null replacement.
        return executeRead(new QueryHotCitiesTask(this, country, language));
    }

    /**
     * Notifies the city, city flags, weather and provider URIs. Does nothing once the context is
     * gone.
     */
    private void notifyChange() {
        Logger.debug(TAG, "notifyChange!!!!");
        Context context = getContext();
        if (context != null) {
            // Four separate notifications, so an observer registered on any one of these URIs is
            // told of the change.
            context.getContentResolver().notifyChange(ProviderUris.CityUri.uri, null);
            context.getContentResolver().notifyChange(ProviderUris.CityFlagsUri.uri, null);
            context.getContentResolver().notifyChange(ProviderUris.WeatherUri.uri, null);
            context.getContentResolver().notifyChange(WeatherProvider.CONTENT_URI,
                    null);
        }
    }

    /**
     * Runs only until CommonUtils reports the default city as added, and only when a default id
     * is found. Nothing is stored if that id already matches a cached city.
     */
    public void ensureDefaultCity(boolean useSharedPref) {
        // Reads contextRef directly rather than through getContext, and stops quietly when the
        // reference has been cleared.
        Context context = contextRef.get();
        if (context != null && !CommonUtils.isDefaultCityAdded(context)) {
            String defaultCityId = CommonUtils.getConfigValue(context, null, "default_city_id");
            Logger.info(TAG, "defaultCityId = " + defaultCityId);
            Logger.info(TAG, "Build.BRAND = " + Build.BRAND);
            // Brand-specific fallback when no default city is configured
            if ((defaultCityId == null || defaultCityId.isEmpty()) && "QMobile".equals(Build.BRAND)) {
                defaultCityId = "20070149";
            }
            // An empty string counts as no default, the same as null.
            if (defaultCityId != null && !defaultCityId.isEmpty()) {
                // isCityCached looks at every entry, the located city included, unlike hasCity. A
                // default id that is already present as the located city is therefore not handed
                // on again.
                if (!isCityCached(defaultCityId)) {
                    setDefaultCity(defaultCityId, useSharedPref);
                }
            }
        }
    }

    /**
     * Compares the id with each entry's getCityId().
     */
    private boolean isCityCached(String cityId) {
        // The null check covers a call made before init has created the list.
        if (cityList == null || cityList.size() <= 0) {
            return false;
        }
        // cityId is non-null here, because ensureDefaultCity checks it before calling.
        for (QueryOptions cityInfo : cityList) {
            if (cityId.equals(cityInfo.getCityId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only hands the id on. useSharedPref chooses between the two CommonUtils starts. Does nothing
     * once the context is gone.
     */
    private void setDefaultCity(String cityId, boolean useSharedPref) {
        // Stops quietly when contextRef has been cleared.
        Context context = this.contextRef.get();
        if (context != null) {
            // The choice between the two starts rests only on the caller's flag; the result of
            // either call is not checked.
            if (useSharedPref) {
                CommonUtils.scheduleAutoUpdateWithId(context, cityId);
            } else {
                CommonUtils.startAutoUpdateWithCity(context, cityId);
            }
        }
    }

    /**
     * Returns today's and tomorrow's forecast; an empty entry stands in for a missing day.
     */
    public ArrayList<DayWeather> getTodayAndTomorrow(WeatherInfo weatherInfo) {
        // A new list on every call. The forecast entries in it are the same objects as in
        // weatherInfo's list, not copies.
        ArrayList<DayWeather> result = new ArrayList<>();
        if (weatherInfo != null) {
            // Today and tomorrow are computed in the city's time zone. Tomorrow is now plus
            // 86,400,000 ms (24 hours). On a 25-hour day, 00:30 plus 24 hours is 23:30 of the same
            // date, so both strings can be equal and the second entry then stays a placeholder.
            long currentMillis = System.currentTimeMillis();
            String todayWeek = DateUtil.formatDateInZone(weatherInfo.getCity().timeZone, currentMillis);
            String forecastWeek = DateUtil.formatDateInZone(weatherInfo.getCity().timeZone, 86400000L + currentMillis);
            List<DayWeather> forecastWeatherList = weatherInfo.getForecasts();
            // An empty or null forecast list returns an empty result. Only a null weatherInfo
            // yields the two placeholder entries.
            if (forecastWeatherList != null && forecastWeatherList.size() > 0) {
                // -1 marks not found. When no entry falls on today or tomorrow, both stay -1 and
                // two new empty DayWeather objects are returned.
                int index = -1;
                int index2 = -1;
                // The loop stops at the first entry matching tomorrow. A later entry for today is
                // then not seen, and among several earlier entries for today the last one wins.
                for (int i = 0; i < forecastWeatherList.size(); i++) {
                    // Each forecast date is formatted in the same zone as today and tomorrow, so
                    // only calendar-day strings are compared, never times of day.
                    String time = DateUtil.formatDateInZone(weatherInfo.getCity().timeZone, forecastWeatherList.get(i).date);
                    if (todayWeek.equals(time)) {
                        index = i;
                    } else if (forecastWeek.equals(time)) {
                        index2 = i;
                        break;
                    }
                }
                // Trace: forecasts dated yesterday, today and tomorrow give index 1 and index2 2,
                // so the result holds entries 1 and 2. With only yesterday's entry, both slots get
                // new DayWeather objects.
                if (index != -1) {
                    result.add(forecastWeatherList.get(index));
                } else {
                    result.add(new DayWeather());
                }
                if (index2 != -1) {
                    result.add(forecastWeatherList.get(index2));
                } else {
                    result.add(new DayWeather());
                }
            }
        } else {
            result.add(new DayWeather());
            result.add(new DayWeather());
        }
        return result;
    }
}
