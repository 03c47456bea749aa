/*
 * Gson data holder for an app's id, name, description, type and removed flag.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * app信息
 */
public class AppPackageInfo {
    @Expose
    @SerializedName("packageId")
    private String mPackageId;
    @Expose
    @SerializedName("packageName")
    private String mPackageName;
    @Expose
    @SerializedName("packageDesc")
    private String mPackageDesc;
    @Expose
    @SerializedName("appType")
    private int mAppType;
    @Expose
    @SerializedName("isRemoved")
    private int mIsRemoved;

    /**
     * mIsRemoved always starts at 0 here; only setIsRemoved changes it.
     */
    public AppPackageInfo(String appId, String packageName, String packageDesc, int appType) {
        mPackageId = appId;
        mPackageName = packageName;
        mPackageDesc = packageDesc;
        mAppType = appType;
        mIsRemoved = 0;
    }

    public int getAppType() {
        return mAppType;
    }

    public int getIsRemoved() {
        return mIsRemoved;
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

    public void setAppType(int appType) {
        mAppType = appType;
    }

    public void setIsRemoved(int isRemoved) {
        mIsRemoved = isRemoved;
    }

    public void setPackageDesc(String packageDesc) {
        mPackageDesc = packageDesc;
    }

    public void setPackageId(String packageId) {
        mPackageId = packageId;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * The removed flag is not part of this text.
     */
    @Override
    public String toString() {
        return "packageId:" + mPackageId
                + ", packageName:" + mPackageName
                + ", desc:" + mPackageDesc
                + ", appType:" + mAppType;
    }
}
