package com.bravimex.weathergo.wallpaper.storage;

/**
 * 数据库任务，由 BaseDatabaseManager 在事务中执行。
 */

public interface DbTask extends Runnable {
}
