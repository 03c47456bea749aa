// Stand-in for the mobile services' login-device list (not available from any registry).
package com.huawei.hms.support.api.entity.sns.internal;

import java.util.List;

public class GetUserLoginDeviceResp {
    private final List<DeviceInfo> deviceList;

    public GetUserLoginDeviceResp(List<DeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }

    public List<DeviceInfo> getDeviceList() {
        return deviceList;
    }

    public static class DeviceInfo {
        private String deviceType;
        private String deviceModel;
        private String manufactory;
        private String deviceName;
        private String brandName;
        private String loginTime;
        private String logoutTime;
        private String deviceID1;
        private String deviceID2;
        private Integer deviceIdType1;
        private Integer deviceIdType2;

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getManufactory() {
            return manufactory;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public String getLogoutTime() {
            return logoutTime;
        }

        public String getDeviceID1() {
            return deviceID1;
        }

        public String getDeviceID2() {
            return deviceID2;
        }

        public Integer getDeviceIdType1() {
            return deviceIdType1;
        }

        public Integer getDeviceIdType2() {
            return deviceIdType2;
        }
    }
}
