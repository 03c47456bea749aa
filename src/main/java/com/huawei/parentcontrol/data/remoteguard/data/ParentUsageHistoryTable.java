/*
 * Holds one row of the usage_report_history table: a per-student, per-device marker for one cycle
 * time that records whether usage history data exists. The four-argument constructor fills every
 * column, and the getters and setters follow the field names. Each field is bound to its column by
 * @DbColumn, and the table name comes from TABLE_NAME through @DbTable.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * Table-That-Describ PhoneUsage history For Child Device
 */
@DbTable(value = ParentUsageHistoryTable.TABLE_NAME)
public class ParentUsageHistoryTable {
    public static final String TABLE_NAME = "usage_report_history";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_CYCLE_TIME = "cycleTime";

    /**
     * The column name hasUsageHistoryData differs from the constant's wording, so queries must use
     * this constant rather than a retyped name.
     */
    public static final String COLUMN_HAS_HISTORY_USAGE_DATA = "hasUsageHistoryData";

    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    @DbColumn(COLUMN_CYCLE_TIME)
    private long mCycleTime;

    /**
     * Kept as an int rather than a boolean; this class does not limit which values it may hold.
     */
    @DbColumn(COLUMN_HAS_HISTORY_USAGE_DATA)
    private int mHasUsageHistoryData;

    public ParentUsageHistoryTable() {
    }

    /**
     * Fills every column; the student and device ids are not checked for null.
     */
    public ParentUsageHistoryTable(String studentId, String deviceId, long cycleTime, int hasUsageHistoryData) {
        mStudentId = studentId;
        mDeviceId = deviceId;
        mCycleTime = cycleTime;
        mHasUsageHistoryData = hasUsageHistoryData;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getHasUsageHistoryData() {
        return mHasUsageHistoryData;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setCycleTime(long cycleTime) {
        mCycleTime = cycleTime;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setHasUsageHistoryData(int hasUsageHistoryData) {
        mHasUsageHistoryData = hasUsageHistoryData;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }
}
