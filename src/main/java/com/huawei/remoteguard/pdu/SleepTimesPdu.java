package com.huawei.remoteguard.pdu;

import com.google.gson.x.a;
import com.google.gson.x.c_2;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;

import java.util.List;

public class SleepTimesPdu extends StrategyPdu {
    @a
    @c_2("timeList")
    private List<SleepTimesInfo.StartEndTime> mTimeList;

    /**
     * The strategy type is fixed to "sleepTimes" for every instance.
     */
    public SleepTimesPdu() {
        mStrategyType = "sleepTimes";
    }

    public List<SleepTimesInfo.StartEndTime> getTimeList() {
        return mTimeList;
    }

    /**
     * Only passes the info to initBaseInfo; the time list comes from setTimeList.
     */
    public void initStrategyPduInfo(SleepTimesInfo sleepTimesInfo) {
        initBaseInfo(sleepTimesInfo);
    }

    public void setTimeList(List<SleepTimesInfo.StartEndTime> timeList) {
        this.mTimeList = timeList;
    }

    @Override
    public String toString() {
        return "timeList:" + mTimeList;
    }
}
