/*
 * Data holder for a grouped limit rule: the group name, the package names in the group, and the
 * group's usage time and background usage time as strings. Gson maps them to "groupName",
 * "packageNames", "time" and "groupBackgroundTime". The fields are independent, and nothing checks
 * that the times match the listed packages.
 */
package com.huawei.parentcontrol.utils.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分组限制信息的实体.
 */
public class GroupLimitedTimeEntity {
    /**
     * 规则分组后台使用时长
     */
    @SerializedName("groupBackgroundTime")
    @Expose
    private String mGroupBackgroundTime;

    /**
     * 规则名称
     */
    @SerializedName("groupName")
    @Expose
    private String mGroupName;

    /**
     * 规则的包名列表
     */
    @SerializedName("packageNames")
    @Expose
    private List<String> mPackageNames;

    /**
     * 规则分组使用时长
     */
    @SerializedName("time")
    @Expose
    private String mTime;

    public String getGroupBackgroundTime() {
        return mGroupBackgroundTime;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public List<String> getPackageNames() {
        return mPackageNames;
    }

    public String getTime() {
        return mTime;
    }

    public void setGroupBackgroundTime(String groupBackgroundTime) {
        mGroupBackgroundTime = groupBackgroundTime;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getPackageNames; a null list stays null.
     */
    public void setPackageNames(List<String> packageNames) {
        mPackageNames = packageNames;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
