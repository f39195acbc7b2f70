/*
 * Saves one location fix in the default SharedPreferences and reads it back. A fix is created from
 * a BDLocation and written with save. load rebuilds it, or returns null, and matches decides
 * whether a new fix counts as the same place. The four keys are always written and removed
 * together.
 */
package com.bravimex.weathergo.location.saved;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;

/**
 * The last location fix that gave a city: its coordinates, city and district, kept in the
 * default preferences so that a later fix in the same place can reuse the located city.
 */
public class SavedCity {
    /**
     * The coordinates are stored as strings, because SharedPreferences has no double type.
     */
    private static final String KEY_LATITUDE = "saved_city_latitude";
    private static final String KEY_LONGITUDE = "saved_city_longitude";
    private static final String KEY_CITY = "saved_city_city";
    private static final String KEY_DISTRICT = "saved_city_district";

    /**
     * Fixes closer than this, in metres, are in the same place.
     */
    private static final float SAME_PLACE_DISTANCE = 1000f;

    private double latitude;
    private double longitude;
    private String city;
    private String district;

    /**
     * Used only by load, which fills the fields from preferences.
     */
    private SavedCity() {
    }

    public SavedCity(BDLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        city = location.getCity();
        district = location.getDistrict();
    }

    public void save(Context context) {
        // apply writes in the background, so a load called right after this one reads the new
        // values from the in-memory preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_LATITUDE, String.valueOf(latitude))
                .putString(KEY_LONGITUDE, String.valueOf(longitude))
                .putString(KEY_CITY, city)
                .putString(KEY_DISTRICT, district)
                .apply();
    }

    /**
     * Returns null when no fix is saved.
     */
    public static SavedCity load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lat = prefs.getString(KEY_LATITUDE, null);
        String lon = prefs.getString(KEY_LONGITUDE, null);
        // A missing or empty coordinate means nothing is saved. City and district may still be
        // null after a successful load.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return null;
        }
        SavedCity saved = new SavedCity();
        try {
            saved.latitude = Double.parseDouble(lat);
            saved.longitude = Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return null;
        }
        saved.city = prefs.getString(KEY_CITY, null);
        saved.district = prefs.getString(KEY_DISTRICT, null);
        return saved;
    }

    public static void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(KEY_LATITUDE)
                .remove(KEY_LONGITUDE)
                .remove(KEY_CITY)
                .remove(KEY_DISTRICT)
                .apply();
    }

    /**
     * True when the fix is in the same place: the same named city and district, or less than
     * SAME_PLACE_DISTANCE away.
     */
    public boolean matches(BDLocation location) {
        if (location == null) {
            return false;
        }
        // Names are compared first. An empty saved city skips this check. TextUtils.equals counts
        // two null districts as equal, so the same city without any district matches.
        if (!TextUtils.isEmpty(city) && city.equals(location.getCity())
                && TextUtils.equals(district, location.getDistrict())) {
            return true;
        }
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]. A saved fix with no city
        // is compared only by distance.
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(),
                distance);
        // For example, fixes 800 m apart match, and fixes 1200 m apart do not, unless the names
        // matched above.
        return distance[0] < SAME_PLACE_DISTANCE;
    }

    @Override
    public String toString() {
        return "SavedCity[latitude:" + latitude + ", longitude:" + longitude + ", city:" + city
                + ", district:" + district + "]";
    }
}
