package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.bd.Reporter;
import com.huawei.parentcontrol.helper.AppUsageStatHelper;

import java.util.Calendar;

/**
 * report util.
 */
public class ReporterUtils {
    /**
     * the date when report active date is executed.
     */
    private static int mActiveReportDate = -1;

    /**
     * Report the event id and msg.
     *
     * @param context Context.
     * @param eventID the event id
     * @param eventMsg the msg string in event
     */
    public static void report(Context context, int eventID, String eventMsg) {
        try {
            Logger.d("ReporterUtils", "ID=" + eventID + ", msg=" + eventMsg);
            // Any Exception from Reporter is logged and swallowed, so reporting never fails the
            // caller.
            Reporter.e(context, eventID, eventMsg);
        } catch (Exception e) {
            Logger.e("ReporterUtils", "error message = " + e.getMessage()
                    + " eventID = " + eventID + " eventMsg = " + eventMsg);
        }
    }

    /**
     * Report.
     * @param context Context.
     * @param eventID event id
     */
    public static void report(Context context, int eventID) {
        try {
            Logger.d("ReporterUtils", "ID=" + eventID);
            Reporter.c(context, eventID);
        } catch (Exception e) {
            Logger.e("ReporterUtils", "error message = " + e.getMessage()
                    + " eventID = " + eventID);
        }
    }

    /**
     * Report the application usage of last 7 days.
     * @param context Context.
     */
    public static void reportAppDailyUsage(Context context) {

        // Read before overwriting: the loop bounds below depend on the previous value.
        long lastReportTime = getLastReportTime(context);
        // set the current time of today as last report time.
        setLastReportTime(context, TimeUtils.startOfToday());

        int i = 1;
        long startTimeOfDayBefore;
        String usageTimeStr;
        String usageDateStr;
        // The assignment runs before the i <= 7 test, so getStartTimeOfDayBefore(8) is still
        // called once when days 1 to 7 all qualify.
        for (; (startTimeOfDayBefore = TimeUtils.getStartTimeOfDayBefore(i)) >= lastReportTime && i <= 7;
            i++) {
            long usageTime = AppUsageStatHelper.getForegroundTimeOfDay(startTimeOfDayBefore);
            usageTimeStr = TimeUtils.getFormatedTimeElapsed(context, usageTime);
            usageDateStr = TimeUtils.getStartOfDateBefore(context, i);
            Logger.i("ReporterUtils", "usage time = " + usageTimeStr + " date = " + usageDateStr);
            report(context, 121, usageTimeStr + " "
                + usageDateStr);
        }
    }

    /**
     * Set last report time.
     * @param context Context.
     * @param lastReportTime last time for report.
     */
    private static void setLastReportTime(Context context, long lastReportTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);

        // init Editor for the sharePreference
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastreporttime", lastReportTime);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Get last report time.
     * @param context Context.
     * @return last time
     */
    private static long getLastReportTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);

        return sp.getLong("lastreporttime", TimeUtils.startOfToday());
    }

    /**
     * Set reported data.
     */
    private static void setReportedDate() {
        // Held in memory only, so a process restart allows a second report on the same day.
        mActiveReportDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Get reported data.
     * @return last date time
     */
    private static int getReportedDate() {
        return mActiveReportDate;
    }

    /**
     * if already reported today
     * @return if already reported
     */
    private static boolean hasReportedToday() {
        // Only the day of year is compared, not the year.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == getReportedDate();
    }

    /**
     * Report the active date once a day.
     *
     * @param context Context
     */
    public static void reportActiveDate(Context context) {
        if (!hasReportedToday()) {
            // The date is marked before reporting, so a swallowed report failure still counts as
            // reported for the day.
            setReportedDate();
            report(context, 128);
            Logger.i("ReporterUtils", "ReportActiveDate sucess! active date is :" + mActiveReportDate);
        }
    }
}
