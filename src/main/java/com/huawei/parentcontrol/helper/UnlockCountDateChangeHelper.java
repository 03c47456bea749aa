/*
 * Keeps two Settings.Secure unlock-count strings aligned with the current date after days pass.
 * unlock_week_count holds a three-digit day of year followed by seven "-NNNN" daily totals, oldest
 * first. unlock_week_day_count holds seven comma-separated entries, newest first, each an
 * eight-character date followed by 24 "-NNN" hourly counts. updateForDateChange shifts both
 * strings by the number of elapsed days. It rebuilds a string with zero counts when the string is
 * missing, too short, or seven or more days old.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * When the date changes, the count data will overflow, based on the time gap, to clear old data.
 */
class UnlockCountDateChangeHelper {

    private final Context context;

    private final UnlockCountResourceHelper store;

    UnlockCountDateChangeHelper(Context context) {
        this.context = context;
        this.store = UnlockCountResourceHelper.getInstance();
    }

    private String getCurrentDateString() {
        return TimeUtils.getDateString(false);
    }

    /**
     * Builds one day entry: the date from TimeUtils.getDateDaysAgo(dayIdx) followed by 24 zeroed
     * "-000" hour slots.
     */
    private String buildInitialWeekDayCount(int dayIdx) {
        StringBuilder builder = new StringBuilder(TimeUtils.getDateDaysAgo(dayIdx));
        for (int i = 0; i < 24; i++) {
            builder.append("-");
            builder.append(new DecimalFormat("000").format(0));
        }

        return builder.toString();
    }

    private int getYearGap() {
        String countData = store.getWeekDayCount();
        int yearGap = 0;
        if (countData == null) {
            return yearGap;
        }
        try {
            // The year comes from the first four characters of the week-day string, not the week
            // string. The method returns the absolute difference from the current year, and null
            // or an unparsable prefix gives 0.
            yearGap = Integer.parseInt(countData.substring(0, 4));
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn("UnlockCountDateChangeHelper", "getYearGap --> NumberFormatException");
            return 0;
        }
        yearGap = Math.abs(Calendar.getInstance().get(Calendar.YEAR) - yearGap);
        return yearGap;
    }

