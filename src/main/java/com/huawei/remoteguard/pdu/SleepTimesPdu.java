/*
 * Strategy message for sleep times. The constructor sets the strategy type to sleepTimes,
 * initStrategyPduInfo copies the shared fields from a SleepTimesInfo via initBaseInfo, and
 * setTimeList supplies the start-end periods.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;

import java.util.List;

public class SleepTimesPdu extends StrategyPdu {
    @Expose
    @SerializedName("timeList")
    private List<SleepTimesInfo.StartEndTime> mTimeList;

    public SleepTimesPdu() {
        mStrategyType = "sleepTimes";
    }

    public List<SleepTimesInfo.StartEndTime> getTimeList() {
        return mTimeList;
    }

    public void initStrategyPduInfo(SleepTimesInfo sleepTimesInfo) {
        initBaseInfo(sleepTimesInfo);
    }

    public void setTimeList(List<SleepTimesInfo.StartEndTime> timeList) {
        this.mTimeList = timeList;
    }

    /**
     * Prints only the period list, for example timeList:null when unset.
     */
    @Override
    public String toString() {
        return "timeList:" + mTimeList;
    }
}
