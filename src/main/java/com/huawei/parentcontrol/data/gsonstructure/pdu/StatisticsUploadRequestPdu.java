/*
 * Statistics upload request with two ways to serialize. A Gson that honours @Expose writes
 * beginTime, dimension, dstUserId, endTime and granularity. createJsonPdu instead builds an
 * org.json JSONObject from the inherited base getters plus the unannotated isNotify, notifyScope,
 * targetAppId and targetUserId. The keys a server receives therefore depend on which path the
 * sending code uses, and setters must run before either one. toString adds the extra fields to the
 * base string for logging.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUploadRequestPdu extends BaseRequestPdu {
    /**
     * Log tag for the warning written when createJsonPdu hits a JSONException.
     */
    private static final String TAG = "StatisticsUploadRequestPdu";

    @Expose
    @SerializedName("beginTime")
    private String mBeginTime;

    @Expose
    @SerializedName("dimension")
    private String mDimension;

    @Expose
    @SerializedName("dstUserId")
    private String mDstUserId;

    @Expose
    @SerializedName("endTime")
    private String mEndTime;

    @Expose
    @SerializedName("granularity")
    private int mGranularity;

    private int mIsNotify;

    private int mNotifyScope;

    private String mTargetAppId;

    private String mTargetUserId;

    /**
     * Builds the request body by hand from the base getters plus targetAppId, targetUserId,
     * isNotify and notifyScope. beginTime, dimension, dstUserId, endTime and granularity are not
     * put here.
     */
    public JSONObject createJsonPdu() {
        // A new object is built on every call, so repeated calls reflect the current field values
        // and share no state.
        JSONObject content = new JSONObject();
        // Every put sits in one try block: if one throws JSONException, the later keys are
        // skipped, and the partly filled object is still returned after the warning is logged.
        try {
            // Values come straight from the inherited getters at call time; with org.json, putting
            // a null value removes that key instead of storing JSON null.
            content.put("userId", getUserId());
            content.put("userName", getUserName());
            content.put("deviceId", getDeviceId());
            content.put("deviceType", getDeviceType());
            content.put("deviceCategory", getDeviceCategory());
            content.put("iVersion", getVersion());
            content.put("tokenType", getTokenType());
            content.put("siteId", getSiteId());
            content.put("automatic", getAutomatic());
            content.put("deviceModel", getDeviceModel());
            content.put("deviceName", getDeviceName());
            content.put("userRole", getUserRole());
            content.put("osVersion", getOsVersion());
            content.put("osSdkVersion", getOsSdkVersion());
            content.put("hmsVersion", getHmsVersion());
            content.put("appVersion", getAppVersion());
            content.put("netEnv", getNetEnv());
            content.put("serviceToken", getServiceToken());
            content.put("groupId", getGroupId());
            // A null target app id leaves targetAppId out; appId is always sent.
            content.put("appId", "com.huawei.parentcontrol");
            content.put("targetAppId", getTargetAppId());
            content.put("targetUserId", getTargetUserId());
            // isNotify and notifyScope are ints, so both keys are always present, as 0 when never
            // set.
            content.put("isNotify", getIsNotify());
            content.put("notifyScope", getNotifyScope());
            // forThirdParty comes from the base class and is the last key added.
            content.put("forThirdParty", getForThirdParty());
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "createBaseContent ->> get json exception");
        }
        return content;
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public String getDimension() {
        return mDimension;
    }

    public String getDstUserId() {
        return mDstUserId;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getGranularity() {
        return mGranularity;
    }

    public int getIsNotify() {
        return mIsNotify;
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

    public void setBeginTime(String mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public void setDimension(String mDimension) {
        this.mDimension = mDimension;
    }

    public void setDstUserId(String mDstUserId) {
        this.mDstUserId = mDstUserId;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public void setGranularity(int mGranularity) {
        this.mGranularity = mGranularity;
    }

    public void setIsNotify(int isNotify) {
        this.mIsNotify = isNotify;
    }

    public void setNotifyScope(int notifyScope) {
        this.mNotifyScope = notifyScope;
    }

    public void setTargetAppId(String targetAppId) {
        this.mTargetAppId = targetAppId;
    }

    public void setTargetUserId(String targetUserId) {
        this.mTargetUserId = targetUserId;
    }


    @Override
    public String toString() {
        // Starts with super.toString(), so the base fields come first. The targetAppId label is
        // followed directly by its value, e.g. ", targetAppIdapp1", and targetUserId is not
        // included.
        return super.toString() + ", " + "isNotify:" + mIsNotify
            + ", notifyScope:" + mNotifyScope
            + ", targetAppId" + mTargetAppId
            + ", dstUserId:" + mDstUserId
            + ", dimension:" + mDimension
            + ", granularity:" + mGranularity
            + ", beginTime:" + mBeginTime
            + ", endTime:" + mEndTime;
    }
}
