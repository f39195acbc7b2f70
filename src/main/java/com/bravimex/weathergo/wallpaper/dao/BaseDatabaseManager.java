/*
 * Base for table managers: it holds the shared wallpaper database and runs each DbTask on the
 * package executor, wrapped in a TransactionTask.
 */
package com.bravimex.weathergo.wallpaper.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.download.ExecutorManager;
import com.bravimex.weathergo.wallpaper.storage.DbTask;
import com.bravimex.weathergo.wallpaper.storage.WallpaperDatabase;

import java.util.concurrent.ExecutorService;

public class BaseDatabaseManager {

    protected SQLiteDatabase database;
    BaseDatabaseManager(Context context) {
        // Fetched once at construction; TransactionTask reads this field directly.
        database = WallpaperDatabase.getInstance(context).getDatabase();
    }

    protected void submitTask(DbTask task) {
        // With no database, or with no executor below, the task is dropped and only logged, so its
        // listener is never called.
        if (database == null) {
            Logger.log("BaseDatabaseManager", "database is null, can not submit task");
            return;
        }

        ExecutorService executor = ExecutorManager.getInstance().getPackageExecutor();
        if (executor != null) {
            executor.submit(new TransactionTask(this, task));
        }
    }

}
