/*
 * Request body for an app-list query that names a target user, the target device IDs and a notify
 * flag. Setters fill the fields, and Gson writes them under their @SerializedName keys. It
 * declares no constructor, so unlike the app-delay requests it does not call initData itself.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

public class AppListRequestPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    @Expose
    @SerializedName("targetDeviceIdList")
    private List<String> mTargetDeviceIdList;

    @Expose
    @SerializedName("isNotify")
    private int mIsNotify;

    public int getIsNotify() {
        return mIsNotify;
    }

    public List<String> getTargetDeviceIdList() {
        return mTargetDeviceIdList;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setIsNotify(int isNotify) {
        this.mIsNotify = isNotify;
    }

    public void setTargetDeviceIdList(List<String> targetDeviceIdList) {
        this.mTargetDeviceIdList = targetDeviceIdList;
    }

    public void setTargetUserId(String targetUserId) {
        this.mTargetUserId = targetUserId;
    }

    /**
     * Logs only the three request fields; an unset list prints as null and isNotify as 0.
     */
    @Override
    public String toString() {
        return "mTargetUserId='" + mTargetUserId + ", mTargetDeviceIdList=" + mTargetDeviceIdList
            + ", mIsNotify=" + mIsNotify;
    }
}
