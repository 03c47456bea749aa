/*
 * Declares the app_time table: its column names, the create and drop SQL, the content URI and a
 * set of valid column names. CREATE_SQL already defines every column. Each ALTER statement adds
 * one of the four NOT NULL DEFAULT 0 usage and background columns to a table created without them.
 * The class cannot be instantiated and serves only as a holder of constants.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class AppTimeTable implements BaseColumns {
    public static final String COLUMN_BACKGROUND_TIME = "background_time";
    public static final String COLUMN_BACKGROUND_TIME_USAGE = "background_time_usage";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_REAL_BACKGROUND_TIME_USAGE = "real_background_time_usage";
    public static final String COLUMN_REAL_TIME_USAGE = "real_time_usage";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TIME_TOTAL = "time_total";
    public static final String COLUMN_TIME_USAGE = "time_usage";
    public static final String COLUMN_USAGE_DATE = "usage_date";
    /**
     * usage_date defaults to the current local date, so an insert without a date is stamped with
     * today. The four columns also added by the ALTER statements appear here too, and SQLite
     * rejects an ALTER that adds a column which already exists. Run those statements only on a
     * table that lacks the column.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS app_time (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , usage_date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) , time_usage INTEGER , real_time_usage INTEGER  NOT NULL DEFAULT 0, day TEXT , time_total INTEGER , status INTEGER , background_time INTEGER  NOT NULL DEFAULT 0, background_time_usage INTEGER  NOT NULL DEFAULT 0, real_background_time_usage INTEGER  NOT NULL DEFAULT 0, group_id INTEGER  NOT NULL DEFAULT 0);";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS app_time";
    public static final String PATH = "content://com.huawei.parentcontrol/app_time";
    public static final String TABLE_NAME = "app_time";
    public static final Uri URI = Uri.parse(PATH);
    /**
     * The spaces on both sides keep the concatenated words apart. ADD_REAL_TIME_USAGE becomes
     * "ALTER TABLE app_time ADD real_time_usage INTEGER  NOT NULL DEFAULT 0;".
     */
    private static final String INTEGER = " INTEGER ";
    public static final String ADD_REAL_TIME_USAGE = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_REAL_TIME_USAGE + INTEGER + " NOT NULL DEFAULT 0;";
    public static final String ADD_BACKGROUND_TIME = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_BACKGROUND_TIME + INTEGER + " NOT NULL DEFAULT 0;";
    public static final String ADD_BACKGROUND_TIME_USAGE = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_BACKGROUND_TIME_USAGE + INTEGER + " NOT NULL DEFAULT 0;";
    public static final String ADD_REAL_BACKGROUND_TIME_USAGE = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_REAL_BACKGROUND_TIME_USAGE + INTEGER + " NOT NULL DEFAULT 0;";
    /**
     * Lists the twelve columns of CREATE_SQL, including _id. A new column must be added to
     * CREATE_SQL, to this set and, for existing tables, to an ALTER statement.
     */
    private static final Set<String> COLUMN_SET = new HashSet();

    static {
        COLUMN_SET.add("_id");
        COLUMN_SET.add(COLUMN_PACKAGE_NAME);
        COLUMN_SET.add(COLUMN_USAGE_DATE);
        COLUMN_SET.add(COLUMN_TIME_USAGE);
        COLUMN_SET.add(COLUMN_REAL_TIME_USAGE);
        COLUMN_SET.add("day");
        COLUMN_SET.add(COLUMN_TIME_TOTAL);
        COLUMN_SET.add("status");
        COLUMN_SET.add(COLUMN_BACKGROUND_TIME);
        COLUMN_SET.add(COLUMN_BACKGROUND_TIME_USAGE);
        COLUMN_SET.add(COLUMN_REAL_BACKGROUND_TIME_USAGE);
        COLUMN_SET.add("group_id");
    }

    private AppTimeTable() {
    }

    /**
     * Returns the shared static set itself rather than a copy, so any change a caller makes
     * affects every user of the class.
     */
    public static final Set<String> getColumnSet() {
        return COLUMN_SET;
    }
}
