/*
 * Defines the SQLite schema, content URI and column-name set for the launch_app_table table.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

/**
 * launch apps table
 */
public class LaunchAppTable implements BaseColumns {
    /**
     * add app_name column
     */
    public static final String COLUMN_APP_NAME = "app_name";
    /**
     * add is_app_remove column
     */
    public static final String COLUMN_IS_APP_REMOVED = "is_app_removed";
    /**
     * add package_name column
     */
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    /**
     * create table sql
     */
    public static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS launch_app_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , package_name TEXT , "
                    + "app_name TEXT , is_app_removed INTEGER );";
    /**
     * drop table sql
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS launch_app_table";
    /**
     * Access table path
     */
    public static final String PATH = "content://com.huawei.parentcontrol/launch_app_table";
    /**
     * table name
     */
    public static final String TABLE_NAME = "launch_app_table";
    /**
     * uri.
     */
    public static final Uri URI = Uri.parse(PATH);
    /**
     * Holds _ID from BaseColumns plus the three declared columns, so every column of CREATE_SQL is
     * listed. None of the three has NOT NULL or a default, so rows may hold nulls there.
     */
    private static final Set<String> COLUMN_SET = new HashSet<>();

    static {
        COLUMN_SET.add(LaunchAppTable._ID);
        COLUMN_SET.add(LaunchAppTable.COLUMN_PACKAGE_NAME);
        COLUMN_SET.add(LaunchAppTable.COLUMN_APP_NAME);
        COLUMN_SET.add(LaunchAppTable.COLUMN_IS_APP_REMOVED);
    }

    /**
     * Private, so the class is used only through its static constants and getColumnSet.
     */
    private LaunchAppTable() {
    }

    /**
     * Returns the shared static set itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static final Set<String> getColumnSet() {
        return COLUMN_SET;
    }
}
