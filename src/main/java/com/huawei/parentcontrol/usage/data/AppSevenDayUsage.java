/*
 * Accumulates one package's foreground time in two layouts: per-day totals in an eight-slot array
 * and per-hour totals keyed by day of year. addTimeUsed receives the end of an interval that
 * starts at lastUsedTime. It adds the interval's length to sessionStart and passes the same
 * interval to both inner processors. Each processor splits the interval at midnight, and the
 * hourly one also splits at each hour boundary. Every piece is range-checked before it is summed;
 * a piece that fails the check is logged and dropped. refreshUsage extends the still-open interval
 * up to the current time.
 */
package com.huawei.parentcontrol.usage.data;

import android.text.format.DateUtils;
import android.util.SparseLongArray;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.HashMap;
import java.util.Map;

public class AppSevenDayUsage extends BaseUsageData {
    private static final String TAG = "AppSevenDayData";
    /**
     * Slots 0 to 7, placed by getDayIndex; each slot holds summed milliseconds for one day.
     */
    private SparseLongArray dailyTimes;
    private DailyTimeProcessor dailyProcessor;
    private HourlyTimeProcessor hourlyProcessor;
    /**
     * Keyed by getDayOfYear of each piece's day; each value maps hours 0 to 23 to summed
     * milliseconds for that day.
     */
    private Map<Integer, SparseLongArray> hourlyUsageMap;

    public AppSevenDayUsage(String packageName, long rangeStart, long rangeEnd) {
        super(packageName, rangeStart, rangeEnd);
        this.dailyTimes = new SparseLongArray(8);
        this.dailyProcessor = new DailyTimeProcessor();
        this.hourlyProcessor = new HourlyTimeProcessor();
        this.hourlyUsageMap = new HashMap<>();
    }

    @Override
    protected void addTimeUsed(long timeStamp) {
        this.sessionStart += timeStamp - this.lastUsedTime;
        this.dailyProcessor.addRange(this.lastUsedTime, timeStamp);
        this.hourlyProcessor.splitByDay(this.lastUsedTime, timeStamp);
    }

    /**
     * Adds the time from the last use up to now while the app is still resumed.
     */
    void refreshUsage() {
        if (hasResumeStateEvent()) {
            long now = System.currentTimeMillis();
            addTimeUsed(now);
            // Moving lastUsedTime to now is required, or a second refresh would count the same
            // span again.
            lastUsedTime = now;
        }
    }

    public SparseLongArray getHourlyUsage(int day) {
        // Returns null when no hour of that day-of-year key has received time.
        return this.hourlyUsageMap.get(day);
    }

