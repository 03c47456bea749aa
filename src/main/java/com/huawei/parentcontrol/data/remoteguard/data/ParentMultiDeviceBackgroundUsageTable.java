/*
 * Models one row of multiDevice_app_background_usage: per-app background usage for a child
 * account, keyed by parent id, student id, package name, cycle timestamp and granularity, each
 * bound to a column through @DbColumn. The background usage blocks are kept as one string. One
 * setBackgroundTimeString overload stores that text unchanged, and the other turns a List<Long>
 * into JSON with GsonUtil. getBackgroundTimeString hands back the raw string, which callers parse
 * themselves.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.List;

/**
 * 远程守护多设备应用在后台使用时长
 *
 */
@DbTable(ParentMultiDeviceBackgroundUsageTable.TABLE_NAME)
public class ParentMultiDeviceBackgroundUsageTable {
    /**
     * 远程守护多设备后台使用时长信息表
     */
    public static final String TABLE_NAME = "multiDevice_app_background_usage";

    /**
     * 表列定义--父id
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * 表列定义--儿童账号
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * 表列定义--应用包名
     */
    public static final String COLUMN_PACKAGE_NAME = "packageName";

    /**
     * 表列定义--后台应用使用时长时间块
     */
    public static final String COLUMN_BACKGROUND_TIME_STRING = "backgroundTimeString";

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
    private static final String TAG = "ParentMultiDeviceAppBackgroundUsageTable";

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
     * 应用包名
     */
    @DbColumn(COLUMN_PACKAGE_NAME)
    private String mPackageName;

    /**
     * 应用在当前颗粒度与周期内的使用事件内容
     */
    @DbColumn(COLUMN_BACKGROUND_TIME_STRING)
    private String mBackgroundTimeString;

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

    public ParentMultiDeviceBackgroundUsageTable() {

    }

    /**
     * Arguments come in the order student id, cycle time, granularity, the same order as the
     * app-usage table and unlike ParentMultiDeviceUsageTable. Parent id, package name and the
     * background string stay null.
     */
    public ParentMultiDeviceBackgroundUsageTable(String studentId, long cycleTime, int granularity) {
        mStudentId = studentId;
        mCycleTime = cycleTime;
        mGranularity = granularity;
    }

    public String getBackgroundTimeString() {
        return mBackgroundTimeString;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getStudentId() {
        return mStudentId;
    }

    /**
     * Converts the list to JSON through GsonUtil. Text already read from the column should go
     * through the String overload below, which stores it unchanged, and not be serialized a second
     * time.
     */
    public void setBackgroundTimeString(List<Long> backgroundTimeString) {
        this.mBackgroundTimeString = GsonUtil.toJson(backgroundTimeString);
    }

    public void setBackgroundTimeString(String backgroundTimeString) {
        this.mBackgroundTimeString = backgroundTimeString;
    }

    public void setCycleTime(long cycleTime) {
        mCycleTime = cycleTime;
    }

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }
}
