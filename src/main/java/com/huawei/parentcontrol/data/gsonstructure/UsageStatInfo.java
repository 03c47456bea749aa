/*
 * Holds device usage and per-app usage as maps from a string key to a list of Long values, mapped
 * by Gson. Getters and setters pass the maps by reference, so no copy is made in either direction.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 上报info.
 *
 */
public class UsageStatInfo {

    /**
     * log tag.
     */
    private static final String TAG = "UsageStatInfo";

    /**
     * 设备使用情况.
     */
    @Expose
    @SerializedName("phoneUsage")
    private Map<String, List<Long>> mPhoneUsage;

    /**
     * 应用使用情况.
     */
    @Expose
    @SerializedName("appUsage")
    private Map<String, List<Long>> mAppUsage;

    /**
     * 获取应用使用情况.
     * @return 应用使用情况.
     */
    public Map<String, List<Long>> getAppUsage() {
        // Returns the stored map itself, so changes a caller makes to it are visible through this
        // object, and it is null if appUsage was absent.
        return mAppUsage;
    }

    /**
     * 获取设备使用情况.
     * @return 设备使用情况.
     */
    public Map<String, List<Long>> getPhoneUsage() {
        return mPhoneUsage;
    }

    /**
     * 设置应用使用情况 .
     * @param appUsage 应用使用情况
     */
    public void setAppUsage(Map<String, List<Long>> appUsage) {
        // Keeps the caller's map reference, so later edits by the caller alter what gets
        // serialized.
        mAppUsage = appUsage;
    }

    /**
     * 设置设备使用情况 .
     * @param phoneUsage 设备使用情况.
     */
    public void setPhoneUsage(Map<String, List<Long>> phoneUsage) {
        mPhoneUsage = phoneUsage;
    }

    @Override
    public String toString() {
        // Relies on the maps' own toString, printing "null" for a map that was never set.
        return "phoneUsage:" + mPhoneUsage + ", appUsage" + mAppUsage;
    }
}
