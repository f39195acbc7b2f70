/*
 * Runs one DbTask inside a transaction on the manager's database.
 */
package com.bravimex.weathergo.wallpaper.dao;

import com.bravimex.weathergo.wallpaper.storage.DbTask;

class TransactionTask implements Runnable {

    final BaseDatabaseManager manager;
    final DbTask task;

    TransactionTask(BaseDatabaseManager manager, DbTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        manager.database.beginTransaction();

        try {
            task.run();
            // Reached only if the task did not throw; otherwise endTransaction rolls back every
            // write and the exception is only printed.
            manager.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.database.endTransaction();
        }
    }
}
