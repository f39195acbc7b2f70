/*
 * Base for database managers: subclasses supply the SQLiteOpenHelper, and init must run before any
 * task. Tasks run synchronously on the caller's thread, and the monitor on this manager keeps
 * reads and writes from overlapping. A null result means either that the task returned null or
 * that it failed, and callers cannot tell these apart.
 */
package com.bravimex.weathergo.data.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.weathergo.data.sqlite.SQLiteTask;

import java.lang.ref.WeakReference;

/**
 * Holds the open helper and runs SQLiteTasks on the calling thread, one at a time. Reads return
 * the task's result; writes run inside a transaction. Both return null when the task throws.
 */
public abstract class BaseDbManager {
    /**
     * A weak reference, so getContext can return null once the context is collected.
     */
    protected WeakReference<Context> contextRef;
    private SQLiteOpenHelper openHelper;

    public void init(Context context) {
        // The application context is kept, so the helper does not hold an activity alive, and the
        // incoming context is used only when no application context exists.
        Context appCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        contextRef = new WeakReference<>(appCtx);
        // A second init replaces the helper, so the old one's connection is closed.
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = createOpenHelper(appCtx);
    }

    public abstract SQLiteOpenHelper createOpenHelper(Context context);

    protected Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    @SuppressWarnings("unchecked")
    protected synchronized <R> R executeRead(SQLiteTask task) {
        try {
            // If init has not run, openHelper is null. The resulting NullPointerException is
            // caught below and the method returns null.
            SQLiteDatabase db = openHelper.getReadableDatabase();
            return (R) task.run(db);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected synchronized <R> R executeWrite(SQLiteTask task) {
        SQLiteDatabase db;
        try {
            db = openHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // beginTransaction sits outside the try, so endTransaction in finally runs only for a
        // transaction that was actually started.
        db.beginTransaction();
        try {
            R result = (R) task.run(db);
            // When the task throws, this line is skipped, so endTransaction rolls back every
            // change the task made.
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.endTransaction();
        }
    }
}
