/*
 * Request that reports app and app-group usage durations for a target user and app, serialized by
 * Gson on top of BaseRequestPdu. It also carries the device's local time and notification flags.
 * The group list shares its type, GroupDurationInfo, with the response, but the per-app list uses
 * AppDuration while the response uses AppDurationInfo.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppDuration;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.GroupDurationInfo;

import java.util.List;

public class AppUsageTimeReportRequestPdu extends BaseRequestPdu {
    /**
     * The per-app entries use AppDuration, a different type from the response's AppDurationInfo
     * list, so entries can't be moved between the two without conversion.
     */
    @Expose
    @SerializedName("appDurations")
    private List<AppDuration> mAppDurations;

    /**
     * Free text sent unchanged; nothing here checks it against a fixed set of values.
     */
    @Expose
    @SerializedName("durationType")
    private String mDurationType;

    @Expose
    @SerializedName("groupDurations")
    private List<GroupDurationInfo> mGroupDurations;

    /**
     * Together with notifyScope below, sent as 0 unless a setter is called, because int fields
     * start at zero.
     */
    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    /**
     * A long sent exactly as given; this class adds no unit or time zone handling.
     */
    @Expose
    @SerializedName("localTime")
    private long mLocalTime;

    @Expose
    @SerializedName("notifyScope")
    private int mNotifyScope;

    @Expose
    @SerializedName("targetAppId")
    private String mTargetAppId;


    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    public List<AppDuration> getAppDurations() {
        return mAppDurations;
    }

    public String getDurationType() {
        return mDurationType;
    }

    public List<GroupDurationInfo> getGroupDurations() {
        return mGroupDurations;
    }

    public int getIsNotify() {
        return mIsNotify;
    }

    public long getLocalTime() {
        return mLocalTime;
    }

    public int getNotifyScope() {
        return mNotifyScope;
    }

    public String getTargetAppId() {
        return mTargetAppId;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    /**
     * Keeps the caller's list reference, so entries added after this call are still serialized.
     */
    public void setAppDurations(List<AppDuration> appDurations) {
        mAppDurations = appDurations;
    }

    public void setDurationType(String durationType) {
        mDurationType = durationType;
    }

    public void setGroupDurations(List<GroupDurationInfo> groupDurations) {
        mGroupDurations = groupDurations;
    }

    public void setIsNotify(int isNotify) {
        mIsNotify = isNotify;
    }

    public void setLocalTime(long localTime) {
        mLocalTime = localTime;
    }

    public void setNotifyScope(int notifyScope) {
        mNotifyScope = notifyScope;
    }

    public void setTargetAppId(String targetAppId) {
        mTargetAppId = targetAppId;
    }


    public void setTargetUserId(String targetUserId) {
        mTargetUserId = targetUserId;
    }
}
