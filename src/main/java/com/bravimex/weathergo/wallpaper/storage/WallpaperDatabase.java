/*
 * Opens one shared wallpaper.db at schema version 1 through a SQLiteOpenHelper and hands out its
 * writable database. Creation and upgrades both step through upgradeToVersion, one version at a
 * time.
 */
package com.bravimex.weathergo.wallpaper.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.weathergo.wallpaper.database.WallpaperTable;

public class WallpaperDatabase {

    /**
     * WallpaperOpenHelper就是父类SQLiteOpenHelper的子类，这里super()方法传了两个关键参数，一个是wallpaper.db数据库，一个是数据库的版本
     */
    private WallpaperOpenHelper openHelper;

    private static WallpaperDatabase instance;

    /**
     * Keeps the application context, not the caller's; the context must be non-null on the first
     * call.
     */
    public static synchronized WallpaperDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private WallpaperDatabase (Context context) {
        openHelper = new WallpaperOpenHelper(context);
    }

    public SQLiteDatabase getDatabase() {
        // getWritableDatabase opens the file, creating it and running onCreate on first use.
        return openHelper != null ? openHelper.getWritableDatabase() : null;
    }

    private final class WallpaperOpenHelper extends SQLiteOpenHelper {

        public WallpaperOpenHelper(Context context) {
            super(context, "wallpaper.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creation is treated as an upgrade from version 0, so a new file goes through the
            // same steps as an existing one brought up to date.
            onUpgrade(db, 0, 1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies each version in turn; for example, old 0 and new 1 run only case 1, which
            // builds the tables. A new schema version needs both the number passed to super and a
            // matching case.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                upgradeToVersion(db, version);
            }
        }

        /**
         * SQLiteOpenHelper throws on a downgrade by default; this empty override lets a downgrade
         * proceed and leaves the schema unchanged.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        private void upgradeToVersion(SQLiteDatabase db, int version) {
            switch (version) {
                case 1:
                    createTables(db);
                    break;
            }
        }

        private void createTables(SQLiteDatabase db) {
            WallpaperTable table = new WallpaperTable();
            table.recreateTable(db);
        }
    }

}
