/*
 * Refreshes the stored hot-city list for the current country and language, either as a scheduled
 * job through onStartJob or as a started service through onStartCommand. Both entry points set
 * isJobMode and call checkAndStartUpdate. That method compares the stored update time with the
 * clock and queries the network only when the data is more than a day off. The query reports back
 * to onCityResult, which writes the cities to SQLite in writeCitiesToDb and broadcasts the
 * refresh. Each path that starts no query calls finishJob at once, and onCityResult calls it after
 * every result.
 */
package com.bravimex.weathergo.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weathergo.WeatherDataManager;
import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;
import com.bravimex.weathergo.provider.HotCityDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotCityUpdateJobService extends JobService implements WeatherCallback {
    private static final String TAG = HotCityUpdateJobService.class.getName();
    private Context context;
    private WeatherClient coreManager;
    private WeatherDataManager cityCache;
    private List<CityInfo> cityList;
    private String countryCode;
    private String language;
    private AsyncResult cityRequest;
    /**
     * Picks jobFinished or stopSelf in finishJob, picks which query call is made, and is sent as
     * the broadcast extra; each entry point sets it before checkAndStartUpdate runs.
     */
    private boolean isJobMode;
    /**
     * Kept from onStartJob because jobFinished must be given the same parameters.
     */
    private JobParameters jobParams;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log(TAG, "create hot city update service~");

        context = this.getApplicationContext();
        cityCache = WeatherDataManager.getInstance();
        coreManager = WeatherClient.getInstance();
        // Initializes the shared client with a new DataService only when it has none yet, so
        // queries made by this service always have one.
        if (coreManager.getDataService() == null) {
            coreManager.init(context, new DataService());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG, "onStartCommand");
        // Marks a started-service run, so finishJob calls stopSelf and the non-job query is used.
        isJobMode = false;
        boolean startService = checkAndStartUpdate();
        // When no query was started, checkAndStartUpdate has already called finishJob, and
        // START_NOT_STICKY keeps the system from recreating the service for this start.
        if (!startService) {
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Ends the job when running as a scheduled job, otherwise stops the service.
    private void finishJob() {
        if (isJobMode) {
            jobFinished(jobParams, false);
        } else {
            stopSelf();
        }
    }

    // Returns true when a network request for hot cities was started.
    private boolean checkAndStartUpdate() {
        // Stays true only when a query is issued; every other branch clears it and calls finishJob
        // itself, so callers need not end the run.
        boolean startService = true;

        language = coreManager.getLanguage();
        // A country code saved under cityinfo_countryCode in the default preferences is preferred;
        // it is null when none was saved.
        countryCode =
                PreferenceManager.getDefaultSharedPreferences(context).getString("cityinfo_countryCode", null);

        Logger.log(TAG, "onStart, mLocatedCountry:%s, mLanguage:%s", countryCode, language);

        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(language)) {
            long updateTime = cityCache.getHotCityUpdateTime(countryCode, language);
            long timeDifferences = System.currentTimeMillis() - updateTime;

            // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; Math.abs makes a stored time more
            // than a day ahead of the clock count as expired too, e.g. now 100,000,000 and stored
            // 0 give 100,000,000, so a refresh starts.
            if (Math.abs(timeDifferences) > 24 * 60 * 60 * 1000) {
                Logger.log(
                        TAG, "onStart, Cached data has expired, retrieve data from the network");
                // Job runs use queryHotCities2; started-service runs use
                // queryHotCities.
                if (isJobMode) {
                    // The returned AsyncResult is kept so onDestroy can cancel the query, and the
                    // result comes back to onCityResult because this service is the callback.
                    cityRequest = coreManager.queryHotCities2("0", countryCode, this);
                } else {
                    cityRequest = coreManager.queryHotCities("0", countryCode, this);
                }
            } else {
                Logger.log(TAG, "onStart, The cache has not expired, stop self");
                startService = false;
                finishJob();
            }
        } else if (TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(language)) {
            // With no saved country, the default locale's country is used, and it stays in
            // countryCode as the key for the database write.
            countryCode = Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(countryCode)) {
                long updateTime = cityCache.getHotCityUpdateTime(countryCode, language);
                long timeDifferences = System.currentTimeMillis() - updateTime;

                if (Math.abs(timeDifferences) > 24 * 60 * 60 * 1000) {
                    Logger.log(TAG, "onStart, Cached data has expired, retrieve data from the network");
                    if (isJobMode) {
                        cityRequest = coreManager.queryHotCities2("0", countryCode, this);
                    } else {
                        cityRequest = coreManager.queryHotCities("0", countryCode, this);
                    }
                } else {
                    Logger.log(TAG, "onStart, The cache has not expired, stop self");
                    startService = false;
                    finishJob();
                }
            } else {
                // Reached when the locale has no country either.
                Logger.log(
                        TAG,
                        "onStart, located country or language is empty, stop self, "
                                + "country:%s, language:%s",
                        countryCode,
                        language);
                startService = false;
                finishJob();
            }
        } else {
            // Reached whenever language is empty, whatever the country.
            Logger.log(
                    TAG,
                    "onStart, located country or language is empty, stop self, "
                            + "country:%s, language:%s",
                    countryCode,
                    language);
            startService = false;
            finishJob();
        }

        return startService;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(TAG, "onStartJob");
        // Set before checkAndStartUpdate so both finishJob and the query choice see job mode.
        isJobMode = true;
        jobParams = params;
        boolean startService = checkAndStartUpdate();
        // True tells the scheduler the work goes on until jobFinished is called from onCityResult;
        // false means the run already ended inside checkAndStartUpdate.
        return startService;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a job that is stopped early.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "destroy hot city update services~");
        // Cancels any query still held from checkAndStartUpdate and drops the reference.
        if (cityRequest != null) {
            cityRequest.cancel();
            cityRequest = null;
        }
    }

    @Override
    public void onCityResult(int request, int result, String message, List<CityInfo> list) {
        Logger.log(
                TAG,
                "onCityResult, request:%d, result:%d, message:%s, list size:%d(-1 is null)",
                request,
                result,
                message,
                list == null ? -1 : list.size());
        // Only result code 1000 leads to a write; every result, whatever its code, still ends the
        // run below.
        if (result == 1000) {
            if (cityList == null) {
                cityList = new ArrayList<>();
            }
            // A null or empty list leaves cityList as it was, so nothing is written when no cities
            // were kept from an earlier result on this instance.
            if (list != null && list.size() > 0) {
                cityList.clear();
                cityList.addAll(list);
                Logger.log(TAG, "onCityResult, copy lists to mCityLists, size:%d", cityList.size());
            }
            if (cityList.size() > 0) {
                writeCitiesToDb();
            }
        }
        finishJob();
    }

    private void writeCitiesToDb() {
        Logger.log(TAG, "begin write city to DB~~");
        HotCityDbHelper dbHelper = new HotCityDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // The delete, the inserts and the update-time row share one transaction;
            // endTransaction in the finally commits only when setTransactionSuccessful was
            // reached, so an exception leaves the old rows in place.
            db.beginTransaction();
            // Old rows are removed by the requested country and language, the same key used for
            // the update-time row below.
            int rows = db.delete(
                    "hot_city",
                    "country=? AND language=?",
                    new String[] {countryCode, language});
            Logger.log(
                    TAG,
                    "delete old data from hot_city table where country=%s and language=%s, row=%d",
                    countryCode,
                    language,
                    rows);
            ContentValues values = new ContentValues();
            Logger.log(TAG, "insert HOT CITY to table");
            for (int i = 0; i < cityList.size(); i++) {
                CityInfo city = cityList.get(i);
                // The values object is reused, so it is cleared before each city.
                values.clear();
                values.put("city_id", city.getCityId());
                values.put("name", city.getName());
                values.put("country", city.getCountryCode());
                values.put("language", language);
                values.put("type", city.getCityType());
                long _id = db.insert("hot_city", null, values);
                Logger.log(
                        TAG,
                        "insert into hot_city table, _id:%d, cityId:%s, name:%s, country:%s, "
                                + "language:%s, type:%s",
                        _id,
                        city.getCityId(),
                        city.getName(),
                        city.getCountryCode(),
                        language,
                        city.getCityType());
            }

            long time = System.currentTimeMillis();
            values.clear();
            values.put("update_time", time);
            values.put("country", countryCode);
            values.put("language", language);
            // update existing row
            rows = db.update(
                    "hot_city_update",
                    values,
                    "country=? AND language=?",
                    new String[] {countryCode, language});
            Logger.log(TAG, "update update_time to hot_city_update table, row:%d", rows);
            // Zero updated rows means no row exists yet for this country and language, so one is
            // inserted, e.g. on the first refresh for a new pair.
            if (rows == 0) {
                long _id = db.insert("hot_city_update", null, values);
                Logger.log(TAG, "insert update_time to hot_city_update table, _id:%d", _id);
            }
            db.setTransactionSuccessful();

            Intent broadIntent = new Intent("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST");
            // Receivers can tell a scheduled refresh (true) from a started-service one (false).
            broadIntent.putExtra("extra_hot_city_background", isJobMode);
            context.sendBroadcast(broadIntent);

        } finally {
            db.endTransaction();
            dbHelper.close();
        }
    }
}
