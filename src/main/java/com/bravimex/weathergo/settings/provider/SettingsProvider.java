/*
 * Connects the settings database to the WeatherProvider base through createDbHelper, which returns
 * a helper that opens settings.db and creates its one table on first use.
 */
package com.bravimex.weathergo.settings.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bravimex.weathergo.provider.WeatherProvider;

/**
 * The settings other components read: content://com.bravimex.weather3.settings.provider/settings,
 * one row (_id, temp_unit, weather_used). SettingsActivity writes the temperature unit,
 * CommonUtils the weather-used flag; each updates the first row or inserts one when there is none.
 * Served as WeatherProvider serves its tables, from the settings database.
 */
public class SettingsProvider extends WeatherProvider {
    private static final String TABLE = "settings";

    @Override
    protected SQLiteOpenHelper createDbHelper(Context context) {
        return new DbHelper(context);
    }

    /**
     * Opens settings.db at schema version 1; onCreate runs only when the database does not exist
     * yet.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "settings.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The schema does not limit the table to one row; writers keep it to one by updating
            // the first row, and AUTOINCREMENT keeps the ids of deleted rows from being reused.
            db.execSQL("CREATE TABLE " + TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " temp_unit TEXT, weather_used INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
