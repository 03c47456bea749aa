/*
 * Defines the schema and content URI of a key/value table: each row has an autoincrement id plus
 * free-text key and value columns. CREATE_SQL and DROP_SQL are the statements that build or remove
 * the table.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.huawei.parentcontrol.provider.ContentProviders;

public class ContentRatingInfo implements BaseColumns {
    public static final String TABLE_NAME = "content_rating_info";
    /**
     * The URI is the provider authority URI followed by the table name, so changing either one
     * changes where this table is reached.
     */
    public static final String PATH = ContentProviders.AUTHORITY_URI + "/" + TABLE_NAME;
    public static final Uri URI = Uri.parse(PATH);
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    public static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT "
                    + ", " + COLUMN_KEY + " TEXT "
                    + ", " + COLUMN_VALUE + " TEXT "
                    + ");";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private ContentRatingInfo() {
    }
}
