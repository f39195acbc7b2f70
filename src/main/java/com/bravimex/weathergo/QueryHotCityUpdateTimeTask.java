/*
 * Reads the last hot-city update time for a country (params[0]) and language (params[1]) from
 * hot_city_update. It returns 0 when no row matches or the query throws, and uses only the first
 * row when several match.
 */
package com.bravimex.weathergo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.columns.WeatherDbColumns;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class QueryHotCityUpdateTimeTask extends
        SQLiteTask<Long, String> {
    final WeatherDataManager manager;

    QueryHotCityUpdateTimeTask(WeatherDataManager manager, String... params) {
        super(params);
        this.manager = manager;
    }

    @Override
    public Long execute(SQLiteDatabase db, String[] params) {
        long lastUpdateTime = 0;
        Cursor cursor = null;
        String country = params[0];
        String language = params[1];
        try {
            cursor = db.query("hot_city_update", WeatherDbColumns.UpdateTimeColumns.columns,
                    "country=? AND language=?",
                    new String[] {country, language}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The time is read from column index 3 of UpdateTimeColumns.columns, so that
                // column order must stay fixed.
                lastUpdateTime = cursor.getLong(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastUpdateTime;
    }
}
