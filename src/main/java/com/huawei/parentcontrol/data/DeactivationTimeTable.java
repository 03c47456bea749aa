/*
 * Declares the SQLite schema and content URI for stored deactivation rules: one row per rule, with
 * start and end minutes and the day string in the same form DeactivationTimeRule parses.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class DeactivationTimeTable implements BaseColumns {
    public static final String TABLE_NAME = "deactivation_time";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_START_TIME = "start_time";

    public static final String COLUMN_END_TIME = "end_time";

    public static final String COLUMN_DAYS = "days";

    public static final String PATH = "content://com.huawei.parentcontrol/" + TABLE_NAME;

    public static final Uri URI = Uri.parse(PATH);

    /**
     * The id autoincrements, both times are required, and days default to all seven days when not
     * given.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " "
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + COLUMN_START_TIME + " INTEGER NOT NULL , "
            + COLUMN_END_TIME + " INTEGER NOT NULL , "
            + COLUMN_DAYS + " TEXT DEFAULT '1,2,3,4,5,6,7');";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static final Set<String> COLUMN_SET = new HashSet<String>();

    static {
        COLUMN_SET.add(COLUMN_ID);
        COLUMN_SET.add(COLUMN_START_TIME);
        COLUMN_SET.add(COLUMN_END_TIME);
        COLUMN_SET.add(COLUMN_DAYS);
    }

    private DeactivationTimeTable() {
    }

    /**
     * Returns the shared set itself, so any change made by a caller affects every later caller.
     */
    public static final Set<String> getColumnSet() {
        return COLUMN_SET;
    }
}
