/*
 * Describes the WallpaperData table for SQLite: a public list of its column names and a method
 * that drops the table and builds it again, so every stored row is lost on each rebuild.
 */
package com.bravimex.weathergo.wallpaper.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class WallpaperTable extends BaseTable {
    /**
     * Names follow the order of the CREATE statement below and must match it by hand, so adding a
     * column means editing both places.
     */
    public static String[] columns = new String[] {
            "_id",
            "theme_id",
            "name",
            "path",
            "status",
            "small_img",
            "big_img",
            "zip",
            "zip_size",
            "zip_download_size",
            "version"
    };

    /**
     * Runs DROP and then CREATE on the given open database; the caller owns the database and any
     * transaction around these two statements.
     */
    public void recreateTable(SQLiteDatabase db) {
        try {
            //删除数据
            db.execSQL("DROP TABLE IF EXISTS WallpaperData");
            //创建表 创建数据表时要完全照搬字段名称
            db.execSQL("CREATE TABLE WallpaperData(_id INTEGER PRIMARY KEY AUTOINCREMENT,theme_id INTEGER, name TEXT, path TEXT, status INTEGER, small_img TEXT, big_img TEXT, zip TEXT, zip_size LONG, zip_download_size LONG, version INTEGER);");
        } catch (SQLException e) {
            // An SQLException from either statement is printed and swallowed, so the method
            // returns normally even when the table was not rebuilt.
            e.printStackTrace();
        }
    }
}
