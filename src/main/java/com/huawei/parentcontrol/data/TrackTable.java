/*
 * Defines the SQL and content URI for the track table, whose action, date and time columns are all
 * non-null text, so each insert must supply all three.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Track table.
 */
public class TrackTable implements BaseColumns {
    /**
     * The table name
     */
    public static final String TABLE_NAME = "track_table";

    public static final String COLUMN_ACTION = "action";

    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_TIME = "time";

    /**
     * Date and time are stored as separate text columns with no default.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_ACTION + " TEXT NOT NULL,"
            + COLUMN_DATE + " TEXT NOT NULL," + COLUMN_TIME + " TEXT NOT NULL);";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String PATH = "content://com.huawei.parentcontrol" + "/" + TABLE_NAME;

    public static final Uri URI = Uri.parse("content://com.huawei.parentcontrol" + "/" + TABLE_NAME);

    /**
     * Time
     */
    private String mTime;

    public String getTime() {
        return mTime;
    }

    /**
     * Stores its argument in mTime, the value getTime returns.
     */
    public void setAppName(String time) {
        mTime = time;
    }
}
