/*
 * Maps every URI to a table by its first path segment and passes query, insert, update and delete
 * straight to SQLite with the caller's selection. Writes that change something call notifyChange
 * on the request URI. query registers that URI on its cursor, so open cursors on a table hear of
 * later writes to it.
 */
package com.bravimex.weathergo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Gives the weather database to other components: content://com.bravimex.weather3.provider/TABLE
 * (city, city_flags, city_view, weather_new, ...). Every write notifies its URI, and so observers
 * of CONTENT_URI with descendants.
 */
public class WeatherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.bravimex.weather3.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database itself is created or opened on the first
        // get...Database call.
        dbHelper = createDbHelper(getContext());
        return true;
    }

    /**
     * The database served, by table name; SettingsProvider serves its own.
     */
    protected SQLiteOpenHelper createDbHelper(Context context) {
        return new HotCityDbHelper(context);
    }

    private static String getTable(Uri uri) {
        if (uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = db.insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and then nothing is
        // notified.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The notification goes to the table URI, while the returned URI carries the new row id,
        // for example .../city/12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(getTable(uri), selection, selectionArgs);
        // A delete or update that matches no rows sends no notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
