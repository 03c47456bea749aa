/*
 * Gson model for one app-list entry. Only the @Expose fields (appType, packageDesc, packageId,
 * packageName) correspond to JSON keys, and the caller fills in the device and student ids. equals
 * and hashCode use Object identity, so two entries with equal fields remain distinct in sets and
 * maps. compareTo reports every pair as equal.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppListInfo implements Comparable<AppListInfo> {
    @Expose
    @SerializedName("appType")
    private int mAppType;

    private String mDeviceId;
    @Expose
    @SerializedName("packageDesc")
    private String mPackageDesc;

    @Expose
    @SerializedName("packageId")
    private String mPackageId;
    @Expose
    @SerializedName("packageName")
    private String mPackageName;

    private String mStudentId;

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int getAppType() {
        return mAppType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getPackageDesc() {
        return mPackageDesc;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    @Override
    public int compareTo(AppListInfo appListInfo) {
        return 0;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setAppType(int appType) {
        this.mAppType = appType;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setPackageDesc(String packageDesc) {
        this.mPackageDesc = packageDesc;
    }

    public void setPackageId(String packageId) {
        this.mPackageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }
}
