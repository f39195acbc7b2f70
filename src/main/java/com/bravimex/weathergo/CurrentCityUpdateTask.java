/*
 * Records the chosen city index as current_city in the city_flags table and, once a row is
 * written, tells the manager through markCurrentCity. It tries an update first and inserts only
 * when no row was updated. The result is true when a row was updated or inserted.
 */
package com.bravimex.weathergo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class CurrentCityUpdateTask extends SQLiteTask<Boolean, Integer> {
    final WeatherDataManager manager;

    CurrentCityUpdateTask(WeatherDataManager manager, Integer id) {
        super(id);
        this.manager = manager;
    }

    @Override
    public Boolean execute(SQLiteDatabase db, Integer index) {
        int cityIndex = index;
        ContentValues values = new ContentValues();
        values.put("current_city", cityIndex);
        // With a null where clause every city_flags row gets this current_city value.
        int row = db.update("city_flags", values, null, null);
        Logger.info(WeatherDataManager.TAG, "update current city into [flags] table, city id:%d, row:%d",
                cityIndex, row);
        // When no row exists, one is inserted, and a successful insert counts as the row written.
        if (row == 0) {
            long id = db.insert("city_flags", null, values);
            Logger.info(WeatherDataManager.TAG, "insert current city into [flags] table, city id:%d, id:%d",
                    cityIndex, id);
            row = id > 0 ? 1 : 0;
        } else {
            Logger.info(WeatherDataManager.TAG, "update current city into [flags] table success!, city id:%d",
                    cityIndex);
        }
        // markCurrentCity is called only after the database write succeeded, so a failed write
        // leaves the manager untouched.
        if (row > 0) {
            manager.markCurrentCity(cityIndex);
        }
        return row > 0;
    }
}
