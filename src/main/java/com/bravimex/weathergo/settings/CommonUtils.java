/*
 * Static helpers shared across the app: they test network and location state, keep small values in
 * the default SharedPreferences (location and update timestamps, flags, a refresh stamp, one saved
 * CityInfo), look up config values in two XML files, and start or schedule the auto-update,
 * location and hot-city services either as started services or as JobScheduler jobs. A
 * weather-used setting lives in a content provider, where a read creates the row with 0 when none
 * exists. The methods share no fields; what links them is the preference keys and the provider row
 * that matching save, load and clear methods read and write.
 */
package com.bravimex.weathergo.settings;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.Window;

import com.bravimex.config.ApeConfigParser;
import com.bravimex.system.SystemPropertyReader;
import com.bravimex.weathergo.AutoUpdateJobService;
import com.bravimex.weathergo.LocationUpdateJobService;
import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.services.HotCityUpdateJobService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtils {

	public static String appPackage = "com.bravimex.weathergo";
	/**
	 * True when there is an active network whose NetworkInfo reports it available, and false when
	 * the system has no active network. Unlike isWifiConnected, being available does not require
	 * the network to be connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}

    /**
     * Requires all three: an active network, in CONNECTED state, of Wi-Fi type, so a connected
     * mobile network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Stored under location_time and read back by getLocationTime; commit writes synchronously, so
     * a read right after sees the new value.
     */
    public static void saveLocationTime(Context context, long time) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("location_time", time);
        editor.commit();
    }

    public static void clearLocationTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("location_time");
        editor.commit();
    }

    /**
     * Returns 0 when the key was never saved or was removed by clearLocationTime, so 0 means no
     * recorded location time.
     */
    public static long getLocationTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getLong("location_time", 0);
    }

    public static void saveDefaultCityAdded(Context context, boolean added) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_default_city_added", added);
        editor.commit();
    }

    /**
     * False until saveDefaultCityAdded(context, true) has run.
     */
    public static boolean isDefaultCityAdded(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("is_default_city_added", false);
    }

    /**
     * Builds the display string as the version_name resource followed by the package versionName,
     * so a prefix of "V" and a versionName of "2.1" give "V2.1". Returns null when context or the
     * PackageManager is null, or when any exception, such as a missing package, is caught.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            if (context != null) {
                final PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    version = packageInfo.versionName;
                    version = context.getString(R.string.version_name) + version;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Looks the name up through ApeConfigParser on the fixed path first, and falls back to
     * readSystemConfig only when that gives null or an empty string; configType is used only by
     * the fallback. The result can be null when the fallback finds nothing either.
     */
    public static String getConfigValue(Context mCxt, String configType, String configName) {
        String result = "";
        String filePath = "/etc/apps/ApeWeather3/config.xml";
        ApeConfigParser configParser = new ApeConfigParser(mCxt, filePath);
        result = configParser.getValue(configName, "");
        Logger.warn("CommonUtils", "ApeConfigParser: result = " + result);
        if (result == null || result.isEmpty()) {
            result = readSystemConfig(configType, configName);
        }
        return result;
    }

    /**
     * Scans every start tag of the system-partition file in document order and returns the value
     * attribute of the first tag whose type attribute equals configType (or "default" when that is
     * null) and whose name attribute equals configName. For <item type="default" name="x"
     * value="y"/> and a call with (null, "x") it returns "y". Returns null when the file cannot be
     * opened, configName is null, nothing matches or parsing fails.
     */
    public static String readSystemConfig(String configType, String configName) {
        String result = null;
        FileReader reader = null;
        File configFile = new File(Environment.getRootDirectory(), "etc/weather3_config.xml");
        try {
            reader = new FileReader(configFile);
        } catch (FileNotFoundException e) {
            Logger.warn("CommonUtils", "Can't open " + Environment.getRootDirectory()+"/etc/weather3_config.xml");
            return result;
        }

        String type = configType;
        String attrType = "";
        String name = "";
        String value = "";
        if (type == null) {
            type = "default";
        }
        // This check runs after the reader is open, so the reader must be closed here before
        // returning.
        if (configName == null) {
            closeReader(reader);
            return result;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // An attribute missing from a tag comes back as null, and
                        // type.equals(null) is false, so tags without a type never match.
                        attrType = parser.getAttributeValue(null, "type");
                        name = parser.getAttributeValue(null, "name");
                        value = parser.getAttributeValue(null, "value");
                        Logger.debug("CommonUtils", "eventType = " + eventType + "; tagName = " + tagName +
                                "; type = " + attrType + "; name = " + name + "; value = " + value);
                        if (type.equals(attrType) && configName.equals(name)) {
                            // Returning from inside the try still runs the finally block, which
                            // closes the reader.
                            return value;
                        }
                        break;
                }
                eventType = parser.next();
            }
        }catch (XmlPullParserException e) {
            Logger.debug("CommonUtils","XmlPullParserException");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.debug("CommonUtils","IOException");
            e.printStackTrace();
        } finally {
            closeReader(reader);
        }
        return result;
    }

    /**
     * Accepts null and logs and swallows any IOException, so callers need no try block of their
     * own.
     */
    private static void closeReader(FileReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the secure LOCATION_MODE setting, falling back to LOCATION_MODE_OFF when it is absent.
     */
    public static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * Any mode other than OFF, including sensors-only or battery-saving, counts as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        return getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Job 1001 runs AutoUpdateJobService periodically whenever any network is up, and is persisted
     * across reboots. Scheduling again with the same id replaces the pending job, so repeated
     * calls do not stack.
     */
    public static void startAutoUpdateService(Context context) {
        Logger.debug("CommonUtils", "startAutoUpdateService");

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (js != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1001,
                    new ComponentName(context, AutoUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // Four hours: 4 * 60 * 60 * 1000 = 14,400,000 ms.
            builder.setPeriodic(4 * 60 * 60 * 1000);
            builder.setPersisted(true);
            js.schedule(builder.build());
        }
    }

    /**
     * Starts AutoUpdateJobService directly rather than through the scheduler. With a null or empty
     * city the intent carries neither action nor extra; otherwise it carries the DEFAULT_CITY
     * action and the id under default_id.
     */
    public static void startAutoUpdateWithCity(Context context, String defaultCity) {
        Intent intent = new Intent(context, AutoUpdateJobService.class);
        if (!TextUtils.isEmpty(defaultCity)) {
            intent.setAction("com.bravimex.weathergo.DEFAULT_CITY");
            intent.putExtra("default_id", defaultCity);
        }
        context.startService(intent);
    }

    /**
     * One-shot job 1003 with the same network rule, which puts the city id in the job extras under
     * default_id only when it is non-empty. Its id differs from the periodic job 1001, so
     * scheduling it does not replace that job.
     */
    public static void scheduleAutoUpdateWithId(Context context, String defaultCity) {
        Logger.debug("CommonUtils", "startAutoUpdateServceWithId");

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (js != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1003,
                    new ComponentName(context, AutoUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            if (!TextUtils.isEmpty(defaultCity)) {
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("default_id", defaultCity);
                builder.setExtras(bundle);
            }
            builder.setPersisted(true);
            js.schedule(builder.build());
        }
    }

    /**
     * The manual and foreground extras are added only for manual requests, and a non-manual call
     * sends a bare intent. Here extra_located_manual is a boolean, while scheduleManualLocation
     * stores an int under the same key.
     */
    public static void startLocationUpdate(Context context, boolean isManual) {
        Intent intent = new Intent(context, LocationUpdateJobService.class);
        if (isManual) {
            intent.putExtra("extra_located_manual", isManual);
            intent.putExtra("extra_located_foreground", true);
        }
        context.startService(intent);
    }

    /**
     * Stops a started instance of the location service; this does not cancel jobs scheduled
     * through JobScheduler.
     */
    public static void stopLocationService(Context context) {
        Intent intent = new Intent(context, LocationUpdateJobService.class);
        context.stopService(intent);
    }

    /**
     * Periodic job 1002 for location updates every 14,400,000 ms (4 h); it needs any network and
     * is persisted across reboots.
     */
    public static void scheduleLocationService(Context context) {
        Logger.info("CommonUtils", "startLocationService");

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (js != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1002,
                    new ComponentName(context, LocationUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPersisted(true);
            builder.setPeriodic(4 * 60 * 60 * 1000);
            js.schedule(builder.build());
        }
    }

    /**
     * One-shot job 1004 that passes id to LocationUpdateJobService as an int extra. Its id differs
     * from 1002, so it leaves the periodic location job in place.
     */
    public static void scheduleManualLocation(Context context, int id) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (js != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1004,
                    new ComponentName(context, LocationUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("extra_located_manual", id);
            builder.setExtras(bundle);
            builder.setPersisted(true);
            js.schedule(builder.build());
        }
    }

    /**
     * Starts HotCityUpdateJobService as a plain started service with no network constraint;
     * scheduleHotCityUpdate is the job-based alternative.
     */
    public static void startHotCityUpdate(Context context) {
        Intent intent = new Intent(context, HotCityUpdateJobService.class);
        context.startService(intent);
    }

    /**
     * One-shot job 1006, persisted across reboots, that waits for any network.
     */
    public static void scheduleHotCityUpdate(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (js != null) {
            JobInfo.Builder builder = new JobInfo.Builder(1006,
                    new ComponentName(context, HotCityUpdateJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setPersisted(true);
            js.schedule(builder.build());
        }
    }

    /**
     * Sets the need_update flag; setNeedLocation below does the same for need_location.
     */
    public static void setNeedUpdate(Context context,boolean needed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("need_update",needed);
        editor.commit();
    }

    public static void setNeedLocation(Context context,boolean needed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("need_location",needed);
        editor.commit();
    }

    /**
     * update_time follows the same save, clear and get pattern as location_time, with 0 meaning no
     * recorded time.
     */
    public static void saveUpdateTime(Context context, long time) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("update_time", time);
        editor.commit();
    }

    public static void clearUpdateTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("update_time");
        editor.commit();
    }

    public static long getUpdateTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getLong("update_time", 0);
    }

    /**
     * Setting the flag to false also stamps refresh_time with the current time, which starts the
     * ten-minute window that isRefreshNeeded checks. Setting it to true keeps the old stamp.
     */
    public static void setRefreshNeeded(Context context, boolean needed) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if (!needed) {
            editor.putLong("refresh_time", System.currentTimeMillis());
        }
        editor.putBoolean("refresh_need", needed);
        editor.commit();
    }

    /**
     * Removes both keys, after which isRefreshNeeded returns true because refresh_time reads as 0.
     */
    public static void clearRefreshState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("refresh_time");
        editor.remove("refresh_need");
        editor.commit();
    }

    /**
     * True when the stored flag is true or the last stamp is more than 10 * 60 * 1000 = 600,000 ms
     * from now. After setRefreshNeeded(false) at time t, a check at t + 5 min gives false and a
     * check at t + 11 min gives true. Because of Math.abs, a stamp lying in the future, for
     * example after the clock is set back, is measured the same way.
     */
    public static boolean isRefreshNeeded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean needed = sp.getBoolean("refresh_need", false);
        long preTime = sp.getLong("refresh_time", 0);
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - preTime) > (10 * 60 * 1000)) {
            needed = true;
        }
        return needed;
    }

    /**
     * Stores each CityInfo field under its own cityinfo_ key in a single commit. Passing a null
     * field to putString removes that key, so the field reads back as "". cityInfo must not be
     * null.
     */
    public static void saveCityInfo(Context context, final CityInfo cityInfo)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cityinfo_id",cityInfo.getCityId());
        editor.putString("cityinfo_mSourceType",cityInfo.getSourceType());
        editor.putString("cityinfo_name",cityInfo.getName());
        editor.putString("cityinfo_country",cityInfo.getCountry());
        editor.putString("cityinfo_countryID",cityInfo.getCountryId());
        editor.putString("cityinfo_countryCode",cityInfo.getCountryCode());
        editor.putString("cityinfo_admin1",cityInfo.getAdmin1());
        editor.putString("cityinfo_admin1ID",cityInfo.getAdmin1Id());
        editor.putString("cityinfo_admin2",cityInfo.getAdmin2());
        editor.putString("cityinfo_admin2ID",cityInfo.getAdmin2Id());
        editor.putString("cityinfo_admin3",cityInfo.getAdmin3());
        editor.putString("cityinfo_admin3ID",cityInfo.getAdmin3Id());
        editor.putString("cityinfo_latitude",cityInfo.getLatitude());
        editor.putString("cityinfo_longitude",cityInfo.getLongitude());
        editor.commit();
    }

    /**
     * Removes every key that saveCityInfo writes.
     */
    public static void clearCityInfo(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cityinfo_id");
        editor.remove("cityinfo_mSourceType");
        editor.remove("cityinfo_name");
        editor.remove("cityinfo_country");
        editor.remove("cityinfo_countryID");
        editor.remove("cityinfo_countryCode");
        editor.remove("cityinfo_admin1");
        editor.remove("cityinfo_admin1ID");
        editor.remove("cityinfo_admin2");
        editor.remove("cityinfo_admin2ID");
        editor.remove("cityinfo_admin3");
        editor.remove("cityinfo_admin3ID");
        editor.remove("cityinfo_latitude");
        editor.remove("cityinfo_longitude");
        editor.commit();
    }

    /**
     * Always returns a new CityInfo. Fields that were never saved, or were cleared, come back as
     * empty strings rather than null, so a blank id means no city is stored.
     */
    public static CityInfo loadCityInfo(Context context)
    {
        CityInfo cityInfo = new CityInfo();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        cityInfo.setCityId(sp.getString("cityinfo_id", ""));
        cityInfo.setSourceType(sp.getString("cityinfo_mSourceType", ""));
        cityInfo.setName(sp.getString("cityinfo_name", ""));
        cityInfo.setCountry(sp.getString("cityinfo_country", ""));
        cityInfo.setCountryId(sp.getString("cityinfo_countryID", ""));
        cityInfo.setCountryCode(sp.getString("cityinfo_countryCode", ""));
        cityInfo.setAdmin1(sp.getString("cityinfo_admin1", ""));
        cityInfo.setAdmin1Id(sp.getString("cityinfo_admin1ID", ""));
        cityInfo.setAdmin2(sp.getString("cityinfo_admin2", ""));
        cityInfo.setAdmin2Id(sp.getString("cityinfo_admin2ID", ""));
        cityInfo.setAdmin3(sp.getString("cityinfo_admin3", ""));
        cityInfo.setAdmin3Id(sp.getString("cityinfo_admin3ID", ""));
        cityInfo.setLatitude(sp.getString("cityinfo_latitude", ""));
        cityInfo.setLongitude(sp.getString("cityinfo_longitude", ""));
        return cityInfo;
    }

    /**
     * Changes cityInfo in place, and only when its country id equals one fixed value. It then
     * copies the admin2 id and name into the city id and name if the admin2 id matches a fixed
     * value, or else the admin1 pair if the admin1 id matches another; all other input is left
     * unchanged.
     */
    public static void correctCityInfo(CityInfo cityInfo) {
        if ("23424759".equals(cityInfo.getCountryId())) {
            if ("23706470".equals(cityInfo.getAdmin2Id())) {
                cityInfo.setCityId(cityInfo.getAdmin2Id());
                cityInfo.setName(cityInfo.getAdmin2());
            } else if ("2344791".equals(cityInfo.getAdmin1Id())) {
                cityInfo.setCityId(cityInfo.getAdmin1Id());
                cityInfo.setName(cityInfo.getAdmin1());
            }
        }
    }

    /**
     * Upserts weather_used into the settings provider: the row with the first _ID found is
     * updated, and a new row is inserted when none is found. Returns true only when the insert
     * gives a URI or the update changes at least one row, and only then broadcasts the
     * settings-changed action.
     */
    public static boolean setWeatherUsed(Context context, int weatherUsed) {
		long startTime = System.currentTimeMillis();
        Uri uri = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");
        ContentValues values = new ContentValues();
        values.put("weather_used", weatherUsed);

        boolean result = false;
        int id = -1;
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; any further rows are ignored.
                    id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                }
            }
            cursor.close();
        }

        if (id == -1) {
            try {
                Uri nUri = cr.insert(uri, values);
                if (nUri != null) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            int r = cr.update(uri, values, BaseColumns._ID + "=" + id, null);

            if (r > 0) {
                result = true;
            }
        }

        if (result) {
            Intent intent = new Intent();
            intent.setAction("android.ape.weather.setting.changed");
            context.sendBroadcast(intent);
        }
		Logger.debug("CommonUtils", "[setWeatherUsed], dur:" + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * Returns weather_used from the first row. When the provider has no row, or the stored value
     * is -1, it writes 0 through setWeatherUsed, which also broadcasts, and returns 0, so the
     * first read creates the row.
     */
    public static int getWeatherUsed(Context context) {
        long startTime = System.currentTimeMillis();
        Uri uri = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");
        int weather = -1;

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    weather = cursor.getInt(cursor.getColumnIndex("weather_used"));
                }
            }
            cursor.close();
        }

        if (weather == -1) {
            weather = 0;
            setWeatherUsed(context, weather);
        }
        Logger.debug("CommonUtils", "[getWeatherUsed], value:" + weather + ", dur:" + (System.currentTimeMillis() - startTime));
        return weather;
    }

    /**
     * Ignores the provider and always returns 0, which makes isWeatherUsedDefault always true.
     */
    public static int getFixedWeatherUsed(Context context) {
        int weatherUsed = 0;
        return weatherUsed;
    }

    public static boolean isWeatherUsedDefault(Context context) {
        return getFixedWeatherUsed(context) == 0;
    }

    /**
     * Looks in the ApeWeather folder under external storage for debug_theme.jpg, then .png, then
     * .jpeg, and returns true if any of them is a regular file.
     */
    public static boolean hasDebugTheme() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ApeWeather";
        File themeFile = new File(root, "debug_theme.jpg");
        if (themeFile == null || !themeFile.isFile()) {
            themeFile = new File(root, "debug_theme.png");
        }
        if (themeFile == null || !themeFile.isFile()) {
            themeFile = new File(root, "debug_theme.jpeg");
        }
        return themeFile != null && themeFile.isFile();
    }

    /**
     * Uses the same lookup order as hasDebugTheme and decodes the first file found. Returns null
     * when no file exists or when BitmapFactory cannot decode it.
     */
    public static Bitmap loadDebugThemeBitmap() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ApeWeather";
        Bitmap bitmap = null;

        File themeFile = new File(root, "debug_theme.jpg");
        if (themeFile == null || !themeFile.isFile()) {
            themeFile = new File(root, "debug_theme.png");
        }
        if (themeFile == null || !themeFile.isFile()) {
            themeFile = new File(root, "debug_theme.jpeg");
        }

        if (themeFile != null && themeFile.isFile()) {
            bitmap = BitmapFactory.decodeFile(themeFile.getAbsolutePath());
        }

        return bitmap;
    }

    /**
     * A non-empty ro.com.google.gmsversion system property is taken as enough, and true is
     * returned without asking Play services. Otherwise the result is true only when
     * GoogleApiAvailability reports SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED; the second counts
     * because the services are installed, though out of date.
     */
    public static boolean isGoogleServicesAvailable(Context context) {
    	boolean isAvailable = true;
    	String googleServicesVersion = SystemPropertyReader.get("ro.com.google.gmsversion", "");
    	if (TextUtils.isEmpty(googleServicesVersion)) {
        	GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            if (googleApiAvailability == null) {
            	return false;
            } else {
            	int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
            	if (ConnectionResult.SUCCESS != resultCode && (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED != resultCode)) {
            	    return false;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Sets or clears SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR on the decor view and keeps the other
     * visibility bits. The flag exists only from API 26, hence the version check, and older
     * versions are left untouched.
     */
    public static void setLightStatusBar(Activity activity, boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = activity.getWindow();
            View view = window.getDecorView();
            if (view != null) {
                int vis = view.getSystemUiVisibility();
                if (isLight) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                view.setSystemUiVisibility(vis);
            }
        }
    }

}
