/*
 * Carries a device's id, status and bound-user map for Gson: each field has @Expose and a
 * @SerializedName without the m prefix, so the JSON keys are deviceId, deviceStatus and
 * bindUserMap.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 家长设备状态信息
 *
 */

public class ParentDeviceStatusInfo {
    /**
     * 设备id
     */
    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;

    @Expose
    @SerializedName("deviceStatus")
    private int mDeviceStatus;

    @Expose
    @SerializedName("bindUserMap")
    private Map<String, String> mBindUserMap;

    public Map<String, String> getBindUserMap() {
        return mBindUserMap;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setBindUserMap(Map<String, String> bindUserMap) {
        mBindUserMap = bindUserMap;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceStatus(int deviceStatus) {
        mDeviceStatus = deviceStatus;
    }

    @Override
    public String toString() {
        // Prints the whole bind-user map through the map's own toString.
        return "deviceId:" + mDeviceId
                + ", deviceStatus:" + mDeviceStatus
                + ", bindUserMap:" + mBindUserMap;
    }
}