    /**
     * Initialization week count data.
     */
    private void resetWeekCount() {
        // initialize week count data
        StringBuilder weekCountData = new StringBuilder(0);
        try {
            weekCountData.append(new DecimalFormat("000")
                    .format(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
            // Writes seven zeroed daily slots after today's day of year, so the gap measured from
            // this string starts at 0.
            for (int i = 0; i < 7; i++) {
                weekCountData.append("-");
                weekCountData.append(new DecimalFormat("0000").format(0));
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn("UnlockCountDateChangeHelper", "initWeekCount --> NumberFormatException");
        }
        Settings.Secure.putString(
                context.getContentResolver(), "unlock_week_count", weekCountData.toString());
    }

    private void resetWeekDayCount() {
        StringBuilder builder = new StringBuilder(0);
        builder.append(buildInitialWeekDayCount(0));
        // Entry i is built by getDateDaysAgo(i), so index 0 comes first and the list runs newest
        // first, matching the order updateWeekDay keeps.
        for (int i = 1; i < 7; i++) {
            builder.append(",");
            builder.append(buildInitialWeekDayCount(i));
        }
        Settings.Secure.putString(context.getContentResolver(), "unlock_week_day_count", builder.toString());
    }

    private boolean isLeapYear(int yearGap) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Applies the Gregorian rule to the stored year, which is the current year minus the gap:
        // divisible by 4 and not by 100, or divisible by 400.
        return (((currentYear - yearGap) % 4 == 0
                        && (currentYear - yearGap) % 100 != 0)
                || (currentYear - yearGap) % 400 == 0);
    }

    private boolean isTimeGoneBack() {
        String countData = store.getWeekDayCount();
        if (countData == null) {
            ParentControlLogger.logError("UnlockCountDateChangeHelper", "getUnlockDayCount return null");
        } else {
            try {
                // Compares the week-day string's first eight characters with the current date
                // string as integers. A stored value larger than today means the clock moved back.
                // Null, malformed or short data returns false.
                int countDateNum = Integer.parseInt(countData.substring(0, 8));
                int currentDateNum = Integer.parseInt(getCurrentDateString());
                return countDateNum > currentDateNum;
            } catch (NumberFormatException e) {
                ParentControlLogger.logError("UnlockCountDateChangeHelper", "isTimeGoBack --> NumberFormatException");
            } catch (IndexOutOfBoundsException e) {
                ParentControlLogger.logError("UnlockCountDateChangeHelper", "isTimeGoBack --> IndexOutOfBoundsException");
            }
        }
        return false;
    }

    /**
     * Update a week's count data, if gap of date change is at least a week, reset the stored data.
     */
    private void updateWeek() {
        String countData =
                store.getWeekCount();
        if (countData == null) {
            ParentControlLogger.logError(
                    "UnlockCountDateChangeHelper", "updateWeek --> getUnlockWeekCount return null");
            resetWeekCount();
            return;
        }
        int weekCountGap = getWeekCountGap(countData);
        StringBuilder builder = new StringBuilder(countData);
        // At seven or more days every daily slot is stale, so the whole string is rebuilt instead
        // of shifted.
        if (weekCountGap >= 7) {
            resetWeekCount();
            return;
        }
        try {
            // Today's day of year replaces the stored one, so afterwards isDateChanged reports no
            // change and the next gap is measured from today.
            builder.replace(0, 3,
                    new DecimalFormat("000").format(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn("UnlockCountDateChangeHelper", "updateWeek --> number format exception.");
        }
        // Each elapsed day removes the oldest "-NNNN" slot at characters 3 to 8 and appends a
        // zeroed one. With a gap of 2, slots [a,b,c,d,e,f,g] become [c,d,e,f,g,0,0].
        for (int i = 0; i < weekCountGap; i++) {
            builder.delete(3, 8);
            builder.append("-");
            builder.append(new DecimalFormat("0000").format(0));
        }
        Settings.Secure.putString(
                context.getContentResolver(), "unlock_week_count", builder.toString());
    }

    // Shifts the per-day hour counts by the days passed since the stored date.
    private void updateWeekDay() {
        String countData = store.getWeekDayCount();
        // Missing or short data is replaced with zeroed entries instead of being shifted.
        if (UnlockCountResourceHelper.isShortWeekValue(countData)) {
            ParentControlLogger.logError("UnlockCountDateChangeHelper", "updateWeekDay --> getUnlockWeekDayCount return null");
            resetWeekDayCount();
            return;
        }
        int countDateNum = TimeUtils.getDaysSinceDate(countData.substring(0, 8));
        StringBuilder builder = new StringBuilder(countData);
        if (countDateNum >= 7) {
            resetWeekDayCount();
            return;
        }
        // Counting down from gap-1 to 0 prepends the older date first, so today's entry ends up at
        // the front. Each step also drops the last, oldest entry to keep seven. With a gap of 2,
        // entries for one day ago and then today go in ahead of the five newest stored entries.
        for (int i = countDateNum - 1; i >= 0; i--) {
            int splitor = builder.lastIndexOf(",");
            if (splitor < 0) {
                ParentControlLogger.logWarn("UnlockCountDateChangeHelper", "Not found updateWeekDayCount splitter.");
                break;
            }
            builder.delete(splitor, builder.length());
            builder.insert(0, buildInitialWeekDayCount(i) + ",");
        }
        Settings.Secure.putString(context.getContentResolver(), "unlock_week_day_count", builder.toString());
    }

    // 本次更新与上次更新的日期差值
    int getWeekCountGap(String countData) {
        if (TextUtils.isEmpty(countData)) {
            ParentControlLogger.logError("UnlockCountDateChangeHelper", "getWeekCountGap -> weekCount null");
            return 0;
        }
        int countDayOfYear = 0;
        try {
            // On a parse failure the stored day stays 0, so the gap becomes the current day of
            // year.
            countDayOfYear = Integer.parseInt(countData.substring(0, 3));
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn("UnlockCountDateChangeHelper", "updateTotay --> NumberFormatException");
        } catch (IndexOutOfBoundsException e) {
            ParentControlLogger.logWarn("UnlockCountDateChangeHelper", "updateTotay --> IndexOutOfBoundsException");
        }
        int currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Starts from the current day of year, adds 366 per year when the stored year is leap and
        // 365 otherwise, then subtracts the stored day. For example, stored day 360 in a non-leap
        // year one year back and today at day 3 give 3 + 365 - 360 = 8, which makes callers reset.
        int weekCountGap = currentDayOfYear;
        int yearGap = getYearGap();

        // 时间回退，重置为1天
        if (isTimeGoneBack()) {
            // A stored date later than today counts as a single elapsed day, so callers shift by
            // one slot instead of resetting.
            weekCountGap = 1;
        } else {
            if (yearGap > 0 && isLeapYear(yearGap)) {
                weekCountGap = currentDayOfYear + (yearGap * 366);
            } else if (yearGap <= 0) {
                ParentControlLogger.logWarn("UnlockCountDateChangeHelper", "yearGap is abnormal data!");
            } else {
                weekCountGap = currentDayOfYear + (yearGap * 365);
            }
            weekCountGap = weekCountGap - countDayOfYear;
        }

        return weekCountGap;
    }

    /**
     * Check whether the stored date differs from the current date
     *
     * @return boolean
     */
    boolean isDateChanged() {
        String weekData =
                store.getWeekCount();
        if (weekData == null) {
            return false;
        }
        // Only the three-digit day of year is compared, so the same day number in another year
        // counts as unchanged. A null string also counts as unchanged.
        return !weekData.substring(0, 3).equals(
                new DecimalFormat("000").format(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
    }

    /**
     * Change the stored data according to the date gap.
     */
    void updateForDateChange() {
        ParentControlLogger.logInfo("UnlockCountDateChangeHelper", "updateForDateChange start");
        // updateWeek must run first. getWeekCountGap reads the year and the clock-back check from
        // the week-day string, and updateWeekDay rewrites that string's date to today.
        updateWeek();
        updateWeekDay();
    }
}
