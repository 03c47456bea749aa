/*
 * A Gson data holder for one request for extra app time and its reply. It pairs the request's
 * package, time and credit with the replying user, reply time and granted credit, and the
 * requesting device and user ids. Each field is read or written under the JSON key in its
 * @SerializedName. The getters and setters only read and assign the fields.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppDelayInfo {
    @Expose
    @SerializedName("applyId")
    private String mPkgName;
    /**
     * A long, unlike mReplyTime, which is kept as a string.
     */
    @Expose
    @SerializedName("applyTime")
    // 申请应用时间戳
    private long mRequestTime;
    @Expose
    @SerializedName("applyCredit")
    private int mRequestCredit;
    @Expose
    @SerializedName("replyUser")
    private String mReplyUser;
    @Expose
    @SerializedName("replyTime")
    private String mReplyTime;
    @Expose
    @SerializedName("replyCredit")
    private int mReplyCredit;
    /**
     * Serialized under the key applyDeviceId.
     */
    @Expose
    @SerializedName("applyDeviceId")
    private String mDeviceId;
    @Expose
    @SerializedName("userId")
    private String mUserId;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public void setRequestTime(long requestTime) {
        mRequestTime = requestTime;
    }

    public int getRequestCredit() {
        return mRequestCredit;
    }

    public void setRequestCredit(int requestCredit) {
        mRequestCredit = requestCredit;
    }

    public String getReplyUser() {
        return mReplyUser;
    }

    public void setReplyUser(String replyUser) {
        mReplyUser = replyUser;
    }

    public String getReplyTime() {
        return mReplyTime;
    }

    public void setReplyTime(String replyTime) {
        mReplyTime = replyTime;
    }

    public int getReplyCredit() {
        return mReplyCredit;
    }

    public void setReplyCredit(int replyCredit) {
        mReplyCredit = replyCredit;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
