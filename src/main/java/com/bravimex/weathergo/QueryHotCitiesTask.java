/*
 * Loads the hot cities for one country and language from the hot_city table as QueryOptions that
 * hold only a city id and a name. params[0] is the country and params[1] the language. The list is
 * empty, never null, when nothing matches or the query throws, because errors are only printed.
 */
package com.bravimex.weathergo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.columns.WeatherDbColumns;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

import java.util.ArrayList;
import java.util.List;

class QueryHotCitiesTask extends
        SQLiteTask<List<QueryOptions>, String> {
    final WeatherDataManager manager;

    QueryHotCitiesTask(WeatherDataManager manager, String... params) {
        super(params);
        this.manager = manager;
    }

    @Override
    public List<QueryOptions> execute(SQLiteDatabase db, String[] params) {
        List<QueryOptions> list = new ArrayList<QueryOptions>();
        String country = params[0];
        String language = params[1];

        Cursor cursor = null;
        try {
            cursor = db.query("hot_city", WeatherDbColumns.CityColumns.columns,
                    "country=? AND language=?",
                    new String[] {country, language}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    QueryOptions options = new QueryOptions();
                    // Column 0 is skipped. Columns 1 and 2 of CityColumns are read as city id and
                    // sort name, so the order of CityColumns.columns must keep them there.
                    int i = 1;
                    String cityId = cursor.getString(i++);
                    String sortName = cursor.getString(i++);
                    options.setCityId(cityId);
                    options.setCityName(sortName);
                    list.add(options);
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
