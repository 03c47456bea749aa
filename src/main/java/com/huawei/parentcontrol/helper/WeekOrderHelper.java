/*
 * Rotates per-day arrays by one position between a UTC-based order and a local order.
 * isMondayFirstOfWeek is fixed to false, so both directions always build a rotated copy rather
 * than returning the input. shiftWeekFlags and shiftWeekLabels move each value one day later, and
 * unshiftWeekFlags moves it one day earlier. For a seven-element array,
 * unshiftWeekFlags(shiftWeekFlags(a)) equals a.
 */
package com.huawei.parentcontrol.helper;

import com.huawei.parentcontrol.utils.ParentControlLogger;

public class WeekOrderHelper {
    private static final String TAG = "x2";

    /**
     * The input must be non-null, since its length is always read. Example: utc flags with only
     * index 6 true give local flags with only index 0 true.
     */
    public static boolean[] shiftWeekFlags(boolean[] weekFlagsByUtc) {
        if (isMondayFirstOfWeek()) {
            return weekFlagsByUtc;
        }
        int totalDays = weekFlagsByUtc.length;
        boolean[] weekFlagsLocal = new boolean[totalDays];
        for (int dayIndexLocal = 0; dayIndexLocal < totalDays; dayIndexLocal++) {
            // each day takes the value of the previous day in a seven-day week
            int dayIndexUtc = (dayIndexLocal + 6) % 7;
            // For arrays shorter than seven, out-of-range sources are skipped and those slots stay
            // false. Example: with length 5, index 0 maps to source 6 and stays false.
            if (dayIndexUtc < weekFlagsByUtc.length) {
                weekFlagsLocal[dayIndexLocal] = weekFlagsByUtc[dayIndexUtc];
            }
        }
        return weekFlagsLocal;
    }

    public static String[] shiftWeekLabels(String[] weekLabelsByUtc) {
        if (isMondayFirstOfWeek()) {
            return weekLabelsByUtc;
        }
        int totalDays = weekLabelsByUtc.length;
        // Same rotation as the flags; with arrays shorter than seven, skipped slots stay null.
        String[] weekLabelsLocal = new String[totalDays];
        for (int dayIndexLocal = 0; dayIndexLocal < totalDays; dayIndexLocal++) {
            // each day takes the value of the previous day in a seven-day week
            int dayIndexUtc = (dayIndexLocal + 6) % 7;
            if (dayIndexUtc < weekLabelsByUtc.length) {
                weekLabelsLocal[dayIndexLocal] = weekLabelsByUtc[dayIndexUtc];
            }
        }
        return weekLabelsLocal;
    }

    /**
     * Always false, and each call logs at error level.
     */
    private static boolean isMondayFirstOfWeek() {
        boolean result = false;
        ParentControlLogger.logError(TAG, "isMondayFirstOfWeek=" + result);
        return result;
    }

    /**
     * Inverse of shiftWeekFlags: index i takes source (i + 1) % 7. Example: local flags with only
     * index 0 true give utc flags with only index 6 true.
     */
    public static boolean[] unshiftWeekFlags(boolean[] weekFlagsLocal) {
        if (isMondayFirstOfWeek()) {
            return weekFlagsLocal;
        }
        int totalDays = weekFlagsLocal.length;
        boolean[] weekFlagsByUtc = new boolean[totalDays];
        for (int dayIndexLocal = 0; dayIndexLocal < totalDays; dayIndexLocal++) {
            // each day takes the value of the following day in a seven-day week
            int dayIndexUtc = (dayIndexLocal + 1) % 7;
            // With arrays shorter than seven, the last index would map past the end and stays
            // false.
            if (dayIndexUtc < weekFlagsLocal.length) {
                weekFlagsByUtc[dayIndexLocal] = weekFlagsLocal[dayIndexUtc];
            }
        }
        return weekFlagsByUtc;
    }
}
