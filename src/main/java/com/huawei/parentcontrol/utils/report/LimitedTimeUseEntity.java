/*
 * Data holder for one app's time-limit usage: the package name with its usage time and background
 * usage time, all strings that Gson maps to "packageName", "time" and "backgroundTime". Values are
 * stored as given, without checks, and stay null until set or parsed.
 */
package com.huawei.parentcontrol.utils.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 限时使用实体类
 */
public class LimitedTimeUseEntity {
    /**
     * 规则应用后台使用时长
     */
    @SerializedName("backgroundTime")
    @Expose
    private String mBackgroundTime;

    /**
     * 应用包名
     */
    @SerializedName("packageName")
    @Expose
    private String mPackageName;

    /**
     * 应用使用时长
     */
    @SerializedName("time")
    @Expose
    private String mTime;

    public String getBackgroundTime() {
        return mBackgroundTime;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTime() {
        return mTime;
    }

    public void setBackgroundTime(String backgroundTime) {
        mBackgroundTime = backgroundTime;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
