/*
 * Holds one row of the app_usage table: usage data for a single app on one child's device over one
 * cycle. Each field is annotated with its column name and the name of its getter. The
 * four-argument constructor fills the values that say which child, device and cycle the row
 * belongs to, while the app name, package name and time string are filled afterward through
 * setters. The time values can be given either as a ready string or as a list of longs that is
 * converted to a string first.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.List;

/**
 * PARENT APP USAGE INFO
 */
@DbTable(ParentAppUsageTable.TABLE_NAME)
public class ParentAppUsageTable {
    private static final String TAG = "ParentAppUsageTable";
    /**
     * table col: package name
     */
    public static final String COLUMN_PACKAGE_NAME = "packageName";
    /**
     * table col: student id
     */
    public static final String COLUMN_STUDENT_ID = "studentId";
    /**
     * table col: device id
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";
    /**
     * table col: cycle time
     */
    public static final String COLUMN_CYCLE_TIME = "cycleTime";
    /**
     * table col: granularity
     */
    public static final String COLUMN_GRANULARITY = "granularity";
    /**
     * table col: app name
     */
    public static final String COLUMN_APP_NAME = "appName";
    /**
     * table col: time string
     */
    public static final String COLUMN_TIME_STRING = "timeString";
    /**
     * table name
     */
    public static final String TABLE_NAME = "app_usage";

    @DbColumn(value = ParentAppUsageTable.COLUMN_APP_NAME, getterMethodName = "getAppName")
    private String mAppName;

    @DbColumn(value = ParentAppUsageTable.COLUMN_CYCLE_TIME, getterMethodName = "getCycleTime")
    private long mCycleTime;

    @DbColumn(value = ParentAppUsageTable.COLUMN_DEVICE_ID, getterMethodName = "getDeviceId")
    private String mDeviceId;

    @DbColumn(value = ParentAppUsageTable.COLUMN_GRANULARITY, getterMethodName = "getGranularity")
    private int mGranularity;

    @DbColumn(value = ParentAppUsageTable.COLUMN_PACKAGE_NAME, getterMethodName = "getPackageName")
    private String mPackageName;

    @DbColumn(value = ParentAppUsageTable.COLUMN_STUDENT_ID, getterMethodName = "getStudentId")
    private String mStudentId;

    @DbColumn(value = ParentAppUsageTable.COLUMN_TIME_STRING, getterMethodName = "getTimeString")
    private String mTimeString;

    /**
     * Leaves every field null or zero, so all values must come from setters.
     */
    public ParentAppUsageTable() {
    }

    /**
     * Sets only the student, device, cycle time and granularity; mAppName, mPackageName and
     * mTimeString stay null until their setters are called.
     */
    public ParentAppUsageTable(String studentId, String deviceId, long cycleTime, int granularity) {
        mStudentId = studentId;
        mDeviceId = deviceId;
        mCycleTime = cycleTime;
        mGranularity = granularity;
    }

    public String getAppName() {
        return mAppName;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public String getTimeString() {
        return mTimeString;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setCycleTime(long cycleTime) {
        mCycleTime = cycleTime;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    /**
     * Stores the string unchanged; this overload suits a value that has already been converted
     * from a list.
     */
    public void setTimeString(String timeString) {
        mTimeString = timeString;
    }

    /**
     * 将list<Long>转化为String类型
     *
     * @param timeList timeList
     */
    public void setTimeString(List<Long> timeList) {
        // Converts the list with GsonUtil.toJson and keeps only the resulting string, so later
        // changes to timeList do not show up in this row.
        mTimeString = GsonUtil.toJson(timeList);
    }
}
