/*
 * Holds one row of the app_time table: the per-app usage limits and the current usage for one
 * child. Static column-name constants give the table's schema and a content URI, and DbColumn
 * annotations tie each private field to one of those names. The two argument constructors build a
 * fresh row with default limits, and the getters and setters then read or replace single fields.
 * No method here checks a stored value against the TYPE_ or STATUS_ constants.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.common.TimeUtils;

/**
 * 上限时间表
 *
 */
@DbTable(ParentAppTimeTable.TABLE_NAME)
public class ParentAppTimeTable {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "app_time";

    /**
     * URI
     */
    public static final String PATH = "content://com.huawei.remoteguard/app_time";

    /**
     * 列名：应用包名
     */
    public static final String COLUMN_PACKAGE_NAME = "packageName";

    /**
     * 列名：应用类型
     */
    public static final String COLUMN_APP_TYPE = "appType";

    /**
     * 列名：使用日期
     */
    public static final String COLUMN_USAGE_DATE = "usageDate";

    /**
     * 列名：使用时间
     */
    public static final String COLUMN_TIME_USAGE = "timeUsage";

    /**
     * 列名： 可使用的日期，星期几
     */
    public static final String COLUMN_DAY = "day";

    /**
     * 列名： 可每天使用时长的值
     */
    public static final String COLUMN_TIME_TOTAL = "timeTotal";

    /**
     * 列名：可使用后台时间（每天）的值
     */
    public static final String COLUMN_BACKGROUND_TIME = "backgroundTime";

    /**
     * 列名： 监护人孩子id
     */
    public static final String COLUMN_STUDENT_ID = "studentId";

    /**
     * 列名： 设备id
     */
    public static final String COLUMN_DEVICE_ID = "deviceId";

    /**
     * 列名： 家庭组id
     */
    public static final String COLUMN_GROUP_ID = "groupId";

    /**
     * 列名： 是否可使用后台时间
     */
    public static final String COLUMN_TYPE = "type";
    /**
     * 列名：应用状态
     */
    public static final String COLUMN_STATUS = "status";

    /**
     * 表示不限制的一个应用
     */
    public static final int TYPE_ALWAYS_ALLOW = 0;

    /**
     * 表示限制的一个应用
     */
    public static final int TYPE_RESTRICTED = 1;

    /**
     * 表示该app不可用
     */
    public static final int STATUS_OFF = 0;
    /**
     * 表示该app可用
     */
    public static final int STATUS_ON = 1;

    /**
     * 默认可用天数
     */
    private static final String DEFAULT_DAY = "1,2,3,4,5,6,7";

    /**
     * 默认可用时长
     */
    public static final int DEFAULT_TIME_TOTAL = 30;

    /**
     * 孩子id
     */
    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    /**
     * 应用包名
     */
    @DbColumn(COLUMN_PACKAGE_NAME)
    private String mPackageName;

    /**
     * 应用类型；0 不受限制的； 1 受限制的 （可以设置时长）
     */
    @DbColumn(COLUMN_APP_TYPE)
    private int mAppType;

    /**
     * 应用的日期
     */
    @DbColumn(COLUMN_USAGE_DATE)
    private String mUsageDate;

    /**
     * 应用的使用时长
     */
    @DbColumn(COLUMN_TIME_USAGE)
    private int mTimeUsage;

    /**
     * 可使用的日期，星期几
     */
    @DbColumn(COLUMN_DAY)
    private String mDay;

    /**
     * 可每天使用时长的值
     */
    @DbColumn(COLUMN_TIME_TOTAL)
    private int mTimeTotal;

    /**
     * 可使用后台时间（每天）的值
     */
    @DbColumn(COLUMN_BACKGROUND_TIME)
    private int mBackgroundTime;

    /**
     * 设备id
     */
    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * 家庭组id
     */
    @DbColumn(COLUMN_GROUP_ID)
    private int mGroupId = 0;

    /**
     * 是否可使用后台时间
     */
    @DbColumn(COLUMN_TYPE)
    private int mType;

    /**
     * 应用状态，开或关
     */
    @DbColumn(COLUMN_STATUS)
    private int mStatus;

