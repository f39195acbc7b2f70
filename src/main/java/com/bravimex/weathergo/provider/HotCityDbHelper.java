/*
 * Creates the whole weather schema in one step the first time the database file is opened. It
 * makes a city table, a single-row flags table and a view that marks the current and located city.
 * It adds weather, summary, forecast and hourly tables keyed by the text city_id, and two tables
 * for hot-city lists and their refresh times. Nearly every measured value is stored as TEXT, so
 * readers parse numbers themselves, as TemperatureFormatter does.
 */
package com.bravimex.weathergo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's weather database: the city list and its flags, the stored weather of each city and
 * the hot-city lists. WeatherDataManager, WeatherProvider and the hot-city services all open this
 * one file.
 */
public class HotCityDbHelper extends SQLiteOpenHelper {
    /**
     * The file name every helper instance opens; a different name would start an empty database
     * and leave the old file's data unread.
     */
    public static final String DATABASE_NAME = "weather.db";
    /**
     * onCreate runs only when the file does not exist yet; a higher number makes SQLiteOpenHelper
     * call onUpgrade on existing files instead.
     */
    public static final int DATABASE_VERSION = 1;

    public HotCityDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // city_id is not unique: the located city is a second row beside a listed city with
        // the same id.
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT,"
                + " sort_id INTEGER, name TEXT, timeZone TEXT, weather_id INTEGER,"
                + " forecast0 INTEGER, forecast1 INTEGER, forecast2 INTEGER, forecast3 INTEGER,"
                + " forecast4 INTEGER, forecast5 INTEGER, forecast6 INTEGER, forecast7 INTEGER,"
                + " forecast8 INTEGER, forecast9 INTEGER)");
        // A single row holding the city._id of the current and of the located city; the first
        // write of either inserts it.
        db.execSQL("CREATE TABLE city_flags (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " current_city INTEGER, located_city INTEGER)");
        // Each flag column is the 0 or 1 result of comparing the row's _id with the city_flags
        // row, so at most one city shows 1 in each column. Before city_flags has a row, the
        // subqueries yield NULL, and both columns are NULL for every city.
        db.execSQL("CREATE VIEW city_view AS SELECT c._id AS _id, c.city_id AS city_id,"
                + " c.sort_id AS sort_id, c.name AS name, c.timeZone AS timeZone,"
                + " (c._id = (SELECT current_city FROM city_flags LIMIT 1)) AS current_city,"
                + " (c._id = (SELECT located_city FROM city_flags LIMIT 1)) AS located_city"
                + " FROM city c");
        // Rows link to a city by the text city_id, not by city._id, so the listed row and the
        // located row of the same city share them.
        db.execSQL("CREATE TABLE weather_new (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT,"
                + " update_millis TEXT, forecast_date TEXT, condition TEXT, temperature TEXT,"
                + " humidity TEXT, wind_speed TEXT, wind_direction TEXT, pressure TEXT,"
                + " sunrise TEXT, sunset TEXT, visibility TEXT, pcpn TEXT, fl TEXT, acc_code TEXT,"
                + " phrase TEXT, logo TEXT, logo_text TEXT, logo_image TEXT, alert_text TEXT,"
                + " condition_link TEXT, hourly_link TEXT, suggestion_link TEXT,"
                + " realfeel_value TEXT, uvindex TEXT, uvindex_text TEXT,"
                + " pressurelocalized_text TEXT, pressure_code TEXT, dewpoint_value TEXT,"
                + " windgust_value TEXT, windgust_unit TEXT, cloud_cover TEXT,"
                + " ceiling_value TEXT, ceiling_unit TEXT, past24_value TEXT, headline_text TEXT)");
        db.execSQL("CREATE TABLE summary (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT,"
                + " aqi_exist INTEGER, suggestion_exist INTEGER, pm25 TEXT, pm10 TEXT, SO2 TEXT,"
                + " NO2 TEXT, CO TEXT, O3 TEXT, qlty TEXT, comf_brf TEXT, comf_txt TEXT,"
                + " drsg_brf TEXT, drsg_txt TEXT, uv_brf TEXT, uv_txt TEXT, cw_brf TEXT,"
                + " cw_txt TEXT, trav_brf TEXT, trav_txt TEXT, flu_brf TEXT, flu_txt TEXT,"
                + " sport_brf TEXT, sport_txt TEXT)");
        // date is INTEGER while the other fields are TEXT, so ORDER BY date sorts numerically. The
        // d_ and n_ columns form two parallel sets of the same fields.
        db.execSQL("CREATE TABLE forecast (_id INTEGER PRIMARY KEY AUTOINCREMENT, low TEXT,"
                + " high TEXT, condition TEXT, dayofweek TEXT, city_id TEXT, date INTEGER,"
                + " code_n TEXT, acc_code TEXT, code_phrase TEXT, short_phrase TEXT,"
                + " long_phrase TEXT, link TEXT, sun_rise TEXT, sun_set TEXT,"
                + " realfeel_minvalue TEXT, realfeel_maxvalue TEXT,"
                + " d_rainpr TEXT, d_snowpr TEXT, d_windspdval TEXT, d_winddirdeg TEXT,"
                + " d_winddirloc TEXT, d_windgustspdval TEXT, d_windgustdirdeg TEXT,"
                + " d_windgustdirloc TEXT, d_rainvalue TEXT, d_snowvalue TEXT,"
                + " d_hoursofrain TEXT, d_hoursofsnow TEXT, d_cloudcover TEXT,"
                + " n_rainpr TEXT, n_snowpr TEXT, n_windspdval TEXT, n_winddirdeg TEXT,"
                + " n_winddirloc TEXT, n_windgustspdval TEXT, n_windgustdirdeg TEXT,"
                + " n_windgustdirloc TEXT, n_rainvalue TEXT, n_snowvalue TEXT,"
                + " n_hoursofrain TEXT, n_hoursofsnow TEXT, n_cloudcover TEXT,"
                + " n_iconphrase TEXT, n_shortphrase TEXT, n_longphrase TEXT)");
        // Same pattern as forecast: rows per city_id, with an INTEGER date column that sorts
        // numerically.
        db.execSQL("CREATE TABLE hourly (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT,"
                + " date INTEGER, tmp TEXT, pop TEXT, hum TEXT, pres TEXT, wind_spd TEXT,"
                + " wind_sc TEXT, wind_deg TEXT, wind_dir TEXT, condition TEXT, acc_code TEXT,"
                + " phrase TEXT, realfeel_value TEXT, visibility_value TEXT, uvindex TEXT,"
                + " uvindex_text TEXT, rain_probability TEXT, snow_probability TEXT,"
                + " rain_value TEXT, snow_value TEXT, dewpoint_value TEXT,"
                + " windgustspeed_value TEXT, windgustdirection_degrees TEXT,"
                + " windgustdirection_localized TEXT, ceiling_value TEXT, cloud_cover TEXT)");
        // No column is unique, so storing a list again without deleting the old rows keeps both
        // copies.
        db.execSQL("CREATE TABLE hot_city (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT,"
                + " name TEXT, country TEXT, language TEXT, type TEXT)");
        // Rows for a country and language pair with their refresh time; nothing here keeps the
        // pair unique.
        db.execSQL("CREATE TABLE hot_city_update (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " country TEXT, language TEXT, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
