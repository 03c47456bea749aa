/*
 * Defines the bedtime_table schema in SQLite: the provider URI, the column names, the CREATE and
 * DROP statements, and a set holding every column name. The set is filled once when the class
 * loads, and getColumnSet hands out that same HashSet.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

/**
 * 卧室时间
 *
 */
public class BedtimeTable implements BaseColumns {
    /**
     * The constant PATH
     */
    public static final String PATH = "content://com.huawei.parentcontrol/bedtime_table";

    /**
     * The constant URI
     */
    public static final Uri URI = Uri.parse(PATH);

    /**
     * The constant TABLE_NAME
     */
    public static final String TABLE_NAME = "bedtime_table";

    /**
     * 开关
     */
    public static final String COLUMN_BEDTIME_SWITCH_STATUS = "switch_status";

    /**
     * 开始时间
     */
    public static final String COLUMN_START_TIME = "start_time";

    /**
     * 结束时间
     */
    public static final String COLUMN_END_TIME = "end_time";

    /**
     * 卧室护眼是否开启
     */
    public static final String COLUMN_SATURATION_SWITCH_STATUS = "saturation_status";

    /**
     * 应用限制是否开启
     */
    public static final String COLUMN_APPLIMIT_SWITCH_STATUS = "applimit_status";

    /**
     * 是否弹出过软框
     */
    public static final String COLUMN_HAS_REMIND_DIALOG = "has_remind_dialog";

    /**
     * 是否正在显示软框
     */
    public static final String COLUMN_IS_SHOWING_DIALOG = "is_showing_dialog";

    /**
     * The constant CREATE_SQL
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
        + COLUMN_BEDTIME_SWITCH_STATUS + " INTEGER , "
        + COLUMN_START_TIME + " INTEGER , "
        + COLUMN_END_TIME + " INTEGER , "
        + COLUMN_SATURATION_SWITCH_STATUS + " INTEGER , "
        + COLUMN_APPLIMIT_SWITCH_STATUS + " INTEGER , "
        + COLUMN_HAS_REMIND_DIALOG + " INTEGER , "
        + COLUMN_IS_SHOWING_DIALOG + " INTEGER );";

    /**
     * The constant DROP_SQL
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Holds exactly the eight column names in CREATE_SQL, including _id.
     */
    private static final Set<String> COLUMN_SET = new HashSet<>();

    /**
     * Private constructor: the class is used only through its static constants and methods.
     */
    private BedtimeTable() {

    }

    static {
        // The _ID constant from BaseColumns is "_id", matching the key column in CREATE_SQL.
        COLUMN_SET.add(_ID);
        COLUMN_SET.add(COLUMN_BEDTIME_SWITCH_STATUS);
        COLUMN_SET.add(COLUMN_START_TIME);
        COLUMN_SET.add(COLUMN_END_TIME);
        COLUMN_SET.add(COLUMN_SATURATION_SWITCH_STATUS);
        COLUMN_SET.add(COLUMN_APPLIMIT_SWITCH_STATUS);
        COLUMN_SET.add(COLUMN_HAS_REMIND_DIALOG);
        COLUMN_SET.add(COLUMN_IS_SHOWING_DIALOG);
    }

    /**
     * Gets column set.
     *
     * @return the value of columnSet
     */
    public static final Set<String> getColumnSet() {
        // Returns the shared mutable set itself, so anything a caller adds or removes changes it
        // for every other user.
        return COLUMN_SET;
    }
}