    /**
     * Leaves every field at its Java default (null strings, zero ints), so a row built this way
     * reads as STATUS_OFF and TYPE_ALWAYS_ALLOW for both mStatus and mAppType until setters change
     * them.
     */
    public ParentAppTimeTable() {
    }

    /**
     * Builds a new row for the given package and child with the caller's app type; usage starts at
     * zero, the allowed days are the seven listed in DEFAULT_DAY, the daily total is
     * DEFAULT_TIME_TOTAL (30) and there is no background time.
     */
    public ParentAppTimeTable(String packageName, String studentId, int appType) {
        mStudentId = studentId;
        mPackageName = packageName;
        mAppType = appType;
        // The usage date is fixed to the value TimeUtils.getTodayDate() returns at construction
        // and stays that way unless setUsageDate is called.
        mUsageDate = TimeUtils.getTodayDate();
        mTimeUsage = 0;
        mDay = DEFAULT_DAY;
        mTimeTotal = DEFAULT_TIME_TOTAL;
        // A new row starts with the status off and mType set to TYPE_RESTRICTED; mDeviceId stays
        // null and mGroupId stays 0 because neither argument constructor sets them.
        mStatus = STATUS_OFF;
        mType = TYPE_RESTRICTED;
        mBackgroundTime = 0;
    }

    /**
     * Same defaults as the three-argument constructor except that the app type is fixed to
     * TYPE_ALWAYS_ALLOW (0), so new ParentAppTimeTable(pkg, id) matches new
     * ParentAppTimeTable(pkg, id, TYPE_ALWAYS_ALLOW) field for field.
     */
    public ParentAppTimeTable(String packageName, String studentId) {
        mStudentId = studentId;
        mPackageName = packageName;
        mAppType = TYPE_ALWAYS_ALLOW;
        mUsageDate = TimeUtils.getTodayDate();
        mTimeUsage = 0;
        mDay = DEFAULT_DAY;
        mTimeTotal = DEFAULT_TIME_TOTAL;
        mStatus = STATUS_OFF;
        mType = TYPE_RESTRICTED;
        mBackgroundTime = 0;
    }

    public int getAppType() {
        return mAppType;
    }

    public int getBackgroundTime() {
        return mBackgroundTime;
    }

    public String getDay() {
        return mDay;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public int getTimeTotal() {
        return mTimeTotal;
    }

    public int getTimeUsage() {
        return mTimeUsage;
    }

    public int getType() {
        return mType;
    }

    public String getUsageDate() {
        return mUsageDate;
    }

    /**
     * True only when mStatus equals STATUS_ON (1); every other stored value, including one outside
     * the two constants such as 2, counts as off.
     */
    public boolean isAppStatusOn() {
        return mStatus == STATUS_ON;
    }

    /**
     * Any int is stored as given, even one that is neither TYPE_ALWAYS_ALLOW nor TYPE_RESTRICTED.
     */
    public void setAppType(int appType) {
        mAppType = appType;
    }

    public void setBackgroundTime(int backgroundTime) {
        mBackgroundTime = backgroundTime;
    }

    /**
     * Stores the day list unchanged; the defaults use a comma-separated string of day numbers, and
     * no parsing or validation happens here.
     */
    public void setDay(String day) {
        mDay = day;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setTimeTotal(int timeTotal) {
        mTimeTotal = timeTotal;
    }

    public void setTimeUsage(int timeUsage) {
        mTimeUsage = timeUsage;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUsageDate(String usageDate) {
        mUsageDate = usageDate;
    }

    /**
     * Builds a debug string of most fields; mStudentId and mDeviceId are not included.
     */
    @Override
    public String toString() {
        return "AppTime{"
                + "mStatus=" + mStatus
                + ", mPackageName=" + mPackageName
                + ", mUsageDate=" + mUsageDate
                + ", mTimeUsage=" + mTimeUsage
                + ", mDay=" + mDay
                + ", mTimeTotal=" + mTimeTotal
                + ", mBackgroundTime=" + mBackgroundTime
                + ", mGroupId=" + mGroupId
                + ", mType=" + mType
                + ", mAppType=" + mAppType
                + '}';
    }
}
