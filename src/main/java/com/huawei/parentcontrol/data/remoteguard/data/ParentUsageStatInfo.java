/*
 * Holds the usage payload nested as content inside ParentStatisticsInfo. Gson reads and writes it
 * under the JSON keys phoneUsage and appUsage. Each map links a string key to a list of long
 * values.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Describe persistent object Usage Statistics Info
 */
public class ParentUsageStatInfo {
    private static final String TAG = "UsageStatInfo";

    /**
     * Each map value is a list of longs, the same element type that
     * ParentPhoneUsageTable.setTimeString(List) serializes.
     */
    @SerializedName("phoneUsage")
    @Expose
    private Map<String, List<Long>> mPhoneUsageMap;

    @SerializedName("appUsage")
    @Expose
    private Map<String, List<Long>> mAppUsageMap;

    public ParentUsageStatInfo() {
    }

    /**
     * Returns the stored map reference itself, so changes made by the caller show up in this
     * object.
     */
    public Map<String, List<Long>> getAppUsage() {
        return mAppUsageMap;
    }

    public Map<String, List<Long>> getPhoneUsage() {
        return mPhoneUsageMap;
    }

    public void setAppUsage(Map<String, List<Long>> appUsage) {
        mAppUsageMap = appUsage;
    }

    public void setPhoneUsage(Map<String, List<Long>> phoneUsage) {
        mPhoneUsageMap = phoneUsage;
    }

    /**
     * A null map prints as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "phoneUsage:" + mPhoneUsageMap + ", appUsage" + mAppUsageMap;
    }
}
