package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

/**
 * usage time report request pdu
 *
 */
public class UsageTimeReportRequestPdu extends BaseRequestPdu {
    /**
     * target user id.
     */
    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    /**
     * target app id.
     */
    @Expose
    @SerializedName("targetAppId")
    private String mTargetAppId;

    /**
     * duration type.
     */
    @Expose
    @SerializedName("durationType")
    private String mDurationType;

    /**
     * is need notify.
     */
    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    /**
     * notify scope.
     */
    @Expose
    @SerializedName("notifyScope")
    private int mNotifyScope;

    /**
     * local time.
     */
    @Expose
    @SerializedName("localTime")
    private long mLocalTime;

    /**
     * used duration.
     */
    @Expose
    @SerializedName("usedDuration")
    private int mUsedDuration;

    /**
     * get target user id
     *
     * @return target user id.
     */
    public String getTargetUserId() {
        // Null when unset. Gson leaves null fields out unless serializeNulls is on, so the
        // targetUserId key is then missing from the JSON.
        return mTargetUserId;
    }

    /**
     * get target app id.
     *
     * @return target app id.
     */
    public String getTargetAppId() {
        return mTargetAppId;
    }

    /**
     * get duration type.
     *
     * @return duration type.
     */
    public String getDurationType() {
        return mDurationType;
    }

    /**
     * get is notify.
     *
     * @return is notify.
     */
    public int getIsNotify() {
        // Unset, this is 0, and it is still written to the JSON because Gson always serializes
        // primitive fields.
        return mIsNotify;
    }

    /**
     * get notify scope.
     *
     * @return notify scope.
     */
    public int getNotifyScope() {
        return mNotifyScope;
    }

    /**
     * get local time.
     *
     * @return local time.
     */
    public long getLocalTime() {
        // A long is used, so any value set here goes out unchanged with no int narrowing.
        return mLocalTime;
    }

    /**
     * get used duration.
     *
     * @return used duration.
     */
    public int getUsedDuration() {
        return mUsedDuration;
    }

    /**
     * set target user id.
     *
     * @param targetUserId target user id.
     */
    public void setTargetUserId(String targetUserId) {
        // Fields are written only when the Gson instance honours @Expose. The JSON key comes from
        // @SerializedName, so renaming the Java field leaves the wire format unchanged.
        this.mTargetUserId = targetUserId;
    }

    /**
     * set target app id.
     *
     * @param appId target app id.
     */
    public void setTargetAppId(String appId) {
        this.mTargetAppId = appId;
    }

    /**
     * set duration type.
     *
     * @param durationType duration type.
     */
    public void setDurationType(String durationType) {
        this.mDurationType = durationType;
    }

    /**
     * set is notify.
     *
     * @param isNotify is notify.
     */
    public void setIsNotify(int isNotify) {
        this.mIsNotify = isNotify;
    }

    /**
     * set notify scope.
     *
     * @param notifyScope notify scope.
     */
    public void setNotifyScope(int notifyScope) {
        this.mNotifyScope = notifyScope;
    }

    /**
     * set local time.
     *
     * @param localTime local time.
     */
    public void setLocalTime(long localTime) {
        this.mLocalTime = localTime;
    }

    /**
     * set used duration.
     *
     * @param usedDuration used duration.
     */
    public void setUsedDuration(int usedDuration) {
        this.mUsedDuration = usedDuration;
    }
}
