/*
 * Stores wallpaper themes in a SQLite table and keeps WallpaperThemeDataCache in step with
 * inserts, updates and selection. Each public call wraps its work in a DbTask inner class and
 * hands it to submitTask, which runs it inside a TransactionTask transaction. The inner tasks call
 * the private query, insert and update helpers, which all share the one database from
 * BaseDatabaseManager. One instance is created through getInstance, and its constructor queues a
 * task that adds the default theme with id 0 when that row is missing. Adding themes merges the
 * incoming list with stored rows by theme id and compares versions to choose between insert,
 * update or skip.
 */
package com.bravimex.weathergo.wallpaper.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weathergo.wallpaper.callback.ThemeDataListener;
import com.bravimex.weathergo.wallpaper.callback.ThemeListCallback;
import com.bravimex.weathergo.wallpaper.database.WallpaperTable;
import com.bravimex.weathergo.wallpaper.storage.DbTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the WallpaperData table. Work goes through submitTask, so public methods return
 * at once and listeners are called on the executor thread. The status column stores status: 8
 * marks the selected theme, 7 a theme that lost selection, and 2 a newly added one.
 */
public class WallpaperDbManager extends BaseDatabaseManager {

    // Singleton instance.
    private static WallpaperDbManager instance;
    /**
     * The application context taken in getInstance; it is used only to reach
     * WallpaperThemeDataCache.
     */
    private Context context;

