/*
 * Accumulates usage detail as a running total plus hourly buckets, serialized by Gson through the
 * exposed fields. addUsageTime reads a TimeInfo in whole seconds, multiplies each value by 1000,
 * and adds the result to the total and to the bucket for the hour in which it is called. The total
 * and the map are created lazily and written back through their setters. getHour and getTotal
 * serve readers through the UsageAppendDetail interfaces, with getHour falling back to an empty
 * bucket that is not stored.
 */
package com.huawei.parentcontrol.usageappend.entity.v1;

import android.annotation.SuppressLint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.usageappend.entity.TimeInfo;
import com.huawei.parentcontrol.usageappend.entity.UsageAppendDetail;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * the usage detail of total apps
 *
 */
public class TotalAppendDetail implements UsageAppendDetail {
    private static final String TAG = "TotalAppendDetail";

    /**
     * Stays null until addUsageTime runs or deserialization supplies it, so getTotal can return
     * null.
     */
    @Expose
    @SerializedName("total")
    private Total total;

    /**
     * Map from hour of day (0 to 23, Calendar.HOUR_OF_DAY) to its bucket; null until first use
     * unless deserialized.
     */
    @Expose
    @SerializedName("hourMap")
    private Map<Integer, Hour> hourMap;

    @SuppressLint("UseSparseArrays")
    @Override
    public void addUsageTime(TimeInfo info) {
        // Nothing is added for a null info; only a warning is logged.
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "addUsageTime get null info");
            return;
        }

        // TimeInfo reports rounded seconds, so the millisecond values added here are always
        // multiples of 1000: 2499 ms of background time reads as 2 s and adds 2000.
        final int background = info.getBackgroundTotalTime() * UsageAppendDetail.MILLIS_PER_SEC;

        Total totalBean = this.total;
        if (totalBean == null) {
            totalBean = new Total();
        }
        // totalTime accumulates background time, not foreground time.
        totalBean.setTotalTime(totalBean.getTotalTime() + background);

        final int music = info.getMusicTime() * UsageAppendDetail.MILLIS_PER_SEC;
        totalBean.setMusicTime(totalBean.getMusicTime() + music);

        final int musicBackground = info.getBackgroundMusicTime() * UsageAppendDetail.MILLIS_PER_SEC;
        totalBean.setBackgroundMusicTime(totalBean.getBackgroundMusicTime() + musicBackground);

        // Only background-window time goes into windowTime; raw window time from TimeInfo is not
        // used.
        final int windowBackGround = info.getBackgroundWindowTime() * UsageAppendDetail.MILLIS_PER_SEC;
        totalBean.setWindowTime(totalBean.getWindowTime() + windowBackGround);

        // Stores a newly created Total; activityTime is left untouched by this method.
        setTotal(totalBean);

        Map<Integer, Hour> hourMap = this.hourMap;
        if (hourMap == null) {
            hourMap = new HashMap<>();
        }

        // The bucket is picked from the clock when this call runs, so time used before an hour
        // boundary lands in the new hour. The default time zone applies.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // An absent bucket starts at zero and is stored by the put below.
        Hour hour = hourMap.getOrDefault(currentHour, new Hour());
        hour.setTotalTime(hour.getTotalTime() + background);
        hour.setMusicTime(hour.getMusicTime() + music);
        hour.setBackgroundMusicTime(hour.getBackgroundMusicTime() + musicBackground);
        hour.setWindowTime(hour.getWindowTime() + windowBackGround);
        hour.setHour(currentHour);
        hourMap.put(currentHour, hour);
        // Stores a newly created map.
        setHourMap(hourMap);
    }

    @Override
    public UsageAppendDetail.Hour getHour(int hourOfDay) {
        // With no map yet, an empty all-zero Hour is answered.
        if (hourMap == null) {
            ParentControlLogger.logError(TAG, "getHour with null hourMap");
            return new Hour();
        }
        // A default Hour for a missing key is not added to the map.
        return hourMap.getOrDefault(hourOfDay, new Hour());
    }

    public Map<Integer, Hour> getHourMap() {
        return hourMap;
    }

    /**
     * Returns the interface type; the stored object is this class's Total.
     */
    @Override
    public UsageAppendDetail.Total getTotal() {
        return total;
    }

    public void setHourMap(Map<Integer, Hour> hourMap) {
        this.hourMap = hourMap;
    }

    /**
     * set total
     *
     * @param total new total {@link Total}
     */
    public void setTotal(Total total) {
        this.total = total;
    }

    /**
     * usage detail in an hour
     *
     */
    public static final class Hour implements UsageAppendDetail.Hour {

        /**
         * Repeats the map key so the bucket keeps its hour after serialization.
         */
        @Expose
        @SerializedName("hour")
        private int hour;

        @Expose
        @SerializedName("activityTime")
        private int activityTime;

        @Expose
        @SerializedName("totalTime")
        private int totalTime;

        @Expose
        @SerializedName("musicTime")
        private int musicTime;

        @Expose
        @SerializedName("windowTime")
        private int windowTime;

        @Expose
        @SerializedName("backgroundMusicTime")
        private int backgroundMusicTime;

        public int getActivityTime() {
            return activityTime;
        }

        @Override
        public int getBackgroundMusicTime() {
            return backgroundMusicTime;
        }

        @Override
        public int getBackgroundWindowTime() {
            // windowTime holds background-window milliseconds.
            return getWindowTime();
        }

        public int getHour() {
            return hour;
        }

        public int getMusicTime() {
            return musicTime;
        }

        @Override
        public int getMusicTotal() {
            return getMusicTime();
        }

        @Override
        public int getTotal() {
            return getTotalTime();
        }

        public int getTotalTime() {
            return totalTime;
        }

        public int getWindowTime() {
            return windowTime;
        }

        public void setActivityTime(int activityTime) {
            this.activityTime = activityTime;
        }

        public void setBackgroundMusicTime(int backgroundMusicTime) {
            this.backgroundMusicTime = backgroundMusicTime;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setMusicTime(int musicTime) {
            this.musicTime = musicTime;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setWindowTime(int windowTime) {
            this.windowTime = windowTime;
        }
    }

    /**
     * total usage detail
     *
     */
    public static final class Total implements UsageAppendDetail.Total {

        /**
         * Not written by addUsageTime; it keeps zero unless set directly or deserialized.
         */
        @Expose
        @SerializedName("activityTime")
        private int activityTime;

        @Expose
        @SerializedName("totalTime")
        private int totalTime;

        @Expose
        @SerializedName("musicTime")
        private int musicTime;

        @Expose
        @SerializedName("windowTime")
        private int windowTime;

        @Expose
        @SerializedName("backgroundMusicTime")
        private int backgroundMusicTime;

        public int getActivityTime() {
            return activityTime;
        }

        @Override
        public int getBackgroundMusicTime() {
            return backgroundMusicTime;
        }

        @Override
        public int getBackgroundWindowTime() {
            // windowTime holds background-window milliseconds, as in Hour.
            return getWindowTime();
        }

        public int getMusicTime() {
            return musicTime;
        }

        @Override
        public int getMusicTotal() {
            return getMusicTime();
        }

        @Override
        public int getTotal() {
            return getTotalTime();
        }

        public int getTotalTime() {
            return totalTime;
        }

        public int getWindowTime() {
            return windowTime;
        }

        public void setActivityTime(int activityTime) {
            this.activityTime = activityTime;
        }

        public void setBackgroundMusicTime(int backgroundMusicTime) {
            this.backgroundMusicTime = backgroundMusicTime;
        }

        public void setMusicTime(int musicTime) {
            this.musicTime = musicTime;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setWindowTime(int windowTime) {
            this.windowTime = windowTime;
        }
    }
}
