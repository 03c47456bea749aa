/*
 * Strategy message for available durations. The constructor sets the strategy type to
 * availableDuration, initStrategyPduInfo copies the shared fields from an AvailableDurationsInfo
 * via initBaseInfo, and setDurations supplies the list that Gson writes as durations.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;

import java.util.List;

public class AvailableDurationsPdu extends StrategyPdu {
    @Expose
    @SerializedName("durations")
    private List<AvailableDurationsInfo.Duration> mDurations;

    public AvailableDurationsPdu() {
        mStrategyType = "availableDuration";
    }

    public List<AvailableDurationsInfo.Duration> getDurations() {
        return mDurations;
    }

    public void initStrategyPduInfo(AvailableDurationsInfo availableDurationsInfo) {
        initBaseInfo(availableDurationsInfo);
    }

    public void setDurations(List<AvailableDurationsInfo.Duration> durations) {
        this.mDurations = durations;
    }

    /**
     * Shows only the duration list, for example durations:null before setDurations is called.
     */
    @Override
    public String toString() {
        return "durations:" + mDurations;
    }
}