    /**
     * Lazily creates the instance on the first call; a null context before the instance exists
     * returns null rather than throwing.
     */
    public static synchronized WallpaperDbManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new WallpaperDbManager(context.getApplicationContext());
        }
        return instance;
    }

    private WallpaperDbManager(Context context) {
        super(context);
        this.context = context;
        // Queued from the constructor, so the default-theme check is the first task this instance
        // submits.
        addDefaultTheme();
    }

    /**
     * Add a list of theme data to WallpaperData table.
     */
    public synchronized void addThemes(@NonNull List<WallpaperThemeData> themeDatas, ThemeDataListener listener) {
        Logger.log("WallpaperDbManager", "[addWallpaperThemeData]");
        // synchronized covers only queueing the task; the merge itself runs later on the executor
        // thread, and the listener is called from there.
        submitTask(new AddThemesTask(themeDatas, listener));
    }

    /**
     * Copy the old status to the new theme when the file name is unchanged
     * or the old status is 1 or 2.
     */
    private boolean copyThemeFields(WallpaperThemeData oldTheme, WallpaperThemeData newTheme) {
        // Returns whether the new theme should be written: true after copying the status, false
        // when the file names differ and the old status is neither 1 nor 2. Example: old zip a.zip
        // with status 7 and new zip b.zip give false, so AddThemesTask keeps the old row even
        // though the version rose.
        if (oldTheme != null && newTheme != null) {
            if (oldTheme.getFileName().equals(newTheme.getFileName())) {
                newTheme.setStatus(oldTheme.getStatus());
                return true;
            }

            if (oldTheme.getStatus() == 1 ||
                    oldTheme.getStatus() == 2) {
                newTheme.setStatus(oldTheme.getStatus());
                return true;
            }
        }

        return false;
    }

    private void addDefaultTheme() {
        Logger.log("WallpaperDbManager", "[addDefaultWallpaperThemeData]");
        submitTask(new AddDefaultThemeTask());
    }

    /**
     * Theme id 0 named default with status 8, so on a fresh table the default theme is the one
     * that queryCurrentTheme finds.
     */
    private WallpaperThemeData createDefaultTheme() {
        WallpaperThemeData theme = new WallpaperThemeData();
        theme.setThemeId(0);
        theme.setName("default");
        theme.setStatus(8);
        return theme;
    }

    /**
     * Get theme datas from WallpaperData table.
     */
    public void getThemes(ThemeListCallback listener) {
        // The callback receives null rather than an empty list when the table has no rows, and is
        // not called at all if the task is dropped.
        Logger.log("WallpaperDbManager", "[getWallpaperThemeData]");
        submitTask(new LoadThemesTask(listener));
    }

    /**
     * Update theme status in WallpaperData table.
     */
    public void updateThemeStatus(WallpaperThemeData theme) {
        Logger.log("WallpaperDbManager", "[updateWallpaperThemeStatus]");
        // Writes only the status column, matched by theme id; a null theme is ignored.
        if (theme != null) {
            submitTask(new UpdateStatusTask(theme));
        }
    }

    /**
     * Set current theme select.
     */
    public void selectTheme(WallpaperThemeData theme) {
        Logger.log("WallpaperDbManager", "[setWallpaperThemeSelect]");
        if (theme != null) {
            Logger.log("WallpaperDbManager", "[setWallpaperThemeSelect] : themeName = "+theme.getName());
            // The status and the cache change on the caller's thread at once. The table row
            // follows when SelectThemeTask runs, so the cache can show the selection before the
            // row does.
            theme.setStatus(8);
            WallpaperThemeDataCache.getInstance(context).setCurrentTheme(theme);
            submitTask(new SelectThemeTask(theme));
        }
    }

    private List<WallpaperThemeData> queryAllThemes() {
        Cursor themeCursor = null;
        Logger.log("WallpaperDbManager", "[queryWallpaperThemeData]");
        // Returns null, not an empty list, when the database is null or the table has no rows. The
        // finally block closes the cursor on every path, including the early return.
        if (database != null) {
            try {
                themeCursor = database.query(
                        "WallpaperData",
                        WallpaperTable.columns,
                        null,
                        null,
                        null,
                        null,
                        null);
                // The cursor must be on the first row before the do-while, because the loop reads
                // a row before it tests moveToNext.
                if (themeCursor != null && themeCursor.getCount() > 0 && themeCursor.moveToFirst()) {
                    List<WallpaperThemeData> themes = new ArrayList<WallpaperThemeData>();
                    do {
                        WallpaperThemeData theme = readTheme(themeCursor);
                        themes.add(theme);
                    } while (themeCursor.moveToNext());
                    Logger.log("WallpaperDbManager", "[queryWallpaperThemeData] size = "+themes.size());
                    return themes;
                }
            } finally {
                if (themeCursor != null) {
                    themeCursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Reads the first row whose theme_id matches, or returns null if there is none.
     */
    private WallpaperThemeData queryThemeById(int themeId) {
        Cursor themeCursor = null;
        if (database != null) {
            try {
                themeCursor = database.query("WallpaperData",
                        WallpaperTable.columns,
                        "theme_id=?",
                        new String[]{String.valueOf(themeId)},
                        null,
                        null,
                        null);
                if (themeCursor != null && themeCursor.getCount() > 0 && themeCursor.moveToFirst()) {
                    return readTheme(themeCursor);
                }
            } finally {
                if (themeCursor != null) {
                    themeCursor.close();
                }
            }
        }
        return null;
    }

    private WallpaperThemeData queryCurrentTheme() {
        Cursor themeCursor = null;
        if (database != null) {
            try {
                // Status 8 marks the selection; if several rows hold it, only the first row the
                // query returns is used.
                themeCursor = database.query("WallpaperData",
                        WallpaperTable.columns,
                        "status=?",
                        new String[]{String.valueOf(8)},
                        null,
                        null,
                        null);
                if (themeCursor != null && themeCursor.getCount() > 0 && themeCursor.moveToFirst()) {
                    return readTheme(themeCursor);
                }
            } finally {
                if (themeCursor != null) {
                    themeCursor.close();
                }
            }
        }
        return null;
    }

    private synchronized void insertTheme(WallpaperThemeData theme, boolean needRefreshCache) {
        if (database != null) {
            // insert returns the new row id, or -1 on failure, so only a positive value counts as
            // success, and only then can the cache gain the theme.
            long row = database.insert("WallpaperData", null, buildContentValues(theme));
            if (row > 0) {
                Logger.log("WallpaperDbManager", "[insertWallpaperThemeData] : success");
                if (needRefreshCache) {
                    WallpaperThemeDataCache.getInstance(context).addTheme(theme);
                }
            } else {
                Logger.log("WallpaperDbManager", "[insertWallpaperThemeData] : fail");
            }
        }
    }

    private void updateTheme(WallpaperThemeData theme, boolean needRefreshCache) {
        if (database != null) {
            // Overwrites every column built below for the row with this theme id; the cache is
            // refreshed when asked, even if no row matched.
            database.update(
                    "WallpaperData",
                    buildContentValues(theme),
                    "theme_id=?",
                    new String[]{String.valueOf(theme.getThemeId())});
            if (needRefreshCache) {
                WallpaperThemeDataCache.getInstance(context).updateTheme(theme);
            }
        }
    }

    /**
     * Build: ContentValues from WallpaperThemeData.
     */
    private ContentValues buildContentValues(WallpaperThemeData themeData) {
        ContentValues values = new ContentValues();

        // Columns do not all match field names: path holds folder, small_img holds previewPath,
        // big_img holds images and zip holds fileName. readTheme must read back this same
        // mapping.
        values.put("theme_id", themeData.getThemeId());
        values.put("name", themeData.getName());
        values.put("path", themeData.getFolder());
        values.put("status", themeData.getStatus());
        values.put("small_img", themeData.getPreviewPath());

        // Images are joined with semicolons; for example, [a.jpg, b.jpg] becomes a.jpg;b.jpg. A
        // null or empty list leaves big_img out of the values, so an insert stores no value there
        // and an update leaves the stored list as it was.
        if (themeData.getImages() != null && themeData.getImages().size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < themeData.getImages().size(); i++) {
                builder.append(themeData.getImages().get(i));
                if (i < themeData.getImages().size() - 1) {
                    builder.append(";");
                }
            }
            values.put("big_img", builder.toString());
        }
        values.put("zip", themeData.getFileName());
        values.put("zip_size", themeData.getZipSize());
        values.put("zip_download_size", themeData.getZipDownloadSize());
        values.put("version", themeData.getVersion());

        return values;
    }

    /**
     * Holds only the status, so status updates leave every other column untouched.
     */
    private ContentValues buildStatusValues(WallpaperThemeData theme) {
        ContentValues values = new ContentValues();
        values.put("status", theme.getStatus());
        return values;
    }

    /**
     * Read: WallpaperThemeData from Cursor.
     */
    private WallpaperThemeData readTheme(Cursor cursor) {
        WallpaperThemeData data = new WallpaperThemeData();

        data.setThemeId(cursor.getInt(cursor.getColumnIndex("theme_id")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setFolder(cursor.getString(cursor.getColumnIndex("path")));
        data.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        data.setPreviewPath(cursor.getString(cursor.getColumnIndex("small_img")));

        // Splits big_img back on semicolons, so a.jpg;b.jpg gives two entries; a null or empty
        // column leaves the theme's image list unset.
        String images = cursor.getString(cursor.getColumnIndex("big_img"));
        if (!TextUtils.isEmpty(images)) {
            List<String> imageList = new ArrayList<String>();
            String[] array = images.split(";");
            for (String item: array) {
                imageList.add(item);
            }
            data.setImages(imageList);
        }
        data.setFileName(cursor.getString(cursor.getColumnIndex("zip")));
        data.setZipSize(cursor.getLong(cursor.getColumnIndex("zip_size")));
        data.setZipDownloadSize(cursor.getLong(cursor.getColumnIndex("zip_download_size")));
        data.setVersion(cursor.getInt(cursor.getColumnIndex("version")));

        return data;
    }

    /**
     * 1. set the currently selected theme, if it is another one, to status 7
     * 2. save the status of the new theme
     */
    private class SelectThemeTask implements DbTask {

        WallpaperThemeData theme;

        SelectThemeTask(WallpaperThemeData theme) {
            this.theme = theme;
        }

        @Override
        public void run() {
            // Demotes the previous selection to 7 in the cache and the table before saving the new
            // theme. The rows are written here, in this transaction, so a selection queued right
            // after this one finds this theme as the current one.
            if (database != null) {
                // Example: row 3 holds status 8 and theme 5 is selected; row 3 is rewritten with 7
                // and row 5 with 8. If no row holds 8, or the current theme has the same id, only
                // the new theme's status is written.
                WallpaperThemeData currentTheme = queryCurrentTheme();
                if (currentTheme != null && currentTheme.getThemeId() != theme.getThemeId()) {
                    currentTheme.setStatus(7);
                    WallpaperThemeDataCache.getInstance(context).updateStatus(
                            currentTheme.getThemeId(), 7);
                    // These run directly, not through submitTask, so both writes share the
                    // transaction already open around this task and commit or roll back together.
                    new UpdateStatusTask(currentTheme).run();
                    new UpdateStatusTask(theme).run();
                } else {
                    new UpdateStatusTask(theme).run();
                }
            }
        }
    }

    private class UpdateStatusTask implements DbTask {

        WallpaperThemeData theme;

        UpdateStatusTask(WallpaperThemeData theme) {
            this.theme = theme;
        }

        @Override
        public void run() {
            // Updates by theme id only, so a theme with no stored row is not inserted; the update
            // then changes nothing.
            if (database != null) {
                database.update("WallpaperData",
                        buildStatusValues(theme),
                        "theme_id=?",
                        new String[]{String.valueOf(theme.getThemeId())}
                );
            }
        }
    }

    private class LoadThemesTask implements DbTask {

        ThemeListCallback listener;

        LoadThemesTask(ThemeListCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Runs on the executor thread, so the callback also runs there and not on the caller's
            // thread.
            if (listener != null) {
                listener.onThemesLoaded(queryAllThemes());
            }

        }
    }

    private class AddDefaultThemeTask implements DbTask {

        @Override
        public void run() {
            // Inserts the default only if no row has id 0, and leaves the cache unchanged.
            WallpaperThemeData theme = queryThemeById(0);
            if (theme == null) {
                insertTheme(createDefaultTheme(), false);
            }
        }
    }

    private class AddThemesTask implements DbTask {

        List<WallpaperThemeData> themeDatas;
        ThemeDataListener listener;
        AddThemesTask(List<WallpaperThemeData> themeDatas, ThemeDataListener listener) {
            this.themeDatas = themeDatas;
            this.listener = listener;
        }
        @Override
        public void run() {
            boolean changed = false;
            // Indexes stored rows by theme id. An incoming theme with an unknown id is inserted
            // with status 2; a known id is updated only when its version is higher and
            // copyThemeFields agrees; every other theme is skipped. Example: stored id 4 at
            // version 2 and incoming id 4 at version 3 with the same zip name keep the stored
            // status and rewrite the row.
            List<WallpaperThemeData> oldThemeList = queryAllThemes();
            if (oldThemeList != null && oldThemeList.size() > 0) {
                Map<Integer, WallpaperThemeData> oldThemes = new HashMap<Integer, WallpaperThemeData>();
                for (WallpaperThemeData themeData : oldThemeList) {
                    oldThemes.put(themeData.getThemeId(), themeData);
                }
                for (WallpaperThemeData theme : themeDatas) {
                    if (oldThemes.get(theme.getThemeId()) == null) {
                        theme.setStatus(2);
                        insertTheme(theme, true);
                        changed = true;
                    } else {
                        WallpaperThemeData oldTheme = oldThemes.get(theme.getThemeId());
                        if (oldTheme.getVersion() < theme.getVersion()) {
                            if (copyThemeFields(oldTheme, theme)) {
                                updateTheme(theme, true);
                            }
                        }
                    }
                }
            } else {
                // With no stored rows, the default theme is inserted first, into both the table
                // and the cache, and every incoming theme follows as new with status 2.
                insertTheme(createDefaultTheme(), true);
                for (WallpaperThemeData theme : themeDatas) {
                    theme.setStatus(2);
                    insertTheme(theme, true);
                    changed = true;
                }
            }
            // changed is true only when at least one theme was inserted; version updates alone
            // leave it false.
            if (listener != null) {
                listener.onFinished(changed);
            }

        }
    }
}
