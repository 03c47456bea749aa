/*
 * Request body that replies to an app-delay application: which application, when it was applied
 * for, the credit given in reply, a notify flag, and the target user, devices and app name. The
 * constructor passes the phone environment to the base initData. Every other field keeps its Java
 * default (null or 0) until its setter runs, and Gson writes each one under its @SerializedName
 * key.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;

import java.util.List;

public class AppDelayReplyPdu extends BaseRequestPdu {
    /**
     * Holds the package name but is sent under the JSON key applyId, so setPkgName and getPkgName
     * are the accessors for applyId.
     */
    @Expose
    @SerializedName("applyId")
    private String mPkgName;

    @Expose
    @SerializedName("applyTime")
    private long mRequestTime;

    @Expose
    @SerializedName("replyCredit")
    private int mReplyCredit;

    /**
     * A plain int rather than a boolean, so Gson writes it as a JSON number, and it stays 0 until
     * setIsNotify runs.
     */
    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    @Expose
    @SerializedName("targetDeviceIdList")
    private List<String> mDeviceIdList;

    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    @Expose
    @SerializedName("appName")
    private String mAppName;

    public AppDelayReplyPdu(PhoneEnvironmentInfo phoneEnvironmentInfo) {
        initData(phoneEnvironmentInfo);
    }

    public String getAppName() {
        return mAppName;
    }

    public List<String> getDeviceIdList() {
        return mDeviceIdList;
    }

    public int getIsNotify() {
        return mIsNotify;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getReplyCredit() {
        return mReplyCredit;
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setDeviceIdList(List<String> deviceIdList) {
        this.mDeviceIdList = deviceIdList;
    }

    public void setIsNotify(int isNotify) {
        this.mIsNotify = isNotify;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setReplyCredit(int replyCredit) {
        this.mReplyCredit = replyCredit;
    }

    public void setRequestTime(long requestTime) {
        this.mRequestTime = requestTime;
    }

    public void setTargetUserId(String targetUserId) {
        this.mTargetUserId = targetUserId;
    }
}
