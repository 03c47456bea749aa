package com.huawei.parentcontrol.data.appkindinfo;

/**
 * app with type info bean class
 */
public class AppStoreKindInfo {
    /**
     * kind type id
     */
    private String mKindId;

    /**
     * kind type name
     */
    private String mKindName;

    /**
     * package name
     */
    private String mPkgName;

    /**
     * app tags
     */
    private String mTags;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    /**
     * The kind id is held as a string here, while AppKindInfo holds its type id as an int.
     */
    public String getKindId() {
        return mKindId;
    }

    public void setKindId(String kindId) {
        this.mKindId = kindId;
    }

    public void setKindName(String kindName) {
        this.mKindName = kindName;
    }

    public void setTags(String mTags) {
        this.mTags = mTags;
    }
}
