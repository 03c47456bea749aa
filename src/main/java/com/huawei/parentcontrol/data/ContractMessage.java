/*
 * Builds a message from one pushed JSON string by parsing that same string three times, each time
 * into a different Gson target that picks out one top-level field: durations, timeList or
 * appLimit. Each parse that returns an object copies its list or limit info into this message. A
 * parse that returns null leaves its field null, so callers must handle any of the three being
 * absent. The setters let the fields be replaced after construction.
 */
package com.huawei.parentcontrol.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;
import com.huawei.parentcontrol.utils.json.GsonUtil;

import java.util.List;

/**
 * 消息数据
 */
public class ContractMessage extends PushMessage {
    @Expose
    @SerializedName("appLimit")
    private AppLimitInfo mAppLimits;

    @Expose
    @SerializedName("durations")
    private List<AvailableDurationsInfo.Duration> mDurations;

    @Expose
    @SerializedName("timeList")
    private List<SleepTimesInfo.StartEndTime> mTimeList;

    public ContractMessage(String data) {
        super();
        initContractByPushMsg(data);
    }

    private void initContractByPushMsg(String data) {
        AvailableDurationsInfo durationsInfo = GsonUtil.gsonToBean(data, AvailableDurationsInfo.class);
        if (durationsInfo != null) {
            mDurations = durationsInfo.getDurations();
        }
        SleepTimesInfo timesInfo = GsonUtil.gsonToBean(data, SleepTimesInfo.class);
        if (timesInfo != null) {
            mTimeList = timesInfo.getTimeList();
        }
        // The payload's appLimit object is reached through this wrapper, whose only serialized
        // field is appLimit, and the rest of the payload is ignored by it.
        ContractMessage.AppLimitJson appLimits = GsonUtil.gsonToBean(data, ContractMessage.AppLimitJson.class);
        if (appLimits != null) {
            mAppLimits = appLimits.getAppLimits();
        }
    }

    public AppLimitInfo getAppLimits() {
        return mAppLimits;
    }

    public List<AvailableDurationsInfo.Duration> getDurations() {
        return mDurations;
    }

    public List<SleepTimesInfo.StartEndTime> getTimeList() {
        return mTimeList;
    }

    public void setAppLimits(AppLimitInfo appLimits) {
        mAppLimits = appLimits;
    }

    public void setDurations(List<AvailableDurationsInfo.Duration> durations) {
        mDurations = durations;
    }

    public void setTimeList(List<SleepTimesInfo.StartEndTime> timeList) {
        mTimeList = timeList;
    }

    @Override
    public String toString() {
        // Each field is printed through its own toString, so a part missing from the payload shows
        // as "null" here.
        return "durations:" + mDurations + " timeList:" + mTimeList + " appLimit:" + mAppLimits;
    }

    /**
     * 处理应用限制json
     */
    public class AppLimitJson {
        @Expose
        @SerializedName("appLimit")
        private AppLimitInfo mAppLimits;

        public AppLimitInfo getAppLimits() {
            return mAppLimits;
        }

        public void setAppLimits(AppLimitInfo appLimits) {
            mAppLimits = appLimits;
        }

        @Override
        public String toString() {
            return "appLimits:" + mAppLimits;
        }
    }
}
