/*
 * Holds one statistics report for a device, laid out for Gson: each exposed field has a fixed JSON
 * name such as deviceId, cycleTime, content, extendInfo and granularity. The content field nests a
 * ParentUsageStatInfo with the phone and app usage maps. The student id has no JSON annotations
 * and is set only through its setter. There are two text forms: toReportString leaves out both
 * ids, and toString includes the device id but not the student id.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Describe persistent object Statistics Info
 */
public class ParentStatisticsInfo {
    private static final String TAG = "ParentStatisticsInfo";

    private String mStudentId;

    @SerializedName("deviceId")
    @Expose
    private String mDeviceId;

    @SerializedName("cycleTime")
    @Expose
    private long mCycleTime;

    @SerializedName("content")
    @Expose
    private ParentUsageStatInfo mContent;

    /**
     * JSON key extendInfo; the getter and setter pass this same map reference in and out.
     */
    @SerializedName("extendInfo")
    @Expose
    private Map<String, String> mExtendInfoMap;

    @SerializedName("granularity")
    @Expose
    private int mGranularity;

    public ParentStatisticsInfo() {
    }

    public ParentUsageStatInfo getContent() {
        return mContent;
    }

    public long getCycleTime() {
        return mCycleTime;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Map<String, String> getExtendInfo() {
        return mExtendInfoMap;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setContent(ParentUsageStatInfo content) {
        mContent = content;
    }

    public void setCycleTime(long cycleTime) {
        mCycleTime = cycleTime;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setExtendInfo(Map<String, String> extendInfo) {
        mExtendInfoMap = extendInfo;
    }

    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    /**
     * Leaves out deviceId and studentId; a null content or map prints as "null" through string
     * concatenation.
     */
    public String toReportString() {
        return "cycleTime:" + mCycleTime + ", content:" + mContent
            + ", extendInfo:" + mExtendInfoMap + ", granularity:" + mGranularity;
    }

    /**
     * Adds deviceId to the fields of toReportString, but still omits the student id.
     */
    @Override
    public String toString() {
        return "deviceId:" + mDeviceId + ", cycleTime:" + mCycleTime + ", content:" + mContent
            + ", extendInfo:" + mExtendInfoMap + ", granularity:" + mGranularity;
    }
}
