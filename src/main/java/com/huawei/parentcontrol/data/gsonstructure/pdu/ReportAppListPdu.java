/*
 * Request that reports a batch of AppPackageInfo entries with an event type and report time. It
 * also carries a notify flag and scope, and target app and user ids, all serialized by Gson beside
 * the BaseRequestPdu fields. Each field is set on its own and nothing validates them. Unset ints
 * and the long report time stay 0, and unset strings and the list stay null.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppPackageInfo;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

public class ReportAppListPdu extends BaseRequestPdu {
    /**
     * content 上报应用基本信息
     */
    @Expose
    @SerializedName("content")
    private List<AppPackageInfo> mContent;

    /**
     * eventType 事件类型
     */
    @Expose
    @SerializedName("eventType")
    private String mEventType;

    /**
     * isNotify and notifyScope are plain ints with no starting value here, so a caller that never
     * sets them sends 0 for both.
     */
    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    @Expose
    @SerializedName("notifyScope")
    private int mNotifyScope;

    /**
     * reportTime 应用上报时间戳
     */
    @Expose
    @SerializedName("reportTime")
    private long mReportTime;

    @Expose
    @SerializedName("targetAppId")
    private String mTargetAppId;

    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    public List<AppPackageInfo> getContent() {
        return mContent;
    }

    public String getEventType() {
        return mEventType;
    }

    public int getIsNotify() {
        return mIsNotify;
    }

    public int getNotifyScope() {
        return mNotifyScope;
    }

    public long getReportTime() {
        return mReportTime;
    }

    public String getTargetAppId() {
        return mTargetAppId;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setContent(List<AppPackageInfo> content) {
        mContent = content;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }

    public void setIsNotify(int isNotify) {
        mIsNotify = isNotify;
    }

    public void setNotifyScope(int notifyScope) {
        mNotifyScope = notifyScope;
    }

    /**
     * The report time is stored exactly as given; nothing here converts or checks it.
     */
    public void setReportTime(long reportTime) {
        mReportTime = reportTime;
    }

    public void setTargetAppId(String targetAppId) {
        mTargetAppId = targetAppId;
    }

    public void setTargetUserId(String targetUserId) {
        mTargetUserId = targetUserId;
    }
}
