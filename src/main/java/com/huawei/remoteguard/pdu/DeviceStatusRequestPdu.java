package com.huawei.remoteguard.pdu;

import com.google.gson.x.a;
import com.google.gson.x.c_2;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

import java.util.List;

/**
 * Only the implicit constructor exists, so initData is not run when this is created.
 */
public class DeviceStatusRequestPdu extends BaseRequestPdu {
    @a
    @c_2("targetUserId")
    private String mTargetUserId;

    @a
    @c_2("targetDeviceIdList")
    private List<String> mTargetDeviceIdList;

    public List<String> getTargetDeviceIdList() {
        return mTargetDeviceIdList;
    }

    public String getTargetUserId() {
        return mTargetUserId;
    }

    /**
     * The list is stored as given, so later edits by the caller are visible here.
     */
    public void setTargetDeviceIdList(List<String> targetDeviceIdList) {
        this.mTargetDeviceIdList = targetDeviceIdList;
    }

    public void setTargetUserId(String targetUserId) {
        this.mTargetUserId = targetUserId;
    }

    @Override
    public String toString() {
        return "mTargetUserId='" + mTargetUserId + ", mTargetDeviceIdList=" + mTargetDeviceIdList;
    }
}
