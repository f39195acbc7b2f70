/*
 * Refreshes the stored hot-city list for the saved country and the current language each time this
 * service is started. onCreate fills context, cityCache and coreManager before onStartCommand
 * reads them. onStartCommand queries the network only when the stored update time is more than a
 * day off; otherwise it stops at once. onCityResult then writes the returned cities to SQLite in
 * one transaction, broadcasts the refresh and stops the service.
 */
package com.bravimex.weathergo.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;
import com.bravimex.weathergo.provider.HotCityDbHelper;

import java.util.ArrayList;
import java.util.List;

public class HotCityUpdateService extends Service implements WeatherCallback {
    private static final String TAG = HotCityUpdateService.class.getName();
    private Context context;
    private WeatherClient coreManager;
    private WeatherDataManager cityCache;
    private List<CityInfo> cityList;
    private String countryCode;
    private String language;
    private AsyncResult cityRequest;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set false on every branch that stops the service itself, that is, whenever no query is
        // issued.
        boolean startService = true;

        language = coreManager.getLanguage();
        // Read from the default preferences; null when no country was saved, which leads to the
        // stop branch.
        countryCode = PreferenceManager.getDefaultSharedPreferences(context).getString("cityinfo_countryCode", null);

        Logger.log(TAG, "onStartCommand, mLocatedCountry:%s, mLanguage:%s", countryCode, language);


        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(language)) {
            long updateTime = cityCache.getHotCityUpdateTime(countryCode, language);
            long timeDifferences = System.currentTimeMillis() - updateTime;

            // The limit is 86,400,000 ms, one day; Math.abs also treats a stored time more than a
            // day in the future as expired.
            if (Math.abs(timeDifferences) > 24 * 60 * 60 * 1000) {
                Logger.log(TAG, "onStartCommand, Cached data has expired, retrieve data from the network");
                // The AsyncResult is kept so onDestroy can cancel it, and the result comes back
                // through onCityResult.
                cityRequest = coreManager.queryHotCities("0", countryCode, this);
            } else {
                Logger.log(TAG, "onStartCommand, The cache has not expired, stop self");
                startService = false;
                stopSelf();
            }
        } else {
            // An empty value of either kind, including no saved country, ends the service without
            // a query.
            Logger.log(TAG, "onStartCommand, located country or language is empty, stop self, country:%s, language:%s", countryCode, language);
            startService = false;
            stopSelf();
        }

        if(startService) {
            return super.onStartCommand(intent, flags, startId);
        }

        // START_NOT_STICKY keeps the system from recreating the service for a start that did no
        // work.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log(TAG, "create hot city update service~");

        // Runs before onStartCommand, so these fields are set by the time it reads them.
        context = this.getApplicationContext();
        cityCache = WeatherDataManager.getInstance();
        coreManager = WeatherClient.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "destroy hot city update services~");
        // Cancels a query that is still held when the service is destroyed.
        if(cityRequest != null) {
            cityRequest.cancel();
            cityRequest = null;
        }
    }

    @Override
    public void onCityResult(int request, int result, String message, List<CityInfo> list) {
        Logger.log(TAG, "onCityResult, request:%d, result:%d, message:%s, list size:%d(-1 is null)",
                request, result, message, list == null ? -1 : list.size());
        // Only result code 1000 triggers a write; every result stops the service below.
        if(result == 1000) {
            if(cityList == null) {
                cityList = new ArrayList<>();
            }
            // A null or empty list keeps whatever cityList held before, so an empty first result
            // writes nothing.
            if(list != null) {
                if(list.size() > 0) {
                    cityList.clear();
                    cityList.addAll(list);
                    Logger.log(TAG, "onCityResult, copy lists to mCityLists, size:%d", cityList.size());
                }
            }
            if(cityList.size() > 0) {
                writeCitiesToDb();
            }
        }
        stopSelf();
    }

    private void writeCitiesToDb() {
        Logger.log(TAG, "begin write city to DB~~");
        HotCityDbHelper dbHelper = new HotCityDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // The deletes and inserts run in one transaction; endTransaction commits only after
            // setTransactionSuccessful, and otherwise the old rows stay.
            db.beginTransaction();
            int rows = db.delete("hot_city",
                    "country=? AND language=?", new String[]{countryCode, language});
            Logger.log(TAG, "delete old data from hot_city table where country=%s and language=%s, row=%d", countryCode, language, rows);
            ContentValues values = new ContentValues();
            Logger.log(TAG,"insert HOT CITY to table");
            for(int i = 0; i < cityList.size(); i++) {
                CityInfo city = cityList.get(i);
                values.clear();
                values.put("city_id", city.getCityId());
                values.put("name", city.getName());
                values.put("country", city.getCountryCode());
                values.put("language", language);
                values.put("type", city.getCityType());
                long _id = db.insert("hot_city", null, values);
                Logger.log(TAG, "insert into hot_city table, _id:%d, cityId:%s, name:%s, country:%s, language:%s, type:%s", _id,
                        city.getCityId(), city.getName(), city.getCountryCode(), language, city.getCityType());
            }

            long time = System.currentTimeMillis();
            values.clear();
            values.put("update_time", time);
            values.put("country", countryCode);
            values.put("language", language);
            // update existing row
            rows = db.update("hot_city_update", values,
                    "country=? AND language=?",
                    new String[]{countryCode, language});
            Logger.log(TAG, "update update_time to hot_city_update table, row:%d", rows);
            // No updated row means none existed yet for this country and language, so one is
            // inserted.
            if(rows == 0) {
                long _id = db.insert("hot_city_update", null, values);
                Logger.log(TAG, "insert update_time to hot_city_update table, _id:%d", _id);
            }
            db.setTransactionSuccessful();

            // The broadcast carries no extras; receivers learn only that the table changed.
            Intent broadIntent = new  Intent("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST");
            context.sendBroadcast(broadIntent);

        } finally {
            db.endTransaction();
            dbHelper.close();
        }
    }
}
