/*
 * Holds one app's time rule and usage as a plain value object whose fields mirror the app_time
 * columns declared in AppTimeTable. The no-argument constructor zeroes only the real-usage,
 * background and group fields and leaves the rest for a reader to fill. The package-name
 * constructor builds a fresh default rule dated today: all seven days, the default total, zero
 * usage and status off. The real-usage getters cap their stored values at 1440.
 */
package com.huawei.parentcontrol.data;

import com.huawei.parentcontrol.utils.common.TimeUtils;

public class AppTime {
    /**
     * Total assigned by the package-name constructor. Callers override it with setTimeTotal.
     */
    public static final int DEFAULT_TIME_TOTAL = 30;
    /**
     * Comma-separated list of seven day numbers, so a new rule applies on every day until setDay
     * replaces it.
     */
    private static final String DEFAULT_DAY = "1,2,3,4,5,6,7";
    public static final int STATUS_OFF = 0;
    /**
     * isAppStatusOn compares mStatus with the literal 1, which equals this value.
     */
    public static final int STATUS_ON = 1;
    public static final int TYPE_RESTRICTED = 1;
    private int mBackgroundTime;
    private int mBackgroundTimeUsage;
    private String mDay;
    private int mGroupId;
    private String mPackageName;
    /**
     * Stored raw. Only the getter applies the 1440 cap, so setters accept larger values.
     */
    private int mRealBackgroundTimeUsage;
    private int mRealTimeUsage;
    private int mStatus;
    private int mTimeTotal;
    private int mTimeUsage;
    /**
     * Neither constructor sets this, so it stays 0 until setType is called.
     */
    private int mType;
    private String mUsageDate;

    /**
     * The package name, date, day list, total and status stay null or 0 here, so the caller must
     * set them before the object is used as a rule.
     */
    public AppTime() {
        this.mRealTimeUsage = 0;
        this.mGroupId = 0;
        this.mBackgroundTime = 0;
        this.mBackgroundTimeUsage = 0;
        this.mRealBackgroundTimeUsage = 0;
    }

    public AppTime(String appName) {
        this.mRealTimeUsage = 0;
        this.mGroupId = 0;
        this.mBackgroundTime = 0;
        this.mBackgroundTimeUsage = 0;
        this.mRealBackgroundTimeUsage = 0;
        this.mPackageName = appName;
        // TimeUtils supplies today's date string, which ties a new rule to the day it was created.
        this.mUsageDate = TimeUtils.getTodayDate();
        this.mTimeUsage = 0;
        this.mDay = DEFAULT_DAY;
        this.mTimeTotal = DEFAULT_TIME_TOTAL;
        this.mStatus = STATUS_OFF;
    }

    public int getBackgroundTime() {
        return this.mBackgroundTime;
    }

    public int getBackgroundTimeUsage() {
        return this.mBackgroundTimeUsage;
    }

    public String getDay() {
        return this.mDay;
    }

    public int getGroupId() {
        return this.mGroupId;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public int getRealBackgroundTimeUsage() {
        // A stored 1500 returns 1440, and a stored 90 returns 90. Negative values pass through
        // unchanged.
        return Math.min(this.mRealBackgroundTimeUsage, 1440);
    }

    public int getRealTimeUsage() {
        return Math.min(this.mRealTimeUsage, 1440);
    }

    public int getStatus() {
        return this.mStatus;
    }

    public int getTimeTotal() {
        return this.mTimeTotal;
    }

    public int getTimeUsage() {
        return this.mTimeUsage;
    }

    public int getType() {
        return this.mType;
    }

    public String getUsageDate() {
        return this.mUsageDate;
    }

    public boolean isAppStatusOn() {
        return this.mStatus == 1;
    }

    public void setBackgroundTime(int backgroundTime) {
        this.mBackgroundTime = backgroundTime;
    }

    public void setBackgroundTimeUsage(int backgroundTimeUsage) {
        this.mBackgroundTimeUsage = backgroundTimeUsage;
    }

    public void setDay(String day) {
        this.mDay = day;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setRealBackgroundTimeUsage(int realBackgroundTimeUsage) {
        this.mRealBackgroundTimeUsage = realBackgroundTimeUsage;
    }

    public void setRealTimeUsage(int realTimeUsage) {
        this.mRealTimeUsage = realTimeUsage;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setTimeTotal(int timeTotal) {
        this.mTimeTotal = timeTotal;
    }

    public void setTimeUsage(int timeUsage) {
        this.mTimeUsage = timeUsage;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUsageDate(String usageDate) {
        this.mUsageDate = usageDate;
    }

    @Override
    public String toString() {
        // Leaves out the real-usage fields and mType, so logs show only the raw usage values.
        return "AppTime{mStatus=" + this.mStatus + ", mPackageName='" + this.mPackageName + "', " + "mUsageDate='" + this.mUsageDate + "', mTimeUsage=" + this.mTimeUsage + ", mDay='" + this.mDay + "', " + "mTimeTotal=" + this.mTimeTotal + ", mGroupId=" + this.mGroupId + ", mBackgroundTime=" + this.mBackgroundTime + ", " + "mBackgroundTimeUsage=" + this.mBackgroundTimeUsage + '}';
    }
}
