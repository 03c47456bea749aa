/*
 * Holds the schema of the usage table as SQL strings: creating and dropping the table, adding
 * columns to tables created without the background and all-device columns, and the content URI for
 * reaching it.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Time usage info table.
 */
public class TimeUsageInfoTable implements BaseColumns {
    /**
     * The table name
     */
    public static final String TABLE_NAME = "time_usage_info";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_PACKAGE_NAME = "package_name";

    public static final String COLUMN_GROUP_ID = "group_id";

    public static final String COLUMN_TIME = "time";

    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_BACKGROUND_TIME = "background_time";

    public static final String COLUMN_ALL_DEVICE_TIME_USAGE = "all_device_time_usage";

    public static final String COLUMN_ALL_DEVICE_BACKGROUND_USAGE = "all_device_background_usage";

    /**
     * When an insert omits them, the date column takes the local date and background_time takes 0.
     */
    public static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + COLUMN_TYPE + " INTEGER , " + COLUMN_PACKAGE_NAME + " TEXT , "
                    + COLUMN_GROUP_ID + " INTEGER , " + COLUMN_ALL_DEVICE_TIME_USAGE + " INTEGER , " + COLUMN_ALL_DEVICE_BACKGROUND_USAGE + " INTEGER , " + COLUMN_BACKGROUND_TIME
                    + " INTEGER DEFAULT 0, " + COLUMN_DATE + " TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) , " + COLUMN_TIME + " INTEGER);";

    public static final String ADD_BACKGROUND_TIME = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_BACKGROUND_TIME + " INTEGER DEFAULT 0";

    /**
     * Unlike background_time, the two all-device columns have no default, so rows that existed
     * before the ALTER hold NULL in them.
     */
    public static final String ADD_ALL_DEVICE_TIME_USAGE = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_ALL_DEVICE_TIME_USAGE + " " + "INTEGER ";

    public static final String ADD_ALL_DEVICE_BACKGROUND_USAGE = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_ALL_DEVICE_BACKGROUND_USAGE + " " + "INTEGER ";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * PATH and URI are built from the same string, one kept as text and one parsed.
     */
    public static final String PATH = "content://com.huawei.parentcontrol" + "/" + TABLE_NAME;

    public static final Uri URI = Uri.parse("content://com.huawei.parentcontrol" + "/" + TABLE_NAME);

    private TimeUsageInfoTable() {
    }
}
