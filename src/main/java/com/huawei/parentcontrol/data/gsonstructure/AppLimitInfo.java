/*
 * Holds app time limits as a Gson structure on top of BaseStrategyInfo. The limits come as per-app
 * entries (AppTimeJson) and as named groups of packages (Group). Each nested type has an isInvalid
 * check that callers can use to drop malformed entries. The lists are returned and stored as
 * given, without copying.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 应用限制设置信息
 */
public class AppLimitInfo extends BaseStrategyInfo {
    @Expose
    @SerializedName("appTimeList")
    private List<AppTimeJson> mAppTimeList;
    @Expose
    @SerializedName("groupList")
    private List<Group> mGroupList;

    /**
     * May be null when the JSON has no appTimeList key.
     */
    public List<AppTimeJson> getAppTimeList() {
        return mAppTimeList;
    }

    public List<Group> getGroupList() {
        return mGroupList;
    }

    public void setAppTimeList(List<AppTimeJson> appTimeList) {
        mAppTimeList = appTimeList;
    }

    public void setGroupList(List<Group> groupList) {
        mGroupList = groupList;
    }

    /**
     * A time limit for a single package, with a type and a separate background limit.
     */
    public static class AppTimeJson {
        @Expose
        @SerializedName("packageName")
        private String mPackageName;
        @Expose
        @SerializedName("limitTime")
        private int mLimitTime;
        @Expose
        @SerializedName("type")
        private int mType;
        @Expose
        @SerializedName("backgroundLimitTime")
        private int mBackgroundLimitTime;

        public int getBackgroundLimitTime() {
            return mBackgroundLimitTime;
        }

        public int getLimitTime() {
            return mLimitTime;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getType() {
            return mType;
        }

        /**
         * True when the package name is null or empty, or the limit is negative. A limit of 0
         * counts as valid. For example, package "a" with limit -1 is invalid, and with limit 0 it
         * is valid. The type and the background limit are not checked.
         */
        public boolean isInvalid() {
            return TextUtils.isEmpty(mPackageName)
                    || mLimitTime < 0;
        }

        public void setBackgroundLimitTime(int backgroundLimitTime) {
            mBackgroundLimitTime = backgroundLimitTime;
        }

        public void setLimitTime(int limitTime) {
            mLimitTime = limitTime;
        }

        public void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        public void setType(int type) {
            mType = type;
        }
    }

    /**
     * A time limit shared by a named list of packages.
     */
    public static class Group {
        @Expose
        @SerializedName("groupId")
        private int mGroupId;
        @Expose
        @SerializedName("groupName")
        private String mGroupName;
        @Expose
        @SerializedName("groupType")
        private int mGroupType;
        @Expose
        @SerializedName("limitTime")
        private int mLimitTime;
        @Expose
        @SerializedName("appList")
        private List<String> mAppList;
        @Expose
        @SerializedName("backgroundLimitTime")
        private int mBackgroundLimitTime;

        public List<String> getAppList() {
            return mAppList;
        }

        public int getBackgroundLimitTime() {
            return mBackgroundLimitTime;
        }

        public int getGroupId() {
            return mGroupId;
        }

        public String getGroupName() {
            return mGroupName;
        }

        public int getGroupType() {
            return mGroupType;
        }

        public int getLimitTime() {
            return mLimitTime;
        }

        /**
         * True when the group name is null or empty, the app list is null or empty, or the limit
         * is negative. For example, a group named "x" with an empty list and limit 30 is invalid.
         * The group id, type and background limit are not checked.
         */
        public boolean isInvalid() {
            return TextUtils.isEmpty(mGroupName)
                    || mAppList == null
                    || mAppList.isEmpty()
                    || mLimitTime < 0;
        }

        public void setAppList(List<String> appList) {
            mAppList = appList;
        }

        public void setBackgroundLimitTime(int backgroundLimitTime) {
            mBackgroundLimitTime = backgroundLimitTime;
        }

        public void setGroupId(int groupId) {
            mGroupId = groupId;
        }

        public void setGroupName(String groupName) {
            mGroupName = groupName;
        }

        public void setGroupType(int groupType) {
            mGroupType = groupType;
        }

        public void setLimitTime(int limitTime) {
            mLimitTime = limitTime;
        }
    }
}
