/*
 * Stores a city together with its weather in one database task and returns the city id written, or
 * null. params[0] must be a CityInfo and params[1] a WeatherInfo; when either is null nothing is
 * written. A valid CityInfo updates the located city row, otherwise a new city row is inserted.
 * Weather is written only when that step succeeds, and then the manager reloads its cities and
 * refreshes that city's weather.
 */
package com.bravimex.weathergo;

import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.data.sqlite.SQLiteTask;

class ProcessCityWeatherTask extends SQLiteTask {
    final WeatherDataManager manager;

    ProcessCityWeatherTask(WeatherDataManager manager, Object... params) {
        super(params);
        this.manager = manager;
    }

    @Override
    public Object execute(SQLiteDatabase db, Object[] params) {
        return processWeather(db, params);

    }

    public String processWeather(SQLiteDatabase db, Object[] params) {
        // These casts throw ClassCastException if the parameters arrive in another order or type.
        CityInfo cityInfo = (CityInfo) params[0];
        WeatherInfo weatherInfo = (WeatherInfo) params[1];

        Logger.info(WeatherDataManager.TAG, "process city weather, cityInfo=%s, weatherInfo=%s",
                (cityInfo == null ? "null" : manager.format("[cityId:%s, cityName:%s]",
                        new Object[] {cityInfo.getCityId(), cityInfo.getName()})),
                (weatherInfo == null ? "null" : manager.format("[cityId:%s, cityName:%s]",
                        new Object[] {weatherInfo.getCityId(), weatherInfo.getCityName()})));

        String cityId = null;
        long result;
        if (cityInfo != null && weatherInfo != null) {

            Logger.info(WeatherDataManager.TAG, "process city weather, the city is located:%s", cityInfo.isValid());
            if (cityInfo.isValid()) {
                // updateLocatedCity returns a boolean, mapped to 1 or 0 so both branches share the
                // result <= 0 check below.
                result = manager.updateLocatedCity(db, cityInfo) ? 1 : 0;
            } else {
                result = manager.insertCityRow(db, cityInfo);
            }
            if (result <= 0) {
                // insert city failed
                Logger.info(WeatherDataManager.TAG, "add city into DB failed! cityId:%s", cityInfo.getCityId());
            } else {
                cityId = manager.writeWeatherInfo(db, weatherInfo);
                if (cityId == null) {
                    Logger.warn(WeatherDataManager.TAG, "update city weather into DB failed! cityId:%s",
                            cityInfo.getCityId());
                } else {
                    Logger.info(WeatherDataManager.TAG, "update city weather into DB success! cityId:%s", cityId);

                    // Both reload steps run only after the weather write, using the id that
                    // writeWeatherInfo returned.
                    manager.reloadCities(db);
                    manager.refreshWeather(db, cityId);
                }
            }
        }
        // Null means the city row or the weather write failed, or an input was null.
        return cityId;
    }
};
