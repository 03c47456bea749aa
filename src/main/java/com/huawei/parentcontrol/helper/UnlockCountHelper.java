/*
 * Provides read access to unlock counts: seven daily totals, and 24 hourly counts for a day given
 * as days back, where 0 is today. Hourly data comes from SharedPreferencesUtils keys "0" to "6"
 * when key "0" holds a valid entry. Otherwise, or for days outside those keys, it comes from the
 * week-day string in UnlockCountResourceHelper, and on an exact overlap the two are summed. Daily
 * totals come from the week count string. When counts are not taken from SystemUI, the constructor
 * brings the stored strings up to date and registers a date-change receiver, and unload
 * unregisters it under the same condition.
 */
package com.huawei.parentcontrol.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.text.DecimalFormat;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * Unlock count help class, its function is to provide access to stored unlock count data,
 * also can process unlock count data if needed
 */
public class UnlockCountHelper {
    /**
     * Shifts the Settings strings on every system date change while registered, so later reads
     * line up with the calendar.
     */
    private BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                ParentControlLogger.logInfo("UnlockCountHelper", "data changed action");
                dateChangeHelper.updateForDateChange();
            }
        }
    };

    private final UnlockCountResourceHelper store = UnlockCountResourceHelper.getInstance();

    private final Context context;

    private final UnlockCountDateChangeHelper dateChangeHelper;

    /**
     * 构造方法。
     *
     * @param context 应用程序上下文对象
     */
    public UnlockCountHelper(Context context) {
        // This is assigned before the null check because a final field must be set on every path,
        // including the early return.
        this.dateChangeHelper = new UnlockCountDateChangeHelper(context);
        this.context = context;
        if (context == null) {
            ParentControlLogger.logWarn("UnlockCountHelper", "UnlockCountHelper context null");
            return;
        }
        if (!store.isFromSystemUi()) {
            ParentControlLogger.logError("UnlockCountHelper", "systemUi unlock count is not enable, get data from settings");
            // Catches up on days that passed while no receiver was registered, before waiting for
            // the next broadcast.
            if (this.dateChangeHelper.isDateChanged()) {
                this.dateChangeHelper.updateForDateChange();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            context.registerReceiver(this.dateChangeReceiver, filter);
        }
    }

    private String getWeekCountData(int weekDay) {
        // Key "0" anchors the preference entries: its date lies dateGap days back, and key k is
        // treated as k days before that date.
        String countData = SharedPreferencesUtils.getStringValue(
                context, String.valueOf(0));
        if (isInvalidCountData(countData)) {
            return getWeekDayCountData(weekDay);
        }

        int dateGap = 0;
        try {
            dateGap = TimeUtils.getDaysSinceDate(countData.substring(0, 8));
        } catch (DateTimeParseException e) {
            ParentControlLogger.logWarn(
                    "UnlockCountHelper", "getUnlockWeekDayCount encounter date time exception.");
            return getWeekDayCountData(weekDay);
        }
        // For today, a key "0" written today means the store's live day count is returned instead
        // of a preference entry.
        if (weekDay == 0) {
            return getCountForDay(dateGap, weekDay);
        } else {
            return getCountByGap(dateGap, weekDay);
        }
    }

    // Reads the stored day whose offset from the stored date matches weekDay.
    private String getCountByGap(int dateGap, int weekDay) {
        // The day weekDay back lives at key weekDay - dateGap. With key "0" written 2 days ago,
        // weekDay 5 reads key "3" and weekDay 2 gives 0, which merges the sources. weekDay 1 gives
        // -1, a day newer than every key, so the week-day string is used.
        int dateDiffer = weekDay - dateGap;
        if (dateDiffer > 0 && dateDiffer < 7) {
            return SharedPreferencesUtils.getStringValue(context, String.valueOf(dateDiffer));
        } else if (dateDiffer == 0) {
            return getMergedDayCounts(weekDay);
        } else {
            return getWeekDayCountData(weekDay);
        }
    }

    // 不能只取0..的数据，例如：当前日期是周日，weekDay也传周日，则weekDay不仅要取0..，
    // 还要取weekDay..的数据，同天的百分比不一样则数据会错误。
    private String getMergedDayCounts(int weekDay) {
        String spCountData = SharedPreferencesUtils.getStringValue(
                context, String.valueOf(0));
        if (isInvalidCountData(spCountData)) {
            ParentControlLogger.logWarn("UnlockCountHelper", "Invalid spCount: " + spCountData);
            return "";
        }

        String countData = getWeekDayCountData(weekDay);
        // An empty or short week-day entry parses to 24 zeros, so the merge then returns key "0"'s
        // counts with its own date.
        int[] spCounts = parseHourCounts(spCountData);
        int[] counts = parseHourCounts(countData);

        // Keeps key "0"'s date and writes each hour as the sum of both sources, padded to at least
        // three digits.
        StringBuilder builder = new StringBuilder(spCountData.substring(0, 8));
        for (int i = 0; i < 24; i++) {
            builder.append("-");
            builder.append(new DecimalFormat("000").format(spCounts[i] + counts[i]));
        }
        return builder.toString();
    }

    private String getCountForDay(int dateGap, int weekDay) {
        if (dateGap == 0) {
            return store.getDayCount();
        } else {
            return getWeekDayCountData(weekDay);
        }
    }

    private String getWeekDayCountData(int weekDay) {
        String weekDayCount = store.getWeekDayCount();
        ParentControlLogger.logInfo("UnlockCountHelper", "week days unlock count is " + weekDayCount);
        if (UnlockCountResourceHelper.isShortWeekValue(weekDayCount)) {
            ParentControlLogger.logWarn("UnlockCountHelper", "weekDayCount is empty or length too short.");
            return "";
        }
        int dateGap = 0;
        try {
            // The first entry's date gives the gap, and entry p stands for the day dateGap + p
            // days back. For example, a first entry dated one day ago and weekDay 3 select entry
            // 2.
            dateGap = TimeUtils.getDaysSinceDate(weekDayCount.substring(0, 8));
        } catch (DateTimeParseException e) {
            ParentControlLogger.logWarn(
                    "UnlockCountHelper", "getUnlockWeekDayCount encounter date time exception.");
            return "";
        }
        String[] weekDayCounts = weekDayCount.split(",");
        int position = weekDay - dateGap;
        // Days newer than the first entry or older than the last have no entry and give an empty
        // string.
        if (position < 0 || position >= weekDayCounts.length) {
            ParentControlLogger.logWarn(
                    "UnlockCountHelper",
                    String.format(
                            Locale.ENGLISH,
                            "getUnlockWeekDayCount fail: %d %d %d",
                            weekDayCounts.length,
                            weekDay,
                            dateGap));
            return "";
        }
        return weekDayCounts[position];
    }

    private boolean isInvalidCountData(String countData) {
        // 104 is the length of one full entry: an eight-character date plus 24 four-character hour
        // slots.
        return TextUtils.isEmpty(countData)
                || countData.length() < 104;
    }

    /**
     * The preference data characters are transformed into array for easy processing.
     *
     * @param countData String
     * @return int[]
     */
    private int[] parseHourCounts(String countData) {
        int[] transData = new int[24];
        if (isInvalidCountData(countData)) {
            ParentControlLogger.logWarn("UnlockCountHelper", "transDataToArray param is invalid: " + countData);
            return transData;
        }

        for (int i = 0; i < 24; i++) {
            // skip the date and delimiter, each hour takes a delimiter and three digits
            int startIndex = i * 4 + 9;
            // Hour i occupies characters 9 + 4i to 12 + 4i, so hour 23 ends exactly at index 104,
            // the minimum valid length.
            String aHourCount = countData.substring(startIndex, startIndex + 3);
            try {
                // An unparsable slot leaves that hour at 0, and parsing continues with the next
                // hour.
                transData[i] = Integer.parseInt(aHourCount);
            } catch (NumberFormatException e) {
                ParentControlLogger.logError("UnlockCountHelper", "getHourCount --> NumberFormatException");
            }
        }
        return transData;
    }

    /**
     * get unlock count of each day in the week
     *
     * @return int[] an array of unlock counts
     */
    public int[] getDayCounts() {
        int[] dayCount = new int[7];
        if (context == null) {
            ParentControlLogger.logError("UnlockCountHelper", "getDayCount context null");
            return dayCount;
        }
        String countData =
                store.getWeekCount();
        if (UnlockCountResourceHelper.isShortDayValue(countData)) {
            ParentControlLogger.logError("UnlockCountHelper", "getDayCount param illeagl");
            return dayCount;
        }
        // The gap counts days since the string's stored day of year. At seven or more, every slot
        // is stale and all zeros are returned.
        int weekCountGap = dateChangeHelper.getWeekCountGap(countData);
        if (weekCountGap >= 7) {
            ParentControlLogger.logError(
                    "UnlockCountHelper", "getDayCount -> weekCountGap is " + weekCountGap + " more than 7");
            return dayCount;
        }
        for (int i = 7; i > 0; i--) {
            // Slot j, where j = 7 - i, starts at 4 + 5j, after the three-digit day and its dash.
            // Each slot is four digits plus a dash.
            int startIndex = (7 - i) * 5 + 4;
            String aDayCountData =
                    countData.substring(startIndex, startIndex + 4);
            try {
                dayCount[7 - i] = Integer.parseInt(aDayCountData);
            } catch (NumberFormatException e) {
                ParentControlLogger.logWarn("UnlockCountHelper", "getDayCount --> NumberFormatException");
            }
        }
        // The data is shifted according to the gap
        if (weekCountGap > 0) {
            // Shifts the totals left by the gap and zero-fills the end, so slots line up with the
            // current date even if the string was last shifted earlier. A gap of 2 turns
            // [a,b,c,d,e,f,g] into [c,d,e,f,g,0,0]. Shifting in place works because offset is
            // always greater than i, so it reads slots that have not yet been overwritten.
            for (int i = 0; i < 7; i++) {
                int offset = i + weekCountGap;
                if (offset >= 7) {
                    dayCount[i] = 0;
                    continue;
                }
                dayCount[i] = dayCount[offset];
            }
        }
        return dayCount;
    }

    /**
     * get unlock count of 24 hours in one day
     *
     * @param weekDay int
     * @return int[] an array of unlock counts
     */
    public int[] getHourCountByDay(int weekDay) {
        int[] hourCount = new int[24];

        // Only 0 to 6 days back are stored; anything else returns 24 zeros.
        if (weekDay < 0 || weekDay >= 7) {
            ParentControlLogger.logError("UnlockCountHelper", "getHourCountByDay invalid day index: " + weekDay);
            return hourCount;
        }

        String countData = getWeekCountData(weekDay);
        if (isInvalidCountData(countData)) {
            ParentControlLogger.logError(
                    "UnlockCountHelper", "Get unlock day count from SystemUI fail: " + countData + ", " + weekDay);
            return hourCount;
        }

        return parseHourCounts(countData);
    }

    /**
     * Unregister monitoring.
     */
    public void unload() {
        if (context == null) {
            ParentControlLogger.logError("UnlockCountHelper", "unload fail because Context null");
            return;
        }
        // Matches the constructor's condition, since the receiver was registered only when counts
        // do not come from SystemUI.
        if (!store.isFromSystemUi()) {
            context.unregisterReceiver(dateChangeReceiver);
        }
    }

}
