/*
 * Holds an app's package name and its type id; the id stays 5, which AppTypeMap pairs with the
 * others-type string, until it is set.
 */
package com.huawei.parentcontrol.data.appkindinfo;

/**
 *The class to store app type information.
 */

public class AppKindInfo {
    private String mPackageName;

    private int mTypeId = 5;

    public AppKindInfo() {
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setTypeId(int typeId) {
        this.mTypeId = typeId;
    }

    public int getTypeId() {
        return mTypeId;
    }
}
