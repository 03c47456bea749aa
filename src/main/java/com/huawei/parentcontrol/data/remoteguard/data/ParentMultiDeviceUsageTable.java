/*
 * Models one row of multiDevice_usage: usage data for a child account from one source, keyed by
 * parent id, student id, a data-type string, cycle timestamp and granularity, with no package
 * name, each bound to a column through @DbColumn. The usage content is one string. One
 * setTimeString overload stores it as given, and the other turns a List<Long> into JSON with
 * GsonUtil. getTimeString returns that raw text for the caller to parse.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.List;

/**
 * 远程守护多设备应用使用时长
 *
 */
@DbTable(ParentMultiDeviceUsageTable.TABLE_NAME)
public class ParentMultiDeviceUsageTable {
    /**
     * 远程守护多设备使用时长信息表
     */
    public static final String TABLE_NAME = "multiDevice_usage";

    /**
     * 表列定义--父id
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * 表列定义--儿童账号
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * 表列定义--使用数据类型
     */
    public static final String COLUMN_DATA_TYPE = "dataType";

    /**
     * 表列定义--使用时长具体内容
     */
    public static final String COLUMN_TIME_STRING = "timeString";

    /**
     * 表列定义--当前在线周期的时间戳
     */
    public static final String COLUMN_CYCLE_TIME = "cycleTime";

    /**
     * 表列定义--在线使用的使用时间区（分组）
     */
    public static final String COLUMN_GRANULARITY = "granularity";

    /**
     * 日志标识
     */
    private static final String TAG = "ParentMultiDeviceUsageTable";

    /**
     * Value of the parentId column; nothing in this class derives it, and only setParentId assigns
     * it.
     */
    @DbColumn(COLUMN_PARENT_ID)
    private String mParentId;

    /**
     * 儿童在你所管理的手机上使用的账号
     */
    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    /**
     * 来自某个设备使用数据类型
     */
    @DbColumn(COLUMN_DATA_TYPE)
    private String mDataType;

    /**
     * 应用在当前颗粒度与周期内的使用事件内容
     */
    @DbColumn(COLUMN_TIME_STRING)
    private String mTimeString;

    /**
     * 用于获取时间区使用的周期时间戳
     */
    @DbColumn(COLUMN_CYCLE_TIME)
    private long mCycleTime;

    /**
     * 用于获取时间区的时间颗粒度
     */
    @DbColumn(COLUMN_GRANULARITY)
    private int mGranularity;

    public ParentMultiDeviceUsageTable() {
    }

    /**
     * Takes granularity before cycle time, the reverse of the two other multi-device tables, so
     * swapped arguments still compile when the cycle value fits in an int. Parent id, data type
     * and time string stay null.
     */
    public ParentMultiDeviceUsageTable(String studentId, int granularity, long cycleTime) {
        mStudentId = studentId;
        mGranularity = granularity;
        mCycleTime = cycleTime;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public String getDataType() {
        return mDataType;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public String getParentId() {
        return mParentId;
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

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field.
     */
    public void setStudentId(String mStudentId) {
        this.mStudentId = mStudentId;
    }

    /**
     * Stores the JSON text produced by GsonUtil; the String overload below keeps text that is
     * already serialized.
     */
    public void setTimeString(List<Long> timeString) {
        this.mTimeString = GsonUtil.toJson(timeString);
    }

    public void setTimeString(String timeString) {
        this.mTimeString = timeString;
    }
}
