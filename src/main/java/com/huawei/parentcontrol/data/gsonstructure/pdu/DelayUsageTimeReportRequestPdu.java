/*
 * Request body that reports delayed usage durations per app, sent beside the BaseRequestPdu
 * fields. It is built from a PhoneEnvironmentInfo, and Gson writes the list under
 * appUsedDelayDurations.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppUsedDelayDuration;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;

import java.util.List;

public class DelayUsageTimeReportRequestPdu extends BaseRequestPdu {

    @Expose
    @SerializedName("appUsedDelayDurations")
    private List<AppUsedDelayDuration> mAppUsedDelayDurations;

    /**
     * The only constructor hands phoneEnvironmentInfo to the inherited initData; the duration list
     * stays null until setAppUsedDelayDurations is called.
     */
    public DelayUsageTimeReportRequestPdu(PhoneEnvironmentInfo phoneEnvironmentInfo) {
        initData(phoneEnvironmentInfo);
    }

    public List<AppUsedDelayDuration> getAppUsedDelayDurations() {
        return mAppUsedDelayDurations;
    }

    public void setAppUsedDelayDurations(List<AppUsedDelayDuration> appUsedDelayDurations) {
        mAppUsedDelayDurations = appUsedDelayDurations;
    }
}
