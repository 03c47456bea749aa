/*
 * Calendar-based helpers for the day of the week, the minute of the day, and start-of-day
 * timestamps counted back from today, plus formatting of durations into localized plural strings.
 * Most methods read the current time from Calendar.getInstance in the default time zone.
 * getHourAndMin splits a millisecond duration into hours, minutes and leftover milliseconds, and
 * getCalendarByGivingTime uses it to set today's clock fields from such an offset.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.huawei.parentcontrol.R;
import com.huawei.timekeeper.TimeTickInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds static helpers only; there is no instance state.
 */
public final class TimeUtils {
    /**
     * Get the current day of week, Monday is 1 and Sunday is 7
     */
    public static int getCurrentDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7. The shift gives Monday 2 as 1, Saturday 7
        // as 6, and Sunday 1 as 7.
        if (Calendar.SUNDAY == day) {
            day = 7;
        } else {
            day = day - 1;
        }
        return day;
    }

    /**
     * Returns minutes since local midnight, from 0 to 1439. Example: 14:35 gives 14*60+35 = 875.
     */
    public static int getCurrentTimeMin() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        int retVal = hour * 60 + min;
        return retVal;
    }

    /**
     * Get start time of today
     * @return start time of today
     */
    public static long startOfToday() {
        // Local midnight of the current day, as epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        return date.getTime();
    }

    /**
     * Get start time of the specified days before.
     */
    public static long getStartTimeOfDayBefore(int nday) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Relies on the lenient Calendar to roll a day number of zero or below into earlier
        // months. Example: March 3 with nday 5 sets day -2, which normalizes to Feb 26 in a
        // non-leap year. A negative nday moves forward.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - nday);
        Date date = calendar.getTime();
        return date.getTime();
    }

    /**
     * Example: 125 gives hours 2 and minutes 5, joined with a space. 120 shows only the hour part,
     * and 45 or 0 shows only the minute part.
     */
    public static String formatMinsToHourandMin(Context context, int minutes) {
        int hour = minutes / 60;
        int min = minutes % 60;
        String timeDisplay;
        if (hour == 0) {
            timeDisplay = context.getResources().getQuantityString(R.plurals.min, min, min);
        } else {
            if (hour != 0 && min == 0) {
                timeDisplay = context.getResources().getQuantityString(R.plurals.hour, hour, hour);
            } else {
                String tempHour = context.getResources().getQuantityString(R.plurals.hour, hour,
                        hour);
                String tempMin = context.getResources().getQuantityString(R.plurals.min, min, min);
                timeDisplay = tempHour + " " + tempMin;
            }
        }
        return timeDisplay;
    }

    /**
     * @param context context
     * @param nday day before
     * @return long date string of given days before
     */
    public static String getStartOfDateBefore(Context context, int nday) {
        // Keeps the current time of day and shifts the date back nday days, then formats it as a
        // locale long date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - nday);
        return DateFormat.getLongDateFormat(context).format(calendar.getTime());
    }

    /**
     * get date before the given days
     */
    public static long getDateBefore(int nday) {
        // Unlike getStartTimeOfDayBefore, this keeps the current clock time rather than midnight.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) - nday);
        return currentDate.getTimeInMillis();
    }

    /**
     * format the elapsed time<br>
     *
     * @param elapsedTime elaspsed time<br>
     * @param context context<br>
     */
    public static String getFormatedTimeElapsed(Context context, long elapsedTime) {
        String ret;
        long minute;
        Resources res = context.getResources();
        // Anything under a minute, including negative values, shows a fixed count of 1 in the
        // seconds string.
        if (elapsedTime < DateUtils.MINUTE_IN_MILLIS) {
            ret = String.format(res.getString(R.string.unit_second_1), 1);
        } else if (elapsedTime < DateUtils.HOUR_IN_MILLIS) { // less than one hour
            minute = elapsedTime / DateUtils.MINUTE_IN_MILLIS;
            ret = res.getQuantityString(R.plurals.min, (int) minute, (int) minute);
        } else if (elapsedTime < DateUtils.DAY_IN_MILLIS) {// less than one day, show 'hours min'
            // Seconds are dropped. Example: 3,725,000 ms (1 h 2 min 5 s) gives hours 1 and minute
            // 2.
            long hours = elapsedTime / DateUtils.HOUR_IN_MILLIS;
            minute = (elapsedTime - hours * DateUtils.HOUR_IN_MILLIS)
                    / DateUtils.MINUTE_IN_MILLIS;
            ret = String.format(context.getString(R.string.hour_min),
                    res.getQuantityString(R.plurals.hour, (int) hours, (int) hours),
                    res.getQuantityString(R.plurals.min, (int) minute, (int) minute));
        } else {
            // Example: 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives days 1, hours 1 and minute 1.
            long days = elapsedTime / DateUtils.DAY_IN_MILLIS;
            long hours = (elapsedTime - days * DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS;
            minute = (elapsedTime - days * DateUtils.DAY_IN_MILLIS - hours * DateUtils.HOUR_IN_MILLIS)
                    / DateUtils.MINUTE_IN_MILLIS;
            ret = String.format(
                    context.getString(R.string.day_hour_min),
                    res.getQuantityString(R.plurals.day, (int) days, (int) days),
                    res.getQuantityString(R.plurals.hour, (int) hours, (int) hours),
                    res.getQuantityString(R.plurals.min, (int) minute, (int) minute));
        }
        return ret;
    }

    /**
     * Parses the input time in mills to hour in 24 hour screen, minute in 60, second<br>
     *
     * @param timeMills time in mills with type long<br>
     * @param outPut    output parameters with type long<br>
     */
    public static void getHourAndMin(long timeMills, long[] outPut) {
        // Needs at least three slots and a non-negative time; otherwise outPut is left untouched.
        if ((outPut.length < 3) || (timeMills < 0)) {
            Logger.w("TimeUtils", "getHourAndMin ->> invalid input parameter. length = "
                    + outPut.length);
            return;
        }
        final long oneHourInMills = 3600 * 1000;
        final long oneMinsInMills = 60 * 1000;

        // Slot 2 holds the leftover milliseconds, not seconds, and hours are not wrapped at 24.
        // Example: 3,725,000 gives [1, 2, 5000], and 90,000,000 gives 25 hours.
        if (timeMills >= oneHourInMills) {
            outPut[0] = timeMills / oneHourInMills;
            outPut[1] = (timeMills % oneHourInMills) / oneMinsInMills;
            outPut[2] = (timeMills % oneHourInMills) % oneMinsInMills;
        } else if (timeMills >= oneMinsInMills) {
            outPut[0] = 0;
            outPut[1] = timeMills / oneMinsInMills;
            outPut[2] = timeMills % oneMinsInMills;
        } else if (timeMills >= 0) {
            outPut[0] = 0;
            outPut[1] = 0;
            outPut[2] = timeMills;
        }
    }

    /**
     * Get the remaining time after the screen lock
     * @param context context
     * @param ti TimeTickInfo
     * @return remaining time
     */
    public static String getLockOutTips(Context context, TimeTickInfo ti) {
        Logger.i("TimeUtils", "getLockOutTips: " + ti.toString());
        String lockOut;
        // Only the largest nonzero unit is shown. Example: 1 h 30 min shows only the hour part,
        // with the format's second argument left empty.
        int hour = ti.getHour();
        if (hour > 0) {
            lockOut = String.format(context.getString(R.string.lock_after_hour),
                    context.getResources().getQuantityString(R.plurals.hour, hour, hour), "");
            return lockOut;
        }
        int minute = ti.getMinute();
        if (minute > 0) {
            lockOut = context.getResources().getQuantityString(R.plurals.lock_after_minute, minute,
                    minute);
            return lockOut;
        }
        int second = ti.getSecond();
        lockOut = context.getResources().getQuantityString(R.plurals.lock_after_second,
                second, second);
        return lockOut;
    }

    /**
     * Get the specified calendar based on time in mills.
     *
     * @param timeInMills input time
     * @return updated Calendar with input time
     */
    public static Calendar getCalendarByGivingTime(long timeInMills) {
        Calendar calendar = Calendar.getInstance();
        // A negative input returns the current moment unchanged.
        if (timeInMills < 0) {
            return calendar;
        }
        long[] outPut = new long[3];
        TimeUtils.getHourAndMin(timeInMills, outPut);
        // The date stays today. Hours of 24 or more roll forward through lenient Calendar; for
        // example, 25 h becomes tomorrow at 01:00.
        calendar.set(Calendar.HOUR_OF_DAY, (int)outPut[0]);
        calendar.set(Calendar.MINUTE, (int)outPut[1]);
        // The cast happens before the division, which splits leftover milliseconds. Example: 5,250
        // gives 5 seconds and 250 milliseconds.
        calendar.set(Calendar.SECOND, (int)outPut[2] / 1000);
        calendar.set(Calendar.MILLISECOND, (int)outPut[2] % 1000);
        return calendar;
    }
}
