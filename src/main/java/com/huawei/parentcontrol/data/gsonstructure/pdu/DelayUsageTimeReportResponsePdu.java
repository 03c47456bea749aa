/*
 * Response to the delayed-usage report: BaseResponsePdu plus a list of AppUsedDelayCredit entries
 * that Gson reads from appUsedDelayCredits. The list is left null when the response has no such
 * key.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppUsedDelayCredit;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;

import java.util.List;

public class DelayUsageTimeReportResponsePdu extends BaseResponsePdu {
    @Expose
    @SerializedName("appUsedDelayCredits")
    private List<AppUsedDelayCredit> mAppUsedDelayCredits;

    public List<AppUsedDelayCredit> getAppUsedDelayCredits() {
        return mAppUsedDelayCredits;
    }

    public void setAppUsedDelayCredits(List<AppUsedDelayCredit> appUsedDelayCredits) {
        this.mAppUsedDelayCredits = appUsedDelayCredits;
    }
}
