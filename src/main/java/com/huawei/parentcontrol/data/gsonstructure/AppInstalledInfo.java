/*
 * Gson data holder for one installed app: the package under the JSON key "package", plus a name
 * and a description. toString joins all three fields for logging.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PDU:应用信息
 */
public class AppInstalledInfo {
    /**
     * Serialized under the JSON key "package"; mPackageName uses the separate key packageName.
     */
    @Expose
    @SerializedName("package")
    private String mAppPackage;
    @Expose
    @SerializedName("packageName")
    private String mPackageName;
    @Expose
    @SerializedName("packageDesc")
    private String mPackageDesc;

    /**
     * Arguments are stored in the given order: package, name, description.
     */
    public AppInstalledInfo(String appPackage, String packageName, String packageDesc) {
        mAppPackage = appPackage;
        mPackageName = packageName;
        mPackageDesc = packageDesc;
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public String getPackageDesc() {
        return mPackageDesc;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppPackage(String appPackage) {
        mAppPackage = appPackage;
    }

    public void setPackageDesc(String packageDesc) {
        mPackageDesc = packageDesc;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String toString() {
        return "appPackage:" + mAppPackage
            + ", packageName:" + mPackageName
            + ", desc:" + mPackageDesc;
    }
}
