/*
 * Plain data holder for an available-duration rule: three strings for the rule's dates, duration
 * and title, which Gson maps to the JSON keys "dates", "times" and "title". Nothing is validated,
 * and each getter returns the stored reference, which stays null until it is set or parsed from
 * JSON.
 */
package com.huawei.parentcontrol.utils.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 可用时长信息实体类
 */
public class AvailableDurationEntity {
    /**
     * 规则的日期
     */
    @SerializedName("dates")
    @Expose
    private String mDates;

    /**
     * 规则的时长
     */
    @SerializedName("times")
    @Expose
    private String mTimes;

    /**
     * 规则的名称
     */
    @SerializedName("title")
    @Expose
    private String mTitle;

    public String getDates() {
        return mDates;
    }

    public String getTimes() {
        return mTimes;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDates(String dates) {
        mDates = dates;
    }

    public void setTimes(String times) {
        mTimes = times;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
