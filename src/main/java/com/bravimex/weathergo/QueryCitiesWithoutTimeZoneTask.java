/*
 * Collects the second CitySortColumns column of every city row whose timeZone is null or empty. It
 * returns null, not an empty list, when no row matches or the query throws, because errors are
 * only printed.
 */
package com.bravimex.weathergo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.columns.WeatherDbColumns;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

import java.util.ArrayList;
import java.util.List;

class QueryCitiesWithoutTimeZoneTask extends SQLiteTask<List<String>, Void> {
    final WeatherDataManager manager;

    QueryCitiesWithoutTimeZoneTask(WeatherDataManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public List<String> execute(SQLiteDatabase db, Void param) {
        Cursor cursor = null;
        List<String> list = null;
        try {
            cursor = db.query("city",
                    WeatherDbColumns.CitySortColumns.columns, "timeZone IS NULL OR timeZone = ''",
                    null, null, null, null);
            // list stays null unless at least one row matched, so callers must handle null rather
            // than an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
