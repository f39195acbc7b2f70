/*
 * Writes a WeatherInfo through the manager and, when that yields a city id, refreshes that city's
 * weather from the database. It returns the id, or null when the write gave none.
 */
package com.bravimex.weathergo;

import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class UpdateWeatherInfoTask extends SQLiteTask<String, WeatherInfo> {
    final WeatherDataManager manager;

    UpdateWeatherInfoTask(WeatherDataManager manager, WeatherInfo info) {
        super(info);
        this.manager = manager;
    }

    @Override
    public String execute(SQLiteDatabase db, WeatherInfo weatherInfo) {
        Logger.info(WeatherDataManager.TAG, "[updateWeatherInfo]");
        String cityId = manager.writeWeatherInfo(db, weatherInfo);
        if (cityId != null) {
            manager.refreshWeather(db, cityId);
        }
        return cityId;
    }
}
