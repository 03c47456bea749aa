package com.huawei.parentcontrol.data.appkindinfo.database;

import android.provider.BaseColumns;

/**
 * Holds the table name and drop statement for the top app table.
 */
public class TopAppTable implements BaseColumns {
    /**
     * top_app表
     */
    public static final String TABLE_NAME = "top_app_table";

    /**
     * IF EXISTS lets the drop run even when the table was never created.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private TopAppTable() {

    }
}
