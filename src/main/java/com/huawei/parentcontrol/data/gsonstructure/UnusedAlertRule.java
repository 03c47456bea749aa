/*
 * Holds an unused-alert rule, a day threshold and an on/off status, read and written by Gson. It
 * extends BaseStrategyInfo, whose text form is embedded in toString.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnusedAlertRule extends BaseStrategyInfo {


    /**
     * 未使用天数阈值
     */
    @Expose
    @SerializedName("unusedAlertDuration")
    private int mUnusedAlertDuration;

    /**
     * 未使用告警开关
     */
    @Expose
    @SerializedName("unusedAlertStatus")
    private int mUnusedAlertStatus;

    /**
     * Returns 0 when the JSON omitted the key, because Gson leaves a primitive int at its default.
     */
    public int getUnusedAlertDuration() {
        return mUnusedAlertDuration;
    }

    public int getUnusedAlertStatus() {
        return mUnusedAlertStatus;
    }

    public void setUnusedAlertDuration(int unusedAlertDuration) {
        mUnusedAlertDuration = unusedAlertDuration;
    }

    public void setUnusedAlertStatus(int unusedAlertStatus) {
        mUnusedAlertStatus = unusedAlertStatus;
    }

    @Override
    public String toString() {
        // Appends super.toString() inside the braces, so the base strategy fields show up nested
        // after the two rule values.
        return "UnusedAlertRule{" + "UnusedAlertDuration=" + mUnusedAlertDuration + ", UnusedAlertStatus="
                + mUnusedAlertStatus + ", BaseInfo=" + super.toString() + "}";
    }
}
