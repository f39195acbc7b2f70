/*
 * SQLite task that only asks the manager to reload its city list from the given database; it takes
 * no parameter and always returns null.
 */
package com.bravimex.weathergo;

import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class CityCacheRefreshTask extends SQLiteTask<Object, Object> {
    final WeatherDataManager manager;

    CityCacheRefreshTask(WeatherDataManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public Object execute(SQLiteDatabase db, Object param) {
        manager.reloadCities(db);
        return null;
    }
}
