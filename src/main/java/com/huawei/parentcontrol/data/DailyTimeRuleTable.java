/*
 * Describes the free-time rule table: its content URI, table name, four column names and the SQL
 * to create and drop it. The columns are an autoincrement id, a text rule name, a required integer
 * total time, and a days text that defaults to all seven days when an insert omits it. COLUMN_SET
 * holds the same four names and is filled by the static block when the class loads.
 */
package com.huawei.parentcontrol.data;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

/**
 * 自由支配时间规则数据表定义
 */
public class DailyTimeRuleTable implements BaseColumns {
    /**
     * 最大规则数
     */
    public static final int MAX_RULE_COUNT = 7;
    public static final String PATH = "content://com.huawei.parentcontrol/time_rules";
    public static final Uri URI = Uri.parse(PATH);
    public static final String TABLE_NAME = "time_rules";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_RULE_NAME = "rule_name";
    public static final String COLUMN_TOTAL_TIME = "total_time";
    public static final String COLUMN_DAYS = "days";
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT " + ", " + COLUMN_RULE_NAME + " TEXT " + ", " + COLUMN_TOTAL_TIME
            + " INTEGER NOT NULL " + ", " + COLUMN_DAYS + " TEXT DEFAULT '1,2,3,4,5,6,7'" + ");";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final Set<String> COLUMN_SET = new HashSet<>();

    /**
     * 构造函数
     */
    private DailyTimeRuleTable() {
    }

    /**
     * 获得自由支配时间规则场景各属性列的名字集合
     *
     * @return 支配时间规则列名集合对象
     */
    public static final Set<String> getColumnSet() {
        // Returns the shared static set itself, so a caller that modifies it changes it for every
        // other caller.
        return COLUMN_SET;
    }

    static {
        COLUMN_SET.add(COLUMN_ID);
        COLUMN_SET.add(COLUMN_RULE_NAME);
        COLUMN_SET.add(COLUMN_TOTAL_TIME);
        COLUMN_SET.add(COLUMN_DAYS);
    }
}
