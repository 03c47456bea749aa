/*
 * Holds one row of the time_rules table: a named daily time allowance for a set of days, tied to a
 * child, a parent and a device. It implements BaseColumns, which brings the _ID and _COUNT names
 * into scope. A rule can be built empty and filled by setters, or copied in part from a
 * DailyTimeRule.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.provider.BaseColumns;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * TABLE: TIME RULES
 */
@DbTable(ParentDailyTimeRuleTable.TABLE_NAME)
public class ParentDailyTimeRuleTable implements BaseColumns {
    /**
     * TIME RULES
     */
    public static final String TABLE_NAME = "time_rules";

    /**
     * days column
     */
    public static final String COLUMN_DAYS = "days";

    /**
     * total time column
     */
    public static final String COLUMN_TOTAL_TIME = "totalTime";

    /**
     * student id column
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * rule name column
     */
    public static final String COLUMN_RULE_NAME = "ruleName";

    /**
     * parent id column
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * device id column
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /**
     * 最大规则个数
     */
    public static final int MAX_RULE_COUNT = 7;

    /**
     * Row id column; the literal "_id" is the same string as BaseColumns._ID, so this field lines
     * up with the standard id column name.
     */
    @DbColumn("_id")
    private int mId;

    @DbColumn(ParentDailyTimeRuleTable.COLUMN_STUDENT_ID)
    private String mStudentId;

    @DbColumn(ParentDailyTimeRuleTable.COLUMN_PARENT_ID)
    private String mParentId;

    @DbColumn(ParentDailyTimeRuleTable.COLUMN_DEVICE_ID)
    private String mDeviceId;

    @DbColumn(ParentDailyTimeRuleTable.COLUMN_RULE_NAME)
    private String mRuleName;

    @DbColumn(ParentDailyTimeRuleTable.COLUMN_TOTAL_TIME)
    private int mTotalTime;

    @DbColumn(ParentDailyTimeRuleTable.COLUMN_DAYS)
    private String mDays;

    public ParentDailyTimeRuleTable() {
    }


    public String getDays() {
        return mDays;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getId() {
        return mId;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setDays(String days) {
        mDays = days;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setRuleName(String ruleName) {
        mRuleName = ruleName;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setTotalTime(int totalTime) {
        mTotalTime = totalTime;
    }

    /**
     * 构造类
     *
     * @param data 日常时间数据
     */
    public ParentDailyTimeRuleTable(DailyTimeRule data) {
        // Copies only the rule name, days and total time; the row id and the student, parent and
        // device ids stay unset for setters to fill. A null rule gives the same empty object as
        // the no-argument constructor.
        if (data != null) {
            mRuleName = data.getRuleName();
            mDays = data.getDays();
            mTotalTime = data.getTotalTime();
        }
    }
}
