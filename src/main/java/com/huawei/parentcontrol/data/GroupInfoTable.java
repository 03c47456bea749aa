/*
 * Defines the SQLite schema of the group_info table, its content URI and the column names returned
 * by getColumnSet.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

/**
 * database gourp table
 */
public class GroupInfoTable implements BaseColumns {
    /**
     * Adds group_background_time with default 0 to a group_info table that lacks it. CREATE_SQL
     * already declares this column, and SQLite rejects adding a column that exists.
     */
    public static final String ADD_GROUP_BACKGROUND_TIME = "ALTER TABLE group_info ADD group_background_time "
            + "INTEGER NOT NULL DEFAULT 0;";
    public static final String COLUMN_GROUP_BACKGROUND_TIME = "group_background_time";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_GROUP_NAME = "group_name";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TYPE = "type";
    /**
     * group_id is the autoincrement key, so this table has no _id column from BaseColumns. The
     * type and time defaults equal GroupInfo.TYPE_NONE and GroupInfo.TIME_DEFAULT.
     */
    public static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS group_info (group_id INTEGER PRIMARY KEY AUTOINCREMENT , group_name TEXT NOT "
                    + "NULL , type INTEGER DEFAULT 0 , group_background_time INTEGER DEFAULT 0 , time INTEGER DEFAULT "
                    + "30);";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS group_info";
    public static final String PATH = "content://com.huawei.parentcontrol/group_info";
    public static final String TABLE_NAME = "group_info";
    public static final Uri URI = Uri.parse(PATH);
    /**
     * Filled once by the static block with the five declared columns; getColumnSet returns this
     * same mutable set to every caller.
     */
    private static final Set<String> COLUMN_SET = new HashSet<>();

    static {
        COLUMN_SET.add(GroupInfoTable.COLUMN_GROUP_ID);
        COLUMN_SET.add(GroupInfoTable.COLUMN_GROUP_NAME);
        COLUMN_SET.add(GroupInfoTable.COLUMN_TYPE);
        COLUMN_SET.add(GroupInfoTable.COLUMN_GROUP_BACKGROUND_TIME);
        COLUMN_SET.add(GroupInfoTable.COLUMN_TIME);
    }

    private GroupInfoTable() {
    }

    public static final Set<String> getColumnSet() {
        return COLUMN_SET;
    }
}
