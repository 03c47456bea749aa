/*
 * Holds the schema of the app table: one row per package name, with an integer kind and a source
 * text, plus the SQL that creates and drops it.
 */
package com.huawei.parentcontrol.data.appkindinfo.database;

import android.provider.BaseColumns;

public class AppTable implements BaseColumns {
    /**
     * app表
     */
    public static final String TABLE_NAME = "app_table";

    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE, type_id INTEGER, source TEXT)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private AppTable() {

    }
}
