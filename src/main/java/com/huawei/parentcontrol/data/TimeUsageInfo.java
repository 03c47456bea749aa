/*
 * Plain holder for one usage record, whose fields match the columns of TimeUsageInfoTable one for
 * one; it has no logic beyond getters, setters and toString.
 */
package com.huawei.parentcontrol.data;

/**
 * Application use time information
 */
public class TimeUsageInfo {
    /**
     * All applications use time
     */
    public static final int TYPE_TOTAL_TIME = 1;

    /**
     * Application use time
     */
    public static final int TYPE_SINGLE_APP = 2;

    /**
     * Group use
     */
    public static final int TYPE_GROUP = 3;

    /**
     * The type
     */
    private int mType;

    /**
     * Name of the package
     */
    private String mPackageName;

    /**
     * Group id
     */
    private int mGroupId;

    /**
     * The date
     */
    private String mDate;

    /**
     * Use time
     */
    private int mTime;

    /**
     * Background apps use time
     */
    private int mBackgroundTime;

    /**
     * Remote device use time
     */
    private int mAllDeviceUsageTime;

    /**
     * Background apps using time (the whole family)
     */
    private int mAllDeviceBackgroundUsageTime;

    public int getType() {
        return mType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getTime() {
        return mTime;
    }

    /**
     * The date is plain text; the table's date column defaults to SQLite's local date in
     * YYYY-MM-DD form.
     */
    public String getDate() {
        return mDate;
    }

    /**
     * Any int is stored; nothing here checks it against the TYPE_ constants.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * Times are plain ints with no unit conversion or range check here.
     */
    public void setTime(int time) {
        mTime = time;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public int getBackgroundTime() {
        return mBackgroundTime;
    }

    public void setBackgroundTime(int backgroundTime) {
        mBackgroundTime = backgroundTime;
    }

    /**
     * The all-device totals are kept apart from mTime and mBackgroundTime; nothing here sums or
     * compares them.
     */
    public int getAllDeviceUsageTime() {
        return mAllDeviceUsageTime;
    }

    public void setAllDeviceUsageTime(int allDeviceUsageTime) {
        mAllDeviceUsageTime = allDeviceUsageTime;
    }

    public int getAllDeviceBackgroundUsageTime() {
        return mAllDeviceBackgroundUsageTime;
    }

    public void setAllDeviceBackgroundUsageTime(int allDeviceBackgroundUsageTime) {
        mAllDeviceBackgroundUsageTime = allDeviceBackgroundUsageTime;
    }

    @Override
    public String toString() {
        // The two all-device totals are left out of this text, so logs show only type, package,
        // group, date, time and background time.
        return "TimeUsageInfo{" + "mType=" + mType + ", mPackageName='" + mPackageName + '\'' + ", mGroupId=" + mGroupId + ", mDate='" + mDate + '\'' + ", mTime=" + mTime
                + ", mBackgroundTime=" + mBackgroundTime + '}';
    }
}
