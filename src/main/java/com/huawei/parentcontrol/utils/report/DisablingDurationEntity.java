/*
 * Plain data holder for a disabled-time rule: the rule's dates plus a start time and an end time,
 * all strings that Gson maps to the keys "dates", "startTime" and "endTime". Nothing checks the
 * format of the times or that the start comes before the end, and unset fields stay null.
 */
package com.huawei.parentcontrol.utils.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 禁用时长信息实体类
 */
public class DisablingDurationEntity {
    /**
     * 规则的日期
     */
    @SerializedName("dates")
    @Expose
    private String mDates;

    /**
     * 禁用时长规则的结束时间
     */
    @SerializedName("endTime")
    @Expose
    private String mEndTime;

    /**
     * 禁用时长规则的开始时间
     */
    @SerializedName("startTime")
    @Expose
    private String mStartTime;

    public String getDates() {
        return mDates;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setDates(String dates) {
        mDates = dates;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }
}
