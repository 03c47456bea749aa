/*
 * Packages a shared-duration strategy under fixed JSON keys: type, total used, share, reviser,
 * cloud version and time, plus a list of Duration entries. Each Duration is built from a
 * DailyTimeRule by copying its total time, rule name and days string, so it reflects the rule only
 * as it was at construction. Fields are plain values with no validation or derived state.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.DailyTimeRule;

import java.util.List;

/**
 * 共享时长和时段上传对象
 */
public class ShareDurationInfo {
    /**
     * durationType is a free string; no set of allowed values is checked here.
     */
    @Expose
    @SerializedName("durationType")
    private String mDurationType;
    /**
     * Stored exactly as given; unlike GroupDurationInfo, no cap is applied when it is read.
     */
    @Expose
    @SerializedName("durationTotalUsed")
    private int mDurationTotalUsed;
    @Expose
    @SerializedName("durationShare")
    private int mDurationShare;
    @Expose
    @SerializedName("reviser")
    private String mReviser;
    /**
     * cloudVersion and cloudTime are kept as strings and are never compared or parsed by this
     * class.
     */
    @Expose
    @SerializedName("cloudVersion")
    private String mCloudVersion;
    @Expose
    @SerializedName("cloudTime")
    private String mCloudTime;
    /**
     * Null until setDurations is called. The setter stores the caller's list itself, so later
     * edits to that list change what is serialized.
     */
    @Expose
    @SerializedName("durations")
    private List<Duration> mDurations;

    /**
     * 获取CloudTime
     *
     * @return CloudTime
     */
    public String getCloudTime() {
        return mCloudTime;
    }

    /**
     * 获取CloudVersion
     *
     * @return CloudVersion
     */
    public String getCloudVersion() {
        return mCloudVersion;
    }

    /**
     * 获取DurationShare
     *
     * @return DurationShare
     */
    public int getDurationShare() {
        return mDurationShare;
    }

    /**
     * 获取DurationTotalUsed
     *
     * @return DurationTotalUsed
     */
    public int getDurationTotalUsed() {
        return mDurationTotalUsed;
    }

    /**
     * 获取DurationType
     *
     * @return DurationType
     */
    public String getDurationType() {
        return mDurationType;
    }

    /**
     * 获取Durations
     *
     * @return Durations
     */
    public List<Duration> getDurations() {
        return mDurations;
    }

    /**
     * 获取Reviser
     *
     * @return Reviser
     */
    public String getReviser() {
        return mReviser;
    }

    /**
     * 设置CloudTime
     *
     * @param cloudTime CloudTime
     */
    public void setCloudTime(String cloudTime) {
        mCloudTime = cloudTime;
    }

    /**
     * 设置CloudVersion
     *
     * @param cloudVersion CloudVersion
     */
    public void setCloudVersion(String cloudVersion) {
        mCloudVersion = cloudVersion;
    }

    /**
     * 设置DurationShare
     *
     * @param durationShare DurationShare
     */
    public void setDurationShare(int durationShare) {
        mDurationShare = durationShare;
    }

    /**
     * 设置DurationTotalUsed
     *
     * @param durationTotalUsed DurationTotalUsed
     */
    public void setDurationTotalUsed(int durationTotalUsed) {
        mDurationTotalUsed = durationTotalUsed;
    }

    /**
     * 设置DurationType
     *
     * @param durationType DurationType
     */
    public void setDurationType(String durationType) {
        mDurationType = durationType;
    }

    /**
     * 设置Durations
     *
     * @param durations Durations
     */
    public void setDurations(List<Duration> durations) {
        mDurations = durations;
    }

    /**
     * 设置Reviser
     *
     * @param reviser Reviser
     */
    public void setReviser(String reviser) {
        mReviser = reviser;
    }

    /**
     * 持续时长
     */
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
         * 构造方法
         *
         * @param dailyTimeRule DailyTimeRule
         */
        public Duration(DailyTimeRule dailyTimeRule) {
            // A null rule returns early and leaves mDuration at 0 and mRuleName and mDays null.
            // The entry then still serializes with those defaults instead of failing.
            if (dailyTimeRule == null) {
                return;
            }
            // The rule's total time becomes duration, and its days string is copied as-is with no
            // parsing. Later changes to the rule are not reflected here.
            mDuration = dailyTimeRule.getTotalTime();
            mRuleName = dailyTimeRule.getRuleName();
            mDays = dailyTimeRule.getDays();
        }

        /**
         * 获取Days
         *
         * @return Days
         */
        public String getDays() {
            return mDays;
        }

        /**
         * 获取Duration
         *
         * @return Duration
         */
        public int getDuration() {
            return mDuration;
        }

        /**
         * 获取RuleName
         *
         * @return RuleName
         */
        public String getRuleName() {
            return mRuleName;
        }

        /**
         * 设置Days
         *
         * @param days Days
         */
        public void setDays(String days) {
            mDays = days;
        }

        /**
         * 设置Duration
         *
         * @param duration Duration
         */
        public void setDuration(int duration) {
            mDuration = duration;
        }

        /**
         * 设置RuleName
         *
         * @param ruleName RuleName
         */
        public void setRuleName(String ruleName) {
            mRuleName = ruleName;
        }

        /**
         * toString
         *
         * @return String
         */
        @Override
        public String toString() {
            // Prints plain label:value pairs, with null fields shown as null. A Duration built
            // from a null rule gives duration:0, ruleName:null, days:null.
            return "duration:" + mDuration + ", ruleName:" + mRuleName + ", days:" + mDays;
        }
    }
}
