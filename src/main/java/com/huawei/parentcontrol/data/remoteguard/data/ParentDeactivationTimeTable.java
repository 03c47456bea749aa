/*
 * Holds one row of the deactivation_time table: a period from a start time to an end time on the
 * listed days, set for a child's device by a parent. DbColumn annotations tie the time, day and id
 * fields to their column names. The class declares no constructor, so rows are made with the
 * implicit no-argument one and filled through setters.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.provider.BaseColumns;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * 停用时间规则表
 *
 */
@DbTable(value = ParentDeactivationTimeTable.TABLE_NAME)
public class ParentDeactivationTimeTable implements BaseColumns {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "deactivation_time";

    /**
     * 列名： 自增Id
     */
    public static final String COLUMN_ID = "id";

    /**
     * 列名： 开始时间
     */
    public static final String COLUMN_START_TIME = "startTime";

    /**
     * 列名： 结束时间
     */
    public static final String COLUMN_END_TIME = "endTime";

    /**
     * 列名： 停用日期（星期几）
     */
    public static final String COLUMN_DAYS = "days";

    /**
     * 列名： 监护人孩子id
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * 列名： 监护人父母id
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * 列名： 设备Id
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /**
     * 自增id
     */
    private int mId;

    /**
     * 开始时间
     */
    @DbColumn(COLUMN_START_TIME)
    private int mStartTime;

    /**
     * 结束时间
     */
    @DbColumn(COLUMN_END_TIME)
    private int mEndTime;

    /**
     * 停用日期（星期几）
     */
    @DbColumn(COLUMN_DAYS)
    private String mDays;

    /**
     * 家长id
     */
    @DbColumn(COLUMN_PARENT_ID)
    private String mParentId;

    /**
     * 孩子id
     */
    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    /**
     * 设备id
     */
    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    public String getDays() {
        return mDays;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getEndTime() {
        return mEndTime;
    }

    /**
     * mId, the only field without a DbColumn annotation, is written in this class only by setId.
     */
    public int getId() {
        return mId;
    }

    public String getParentId() {
        return mParentId;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public String getStudentId() {
        return mStudentId;
    }

    /**
     * Days are kept as one string and are not parsed or checked here.
     */
    public void setDays(String days) {
        mDays = days;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * Start and end are independent ints; this class does not relate one to the other.
     */
    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

}
