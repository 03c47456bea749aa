/*
 * Holds a sleep-time strategy as a Gson-mapped list of StartEndTime entries. Each entry copies
 * start, end and days from a DeactivationTimeRule and two status values from a BedTimeRule, so
 * both rules are needed to produce a filled entry. Values are copied once and are not kept in sync
 * with the rules.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;

import java.util.List;

/**
 * 休眠时间
 */
public class SleepTimesInfo extends BaseStrategyInfo {
    private static final String TAG = "SleepTimesInfo";

    /**
     * Null until it is set or parsed from JSON; toString then prints timeList:null.
     */
    @Expose
    @SerializedName("timeList")
    private List<StartEndTime> mTimeList;

    /**
     * 获取时间列表
     *
     * @return 时间列表
     */
    public List<StartEndTime> getTimeList() {
        return mTimeList;
    }

    /**
     * 设置时间列表
     *
     * @param timeList 时间列表
     */
    public void setTimeList(List<StartEndTime> timeList) {
        mTimeList = timeList;
    }

    @Override
    public String toString() {
        return "timeList:" + mTimeList;
    }

    /**
     * 起始时间
     */
    public static class StartEndTime {
        /**
         * start and end are stored as the ints the rule returns. This class does not check that
         * start comes before end, or that either lies in any range.
         */
        @Expose
        @SerializedName("start")
        private int mStart;
        @Expose
        @SerializedName("end")
        private int mEnd;
        @Expose
        @SerializedName("days")
        private String mDays;
        /**
         * limitStatus and satStatus come from the BedTimeRule, while the three fields above come
         * from the DeactivationTimeRule.
         */
        @Expose
        @SerializedName("limitStatus")
        private int mLimitStatus;
        @Expose
        @SerializedName("satStatus")
        private int mSatStatus;

        /**
         * 构造函数
         *
         * @param deactivationTimeRule 时间规则
         * @param bedTimeRule          睡眠规则
         */
        public StartEndTime(DeactivationTimeRule deactivationTimeRule, BedTimeRule bedTimeRule) {
            // Both rules must be non-null. If either is null nothing is copied, so a missing
            // BedTimeRule also drops the start, end and days the DeactivationTimeRule could have
            // supplied, leaving zeros and a null days string.
            if (deactivationTimeRule == null || bedTimeRule == null) {
                return;
            }
            mStart = deactivationTimeRule.getStart();
            mEnd = deactivationTimeRule.getEnd();
            mDays = deactivationTimeRule.getDays();
            mLimitStatus = bedTimeRule.getLimitStatus();
            mSatStatus = bedTimeRule.getSatStatus();
        }

        /**
         * 获取天数
         *
         * @return 天数
         */
        public String getDays() {
            return mDays;
        }

        /**
         * 获取结束时间
         *
         * @return 结束时间
         */
        public int getEnd() {
            return mEnd;
        }

        /**
         * 获取限制状态
         *
         * @return 限制状态
         */
        public int getLimitStatus() {
            return mLimitStatus;
        }

        /**
         * 获取satStatus
         *
         * @return satStatus
         */
        public int getSatStatus() {
            return mSatStatus;
        }

        /**
         * 获取开始时间
         *
         * @return 开始时间
         */
        public int getStart() {
            return mStart;
        }

        /**
         * 设置天数
         *
         * @param days 天数
         */
        public void setDays(String days) {
            mDays = days;
        }

        /**
         * 设置结束时间
         *
         * @param end 结束时间
         */
        public void setEnd(int end) {
            mEnd = end;
        }

        /**
         * 设置限制状态
         *
         * @param limitStatus 限制状态
         */
        public void setLimitStatus(int limitStatus) {
            mLimitStatus = limitStatus;
        }

        /**
         * 设置satStatus
         *
         * @param satStatus satStatus
         */
        public void setSatStatus(int satStatus) {
            mSatStatus = satStatus;
        }

        /**
         * 设置开始时间
         *
         * @param start 开始时间
         */
        public void setStart(int start) {
            mStart = start;
        }

        /**
         * toString
         *
         * @return toString
         */
        @Override
        public String toString() {
            // Leaves out limitStatus and satStatus, so two entries that differ only in those
            // statuses print the same.
            return "start:" + mStart + ", end:" + mEnd + ", days:" + mDays;
        }
    }
}
