/*
 * Lets WeatherDataManager rebuild its in-memory city and weather cache as a database read task:
 * initCache passes the manager in, and execute hands the supplied database to loadCityCache.
 */
package com.bravimex.weathergo;

import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class LoadCityCacheTask extends SQLiteTask<Object, Object> {
    final WeatherDataManager manager;

    LoadCityCacheTask(WeatherDataManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * param is ignored and null is always returned.
     */
    @Override
    public Object execute(SQLiteDatabase db, Object param) {
        manager.loadCityCache(db);
        return null;
    }
}
