/*
 * Response body whose deviceStatusDataInfos array Gson maps into ParentDeviceStatusInfo entries.
 * The result code and trace ID come from BaseResponsePdu, and the list stays null if the key is
 * absent.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.remoteguard.data.ParentDeviceStatusInfo;

import java.util.List;

public class DeviceStatusResponsePdu extends BaseResponsePdu {
    @Expose
    @SerializedName("deviceStatusDataInfos")
    private List<ParentDeviceStatusInfo> mDeviceStatusDataInfos;

    public List<ParentDeviceStatusInfo> getDeviceStatusDataInfos() {
        return mDeviceStatusDataInfos;
    }

    public void setDeviceStatusDataInfos(List<ParentDeviceStatusInfo> deviceStatusDataInfos) {
        this.mDeviceStatusDataInfos = deviceStatusDataInfos;
    }
}
