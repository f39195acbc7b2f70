/*
 * Packs the parameters of one database job together with its work. run() is the single entry point
 * that BaseDbManager calls, and it routes the stored parameters to whichever execute form the
 * subclass overrides.
 */
package com.bravimex.weathergo.data.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * One unit of database work with result type R, run by BaseDbManager on an open database. The
 * parameters are given to the constructor. A task overrides either the array form of execute,
 * which gets all parameters, or the single form, which gets the first one (null when none).
 */
public abstract class SQLiteTask<R, P> {
    protected final P[] params;

    @SafeVarargs
    protected SQLiteTask(P... params) {
        this.params = params;
    }

    public R execute(SQLiteDatabase db, P[] params) {
        // A null or empty parameter array reaches the single form as null. Any parameters after
        // the first are dropped.
        return execute(db, params != null && params.length > 0 ? params[0] : null);
    }

    public R execute(SQLiteDatabase db, P param) {
        // A task that overrides neither form ends up here, and the manager catches this exception
        // and returns null.
        throw new UnsupportedOperationException();
    }

    /**
     * final, so every task enters through the array form with its own stored parameters.
     */
    public final R run(SQLiteDatabase db) {
        return execute(db, params);
    }
}
