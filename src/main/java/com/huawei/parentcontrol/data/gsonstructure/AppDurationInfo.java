/*
 * Gson data holder for one app's foreground and background usage totals and their shares. The
 * getters and setters only read and assign the fields, and every JSON key comes from
 * @SerializedName.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppDurationInfo {
    @Expose
    @SerializedName("packageName")
    //应用包名
    private String mPackageName;
    @Expose
    @SerializedName("frontTotalUsed")
    //应用总使用时间（s）
    private int mFrontTotalUsed;
    /**
     * The JSON key is backendTotalUsedUsed, matching the field name; renaming either one breaks
     * the mapping with the server data.
     */
    @Expose
    @SerializedName("backendTotalUsedUsed")
    //应用后台使用时间（s）
    private int mBackendTotalUsedUsed;
    /**
     * Kept as an int, so any share is whole-numbered.
     */
    @Expose
    @SerializedName("frontShare")
    //前台使用时长占比
    private int mFrontShare;
    @Expose
    @SerializedName("backendShare")
    //后台使用时长占比
    private int mBackendShare;

    public int getBackendShare() {
        return mBackendShare;
    }

    public int getBackendTotalUsedUsed() {
        return mBackendTotalUsedUsed;
    }

    public int getFrontShare() {
        return mFrontShare;
    }

    public int getFrontTotalUsed() {
        return mFrontTotalUsed;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setBackendShare(int backendShare) {
        mBackendShare = backendShare;
    }

    public void setBackendTotalUsedUsed(int backendTotalUsedUsed) {
        mBackendTotalUsedUsed = backendTotalUsedUsed;
    }

    public void setFrontShare(int frontShare) {
        mFrontShare = frontShare;
    }

    public void setFrontTotalUsed(int frontTotalUsed) {
        mFrontTotalUsed = frontTotalUsed;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
