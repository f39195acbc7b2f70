package com.bravimex.weathergo;

import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class DeleteCityTask extends SQLiteTask<Boolean, String> {
    final WeatherDataManager manager;

    DeleteCityTask(WeatherDataManager manager, String cityId) {
        super(cityId);
        this.manager = manager;
    }

    /**
     * Returns true only when a row was deleted. Returns false for an unknown city or when
     * isLocated() is true.
     */
    @Override
    public Boolean execute(SQLiteDatabase db, String cityId) {
        QueryOptions options = manager.findCity(cityId);
        int deleted = -1;
        if (options != null) {
            if (options.isLocated())
                return false;

            // The row is matched on _id using getId(), not on the city id string.
            deleted = db.delete("city", "_id=?",
                    new String[] {String.valueOf(options.getId())});

            Logger.info(WeatherDataManager.TAG, "delete city from [city] table, count:" + deleted
                    + ", cityId:" + cityId);

            // The city list is reloaded only after a successful delete.
            if (deleted > 0) {
                manager.reloadCities(db);
                // The weather cache entry is removed unless the located city shares cityId and
                // still shows that weather.
                if (manager.locatedCity == null
                        || !manager.locatedCity.getCityId().equals(cityId)) {
                    manager.weatherCache.remove(cityId);
                }
            }
        }
        return deleted > 0;
    }
}
