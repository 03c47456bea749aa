/*
 * Request body for a device-status query that names a target user and device IDs. Both fields are
 * set through setters and serialized by Gson as targetUserId and targetDeviceIdList. No
 * constructor is declared, so it does not call initData itself.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

public class DeviceStatusRequestPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("targetUserId")
    private String mTargetUserId;

    @Expose
    @SerializedName("targetDeviceIdList")
    private List<String> mTargetDeviceIdList;

    public List<String> getTargetDeviceIdList() {
        return mTargetDeviceIdList;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    public void setTargetDeviceIdList(List<String> targetDeviceIdList) {
        this.mTargetDeviceIdList = targetDeviceIdList;
    }

    public void setTargetUserId(String targetUserId) {
        this.mTargetUserId = targetUserId;
    }

    /**
     * An unset field prints as null in this log text.
     */
    @Override
    public String toString() {
        return "mTargetUserId='" + mTargetUserId + ", mTargetDeviceIdList=" + mTargetDeviceIdList;
    }
}
