/*
 * Holds the schema of the top app table, which stores the bundled package-to-kind list, and the
 * SQL to create or drop it.
 */
package com.huawei.parentcontrol.data.appkindinfo.database;

import android.provider.BaseColumns;

public class TopAppTable implements BaseColumns {
    /**
     * top_app表
     */
    public static final String TABLE_NAME = "top_app_table";

    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE, type_id INTEGER)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private TopAppTable() {

    }
}
