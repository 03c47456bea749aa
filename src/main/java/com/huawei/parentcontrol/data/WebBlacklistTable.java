package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The data table of the URL blacklist database structure
 */
public class WebBlacklistTable implements BaseColumns {
    /**
     * table_name
     */
    public static final String TABLE_NAME = "web_blacklist";

    /**
     * domain
     */
    public static final String COLUMN_DOMAIN = "domain";

    /**
     * created_time
     */
    public static final String COLUMN_CREATED_TIME = "created_time";

    /**
     * Create database Sql statement
     */
    public static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + COLUMN_DOMAIN + " TEXT , " + COLUMN_CREATED_TIME
                    + " TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) );";

    /**
     * The data table drop database Sql statement
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Url
     */
    public static final String PATH = "content://com.huawei.parentcontrol" + "/" + TABLE_NAME;

    /**
     * The data table operating uri
     */
    public static final Uri URI = Uri.parse("content://com.huawei.parentcontrol" + "/" + TABLE_NAME);

    /**
     * Holds constants only and is never instantiated. created_time defaults to the local date with
     * no time of day, so entries added on the same day share one value.
     */
    private WebBlacklistTable() {
    }
}