    public SparseLongArray getDailyTimes() {
        // The field itself is returned, so a caller's changes alter this object's totals.
        return this.dailyTimes;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private class DailyTimeProcessor {

        private int getDayIndex(long timeStamp) {
            // A countDaysFrom result of 0 maps to slot 7 and a result of 7 maps to slot 0; results
            // above 7 give negative indices, which putDailyTime rejects.
            return 7 - countDaysFrom(timeStamp);
        }

        private void putTime(long timeStamp, long time) {
            int index = this.getDayIndex(timeStamp);
            this.putDailyTime(index, time);
        }

        private void addRange(long start, long end) {
            if (isSameDay(start, end)) {
                this.putTime(end, end - start);
            } else {
                // Example: 23:30 to 00:45 gives tomorrowStart 00:00, so 30 minutes go to the first
                // day and 45 minutes to the next. Only one midnight is split here; a range across
                // two midnights leaves a first piece longer than a day, which putDailyTime logs
                // and drops.
                long tomorrowStart = getStartOfDay(end);
                this.putTime(start, tomorrowStart - start);
                this.putTime(end, end - tomorrowStart);
            }
        }

        private void putDailyTime(int index, long time) {
            if (index >= 0 && index < 8) {
                // The limits apply to each added piece, not to the running total of the slot.
                if (time >= 0 && time <= DateUtils.DAY_IN_MILLIS) {
                    dailyTimes.put(index, dailyTimes.get(index, 0L) + time);
                } else {
                    ParentControlLogger.logError("EightDayTimeProcessor", "putDailyTimeForIndex put invalid times!");
                }
            } else {
                ParentControlLogger.logError("EightDayTimeProcessor", "putDailyTimeForIndex out of bounds, please check! index=" + index);
            }

        }

    }

    private class HourlyTimeProcessor {
        private void splitByDay(long start, long end) {
            if (isSameDay(start, end)) {
                this.addTimeRange(getDayOfYear(start), start, end);
            } else {
                // The part up to the end of the start's day and the part from the start of the
                // end's day are each keyed by their own day of year.
                long yesterdayEnd = getEndOfDay(start);
                this.addTimeRange(getDayOfYear(start), start, yesterdayEnd);
                this.addTimeRange(getDayOfYear(getStartOfDay(end)), getStartOfDay(end), end);
            }
        }

        private void addTimeRange(int dayOfYear, long start, long end) {
            int startHour = getHourOfDay(start);
            int endHour = getHourOfDay(end);
            if (startHour == endHour) {
                this.putHourTime(dayOfYear, startHour, end - start);
            } else {
                this.putHoursRange(dayOfYear, startHour, endHour, start, end);
            }
        }

        /**
         * Hour boundaries are counted as whole hours from getStartOfDay(start). Example: 09:40 to
         * 12:15 gives hour 9 twenty minutes, hours 10 and 11 a full hour each, and hour 12 fifteen
         * minutes.
         */
        private void putHoursRange(int dayOfYear, int startHour, int endHour, long start, long end) {
            long startOfDay = getStartOfDay(start);
            // End of the start hour.
            long firstHourEnd = startOfDay + (startHour + 1) * DateUtils.HOUR_IN_MILLIS;
            this.putHourTime(dayOfYear, startHour, this.clampHourTime(firstHourEnd - start));

            for (int i = startHour + 1; i < endHour; ++i) {
                this.putHourTime(dayOfYear, i, DateUtils.HOUR_IN_MILLIS);
            }

            long lastHourStart = startOfDay + endHour * DateUtils.HOUR_IN_MILLIS;
            this.putHourTime(dayOfYear, endHour, this.clampHourTime(end - lastHourStart));
        }

        private void putHourTime(int dayOfYear, int hour, long time) {
            if (hour >= 0 && hour < 24) {
                if (time >= 0 && time <= DateUtils.HOUR_IN_MILLIS) {
                    // The fresh array is kept only when the day has no entry yet; otherwise the
                    // existing array is updated in place and put back under the same key.
                    SparseLongArray childHourMap = new SparseLongArray();
                    if (hourlyUsageMap.get(dayOfYear) == null) {
                        childHourMap.put(hour, childHourMap.get(hour, 0L) + time);
                    } else {
                        childHourMap = hourlyUsageMap.get(dayOfYear);
                        childHourMap.put(hour, childHourMap.get(hour, 0L) + time);
                    }

                    hourlyUsageMap.put(dayOfYear, childHourMap);
                } else {
                    ParentControlLogger.logError("TodayHoursTimeProcessor", "putHourTimeForIndex put invalid times!");
                }
            } else {
                ParentControlLogger.logError("TodayHoursTimeProcessor", "putHourTimeForIndex out of bounds, please check! index=" + hour);
            }

        }

        /**
         * An out-of-range piece contributes 0 instead of being rejected, so the other hours of the
         * same range are still recorded.
         */
        private long clampHourTime(long timeAdd) {
            if (timeAdd >= 0 && timeAdd <= DateUtils.HOUR_IN_MILLIS) {
                return timeAdd;
            } else {
                ParentControlLogger.logError("TodayHoursTimeProcessor", "error in add time per hour, timeAdd :" + timeAdd);
                return 0L;
            }
        }
    }
}
