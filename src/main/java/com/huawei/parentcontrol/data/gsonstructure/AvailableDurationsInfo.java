/*
 * Lists the daily available durations, one per named rule and its days, as a Gson structure on top
 * of BaseStrategyInfo. Each Duration is built from a DailyTimeRule by copying its total time, name
 * and days. toString prints the list through each Duration's own toString.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.DailyTimeRule;

import java.util.List;

/**
 * 各天可用时长信息列表,应用限制开启
 */
public class AvailableDurationsInfo extends BaseStrategyInfo {
    private static final String TAG = "AvailableDurationsInfo";
    @Expose
    @SerializedName("durations")
    private List<Duration> mDurations;

    public List<Duration> getDurations() {
        return mDurations;
    }

    public void setDurations(List<Duration> durations) {
        mDurations = durations;
    }

    @Override
    public String toString() {
        return "durations:" + mDurations;
    }

    public static class Duration {

        @Expose
        @SerializedName("duration")
        private int mDuration;
        @Expose
        @SerializedName("ruleName")
        private String mRuleName;
        @Expose
        @SerializedName("days")
        private String mDays;

        /**
         * A null rule leaves the defaults: duration 0 with null name and days.
         */
        public Duration(DailyTimeRule rule) {
            if (rule == null) {
                return;
            }
            // Copies the rule's total time into the JSON key duration.
            mDuration = rule.getTotalTime();
            mRuleName = rule.getRuleName();
            mDays = rule.getDays();
        }

        public String getDays() {
            return mDays;
        }

        public int getDuration() {
            return mDuration;
        }

        public String getRuleName() {
            return mRuleName;
        }

        public void setDays(String days) {
            mDays = days;
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }

        public void setRuleName(String ruleName) {
            mRuleName = ruleName;
        }

        @Override
        public String toString() {
            return "duration:" + mDuration
                    + ", ruleName:" + mRuleName
                    + ", days:" + mDays;
        }
    }
}
