/*
 * Per-user status entry that Gson reads from a response, holding a control status code, the user
 * id, an update time and a description. ChildGuardStatusResponsePdu nests it under the key
 * userStatusDataInfo.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserStatusResponseInfo {
    /**
     * Defaults to 0 when the key is missing, so a missing value can't be told apart from a status
     * of 0.
     */
    @Expose
    @SerializedName("controlStatus")
    private int mControlStatus;

    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    /**
     * Kept as the text received; nothing here parses it into a time value.
     */
    @Expose
    @SerializedName("updateTime")
    private String mUpdateTime;

    @Expose
    @SerializedName("userStatusDesc")
    private String mUserStatusDesc;

    public int getControlStatus() {
        return mControlStatus;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getUserStatusDesc() {
        return mUserStatusDesc;
    }

    public void setControlStatus(int controlStatus) {
        mControlStatus = controlStatus;
    }

    public void setTargetUserId(String targetUserId) {
        mTargetUserId = targetUserId;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public void setUserStatusDesc(String UserStatusDesc) {
        mUserStatusDesc = UserStatusDesc;
    }
}
