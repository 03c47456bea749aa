/*
 * Holds one row of the phone_usage table: the usage data stored for one student and device at a
 * given granularity and cycle time. The @DbTable and @DbColumn annotations tie the class to its
 * table and each field to a column, and each column annotation also names the getter that reads
 * the field. The four-argument constructor fills the identifying columns, and the time string and
 * data type are set afterwards through setters. The time string can be given as ready text or
 * built from a list of longs, which setTimeString(List) serializes to JSON.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.List;

/**
 * Table-That-Describ PhoneUsage For Child Device
 */
@DbTable(value = ParentPhoneUsageTable.TABLE_NAME)
public class ParentPhoneUsageTable {
    public static final String TABLE_NAME = "phone_usage";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_GRANULARITY = "granularity";

    public static final String COLUMN_CYCLE_TIME = "cycleTime";

    public static final String COLUMN_TIME_STRING = "timeString";

    public static final String COLUMN_DATA_TYPE = "dataType";

    private static final String TAG = "ParentPhoneUsageTable";

    /**
     * The getter is named here as a plain string, so renaming getStudentId (or any getter named in
     * the annotations below) must be matched in its annotation.
     */
    @DbColumn(value = COLUMN_STUDENT_ID, getterMethodName = "getStudentId")
    private String mStudentId;

    @DbColumn(value = COLUMN_DEVICE_ID, getterMethodName = "getDeviceId")
    private String mDeviceId;

    /**
     * Stored as an int, unlike the cycle time, which needs a long.
     */
    @DbColumn(value = COLUMN_GRANULARITY, getterMethodName = "getGranularity")
    private int mGranularity;

    @DbColumn(value = COLUMN_CYCLE_TIME, getterMethodName = "getCycleTime")
    private long mCycleTime;

    /**
     * Holds text only, either passed in directly or produced from a list by setTimeString(List).
     */
    @DbColumn(value = COLUMN_TIME_STRING, getterMethodName = "getTimeString")
    private String mTimeString;

    @DbColumn(value = COLUMN_DATA_TYPE, getterMethodName = "getDataType")
    private String mDataType;

    /**
     * Leaves every field at its Java default: null strings and zero numbers.
     */
    public ParentPhoneUsageTable() {
    }

    /**
     * Only the student, device, granularity and cycle time are filled here, so mTimeString and
     * mDataType stay null until their setters are called.
     */
    public ParentPhoneUsageTable(String studentId, String deviceId, int granularity, long cycleTime) {
        mStudentId = studentId;
        mDeviceId = deviceId;
        mGranularity = granularity;
        mCycleTime = cycleTime;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public String getDataType() {
        return mDataType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public String getTimeString() {
        return mTimeString;
    }

    public void setCycleTime(long cycleTime) {
        mCycleTime = cycleTime;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    /**
     * Stores the text as given, with no parsing or checks.
     */
    public void setTimeString(String timeString) {
        mTimeString = timeString;
    }

    /**
     * Because both overloads share a name, a call with a bare null literal matches both and does
     * not compile, so the caller must cast it to pick one.
     */
    public void setTimeString(List<Long> timeList) {
        /* the list is stored in the database column as a serialized string */
        mTimeString = GsonUtil.toJson(timeList);
    }
}
