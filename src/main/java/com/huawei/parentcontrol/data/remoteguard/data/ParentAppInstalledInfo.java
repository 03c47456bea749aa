/*
 * Gson model of one device's installed apps. The exposed appList, deviceId and deviceName are read
 * from JSON, with each list element decoded as an AppListInfo.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentAppInstalledInfo {
    private static final String TAG = "ParentAppInstalledInfo";
    @Expose
    @SerializedName("appList")
    private List<AppListInfo> mAppList;

    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;

    @Expose
    @SerializedName("deviceName")
    private String mDeviceName;

    private String mStudentId;

    public List<AppListInfo> getAppList() {
        return mAppList;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setAppList(List<AppListInfo> appList) {
        mAppList = appList;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }
}
