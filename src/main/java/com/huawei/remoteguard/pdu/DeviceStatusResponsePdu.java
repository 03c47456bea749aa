package com.huawei.remoteguard.pdu;

import com.google.gson.x.a;
import com.google.gson.x.c_2;
import com.huawei.parentcontrol.data.remoteguard.data.ParentDeviceStatusInfo;

import java.util.List;

/**
 * Carries per-device status entries on top of the base result code and traceId; null until set.
 */
public class DeviceStatusResponsePdu extends BaseResponsePdu {
    @a
    @c_2("deviceStatusDataInfos")
    private List<ParentDeviceStatusInfo> mDeviceStatusDataInfos;

    public List<ParentDeviceStatusInfo> getDeviceStatusDataInfos() {
        return mDeviceStatusDataInfos;
    }

    public void setDeviceStatusDataInfos(List<ParentDeviceStatusInfo> deviceStatusDataInfos) {
        this.mDeviceStatusDataInfos = deviceStatusDataInfos;
    }
}
