/*
 * Sets a city's timeZone both in the city table and in the manager's cached cityList, matched by
 * city id.
 */
package com.bravimex.weathergo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class UpdateTimeZoneTask extends SQLiteTask<Void, String> {
    final WeatherDataManager manager;

    UpdateTimeZoneTask(WeatherDataManager manager, String... params) {
        super(params);
        this.manager = manager;
    }

    @Override
    public Void execute(SQLiteDatabase db, String[] params) {
        String cityId = params[0];
        // With a single parameter the city id itself is stored as the time zone; for example,
        // params {"X"} writes timeZone "X".
        String timezone = params.length > 1 ? params[1] : params[0];
        ContentValues values = new ContentValues();
        values.put("timeZone", timezone);
        db.update("city", values, "city_id=?",
                new String[] {cityId});
        if (manager.cityList != null && manager.cityList.size() > 0) {
            // Every cached entry with a matching id is updated, duplicates included.
            for (QueryOptions options : manager.cityList) {
                if (options.getCityId().equals(cityId)) {
                    options.setTimeZone(timezone);
                }
            }
        }
        return null;
    }
}
