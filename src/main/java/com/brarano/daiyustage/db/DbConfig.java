/*
 * Supplies the xUtils database settings: a fixed file name, schema version 1 and transactions
 * enabled. Each call builds a fresh DaoConfig.
 */
package com.brarano.daiyustage.db;

import org.xutils.DbManager;

//本地数据库配置
public class DbConfig {
    private static final String DB_NAME = "daiyustage.db";
    private static final int DB_VERSION = 1;

    private DbConfig() {
    }

    public static DbManager.DaoConfig getDaoConfig() {
        return new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setAllowTransaction(true);
    }
}
