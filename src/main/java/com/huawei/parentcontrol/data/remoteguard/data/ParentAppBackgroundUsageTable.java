/*
 * Row model for the app_background_usage table. Each @DbColumn names its column and the getter
 * that reads its value, so renaming a getter requires the same change to getterMethodName. A row
 * keys one student's device by cycle time and granularity, and holds a package name, an app name
 * and the background times as a single JSON string. The four-argument constructor fills only the
 * key fields, and the rest are set afterwards.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.List;

@DbTable(ParentAppBackgroundUsageTable.TABLE_NAME)
public class ParentAppBackgroundUsageTable {
    public static final String TABLE_NAME = "app_background_usage";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_CYCLE_TIME = "cycleTime";

    public static final String COLUMN_GRANULARITY = "granularity";

    public static final String COLUMN_PACKAGE_NAME = "packageName";

    public static final String COLUMN_APP_NAME = "appName";

    /**
     * The background times live in this one text column rather than in separate columns.
     */
    public static final String COLUMN_BACKGROUND_TIME_STRING = "backgroundTimeString";

    private static final String TAG = "ParentAppBackgroundUsageTable";

    @DbColumn(
            value = COLUMN_STUDENT_ID,
            getterMethodName = "getStudentId")
    private String mStudentId;

    @DbColumn(
            value = COLUMN_DEVICE_ID,
            getterMethodName = "getDeviceId")
    private String mDeviceId;

    @DbColumn(
            value = COLUMN_CYCLE_TIME,
            getterMethodName = "getCycleTime")
    private long mCycleTime;

    @DbColumn(
            value = COLUMN_GRANULARITY,
            getterMethodName = "getGranularity")
    private int mGranularity;

    @DbColumn(
            value = COLUMN_PACKAGE_NAME,
            getterMethodName = "getPackageName")
    private String mPackageName;

    @DbColumn(
            value = COLUMN_APP_NAME,
            getterMethodName = "getAppName")
    private String mAppName;

    /**
     * Stored as text, so whoever reads it must parse the JSON back into values.
     */
    @DbColumn(
            value = COLUMN_BACKGROUND_TIME_STRING,
            getterMethodName = "getBackgroundTimeString")
    private String mBackgroundTimeString;

    /**
     * Leaves every field at its default: strings null, cycle time and granularity 0.
     */
    public ParentAppBackgroundUsageTable() {
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getBackgroundTimeString() {
        return mBackgroundTimeString;
    }

    /**
     * Serializes the list through GsonUtil, so the entire list ends up in this one text column.
     */
    public void setBackgroundTimeString(List<Long> backgroundTimeStringArray) {
        this.mBackgroundTimeString = GsonUtil.toJson(backgroundTimeStringArray);
    }

    /**
     * Stores the text exactly as given, without checking that it is valid JSON.
     */
    public void setBackgroundTimeString(String backgroundTimeString) {
        this.mBackgroundTimeString = backgroundTimeString;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    public void setCycleTime(long mCycleTime) {
        this.mCycleTime = mCycleTime;
    }

    public void setGranularity(int mGranularity) {
        this.mGranularity = mGranularity;
    }

    /**
     * Package name, app name and background times remain null until their setters are called.
     */
    public ParentAppBackgroundUsageTable(
            String mStudentId, String mDeviceId, long mCycleTime, int mGranularity) {
        this.mStudentId = mStudentId;
        this.mDeviceId = mDeviceId;
        this.mCycleTime = mCycleTime;
        this.mGranularity = mGranularity;
    }
}
