/*
 * Static helpers that compute local day boundaries and clock offsets from Calendar in the default
 * time zone, build date labels in several fixed and locale-dependent formats, and turn durations
 * into localized text through plural and string resources. Most duration formatters split a value
 * into hours and minutes and then pick a minutes-only, hours-only or combined hour_min string. Two
 * span helpers find the first digit with indexOfFirstDigit and enlarge number characters with
 * AbsoluteSizeSpan. No mutable state exists; the only shared field is an immutable yyyyMMdd
 * formatter used by getDaysSinceDate.
 */
package com.huawei.parentcontrol.utils.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.timekeeper.TimeTickInfo;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time and date tool method
 */
public final class TimeUtils {

    private static final String TAG = "TimeUtils";

    private static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";

    /**
     * DateTimeFormatter is immutable and thread-safe, so one instance serves every parse; input
     * must be exactly eight digits as year, month and day.
     */
    private static final DateTimeFormatter dateFormatter =
            DateTimeFormatter.ofPattern(DATE_FORMAT_YYYYMMDD);

    /**
     * check end time is over 180 days or not
     *
     * @param endTime end time
     * @return boolean
     */
    public static boolean isOlderThanHalfYear(long endTime) {
        // Measuring from today's midnight keeps the current time of day out of the count.
        Date currDate = new Date(getDayStartMillis(0));
        Date endDate = new Date(endTime);
        // rough day count: 365 days per year, 30 days per month
        long interval = (currDate.getYear() - endDate.getYear()) * 365
                + currDate.getMonth() * 30
                + currDate.getDate() - endDate.getMonth() * 30
                - endDate.getDate();
        // Example: today the 10th of month index 6, endTime the 1st of month index 0 in the same
        // year gives 0 + 180 + 10 - 0 - 1 = 189, so true; months count as 30 days whatever their
        // real length.
        return interval > 180;
    }

    /**
     * get current time
     *
     * @return current time ms
     */
    public static long getNowMillis() {
        Calendar calendar = Calendar.getInstance();
        // Adding zero to the hour and minute fields leaves the instant unchanged, so the result is
        // the current epoch milliseconds.
        calendar.add(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.MINUTE, 0);
        return calendar.getTime().getTime();
    }

    /**
     * get start time in week
     *
     * @param type type
     * @return ms
     */
    public static long getWeekStartTime(int type) {
        long startTime = 0;
        // Type 7 yields today's midnight; type 1 yields midnight six days back, so the span with
        // today covers seven calendar days; any other type returns 0.
        switch (type) {
            case 7:
                startTime = getTodayStartTime();
                break;
            case 1:
                startTime = getDayStartMillis(6);
                ParentControlLogger.logInfo(TAG, "CurrentWeek startTime:" + startTime);
                break;
            default:
                break;
        }
        return startTime;
    }

    /**
     * Returns local midnight of the day that lies the given number of days before today; 0 is
     * today, 6 is six days back.
     */
    public static long getDayStartMillis(final int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar is lenient by default, so a DATE below 1 rolls into the previous month: on the
        // 3rd with day 6, DATE becomes -3, which lands on the 27th of a 30-day previous month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - day);
        Date todayDate = calendar.getTime();

        return todayDate.getTime();
    }

    /**
     * Formats the date dayCountAgo days before now in the locale's long date form, with the same
     * lenient month rollover as getDayStartMillis; returns an empty string when no application
     * context is available.
     */
    public static String getReportDateText(final int dayCountAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - dayCountAgo);

        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getLastReportTime: invalid context");
            return "";
        }

        return DateFormat.getLongDateFormat(context).format(calendar.getTime());
    }

    public static String getCurrentTimestamp() {
        // A new SimpleDateFormat per call avoids sharing one, since SimpleDateFormat is not
        // thread-safe; output is 14 digits of local date and time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long millis = System.currentTimeMillis();
        // DateFormat.format accepts a Number and reads it as epoch milliseconds, so the boxed long
        // works here.
        return format.format(millis);
    }

    /**
     * get lock out tip
     *
     * @param context Context
     * @param ti      TimeTickInfo
     * @return lock out tip
     */
    public static String getLockOutTip(final Context context, final TimeTickInfo ti) {
        // Returns null rather than text when either input is missing; callers must handle that.
        if (context == null || ti == null) {
            ParentControlLogger.logWarn(TAG, "getLockOutTips -> context or ti is null");
            return null;
        }

        ParentControlLogger.logInfo(TAG, "getLockOutTips: " + ti.toString());

        String lockOutTip;
        String locked = "";
        int hour = ti.getHour();
        // Only the largest nonzero unit is shown: 1 h 30 min produces hour text alone, and the
        // hour string gets an extra argument that is always empty here.
        if (hour > 0) {
            lockOutTip = context.getString(R.string.lock_after_hour,
                    context.getResources().getQuantityString(R.plurals.hour,
                            hour, hour), locked);
            return lockOutTip;
        }

        int minute = ti.getMinute();
        if (minute > 0) {
            lockOutTip = context.getResources().getQuantityString(R.plurals.lock_after_minute,
                    minute, minute);
            return lockOutTip;
        }

        // Reached when hours and minutes are both zero, so zero seconds still yields a seconds
        // string.
        int second = ti.getSecond();
        lockOutTip = context.getResources().getQuantityString(R.plurals.lock_after_second,
                second, second);
        return lockOutTip;
    }

    /**
     * get current date
     *
     * @return current date
     */
    public static String getTodayDate() {
        return getDateString(true);
    }

    /**
     * get current date text
     *
     * @param enableDivision true divide
     * @return 20160101
     */
    public static String getDateString(final boolean enableDivision) {
        // Calendar months are 0-based, hence the +1; month and day are padded to two digits so the
        // result is yyyy-MM-dd with division and yyyyMMdd without.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        StringBuilder sb = new StringBuilder();
        sb.append(year);

        if (enableDivision) {
            sb.append("-");
        }

        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);

        if (enableDivision) {
            sb.append("-");
        }

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);

        return sb.toString();
    }

    /**
     * get start time of today
     *
     * @return start time of today in ms
     */
    public static long getTodayStartTime() {
        // MILLISECOND is not cleared here, so the division below drops it instead; the result
        // matches getStartOfToday.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        date = calendar.getTime();
        // Integer division then multiplication truncates to a whole second, e.g. a trailing 437 ms
        // becomes 0, leaving exact midnight.
        long time = date.getTime() / 1000L * 1000L;
        return time;
    }

    /**
     * get a week ago
     *
     * @param context Context
     * @return a week ago date
     */
    public static String getWeekAgoDateText(final Context context) {
        Calendar calendar = Calendar.getInstance();
        // Six days back so that, counted with today, the label starts a seven-day window; time of
        // day is kept but not shown.
        calendar.add(Calendar.DATE, -6);
        Date weekAgo = calendar.getTime();
        long mms = weekAgo.getTime();

        return formatFullDate(context, mms);
    }

    /**
     * get index of the first digit
     *
     * @param numberRegEx text to search
     * @return index of the first digit, -1 if none
     */
    public static int indexOfFirstDigit(String numberRegEx) {
        int numberIndex = -1;
        // Null and empty text both return -1.
        if (TextUtils.isEmpty(numberRegEx)) {
            ParentControlLogger.logWarn(TAG, "numberIndex ->>  receive bad parameter. str is null");
            return numberIndex;
        }
        // Only ASCII 0-9 counts as a digit.
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(numberRegEx);
        if (m.find()) {
            // indexOf of the matched digit equals the match start, because find returned the first
            // digit so no earlier copy exists; "ab3c" gives 2.
            numberIndex = (numberRegEx).indexOf(m.group());
        }
        return numberIndex;
    }

    /**
     * setTimeDiffTextSize
     *
     * @param context      Context
     * @param timeDiffText String
     * @param timDiffMin   long
     * @param sizeSp       int
     * @return SpannableString
     */
    public static SpannableString setTimeDiffTextSize(
            final Context context, final String timeDiffText,
            final long timDiffMin, final int sizeSp) {
        // Called before the null check because it handles null itself and returns -1.
        int numberIndex = indexOfFirstDigit(timeDiffText);
        if (context == null || timeDiffText == null) {
            ParentControlLogger.logWarn(TAG, "setTimeDiffTextSize -> context or str is null");
            return new SpannableString("");
        }

        // Sizing applies only when the text starts with a digit. numberLength is how many leading
        // characters are enlarged. The text must be at least numberLength characters long, or setSpan
        // throws.
        int numberLength = 2;
        // timDiffMin is compared against millisecond constants: 0 enlarges 1 character, under a
        // minute 3, at least an hour the hour's digit count, and anything else keeps 2.
        if (numberIndex == 0) {
            SpannableString spanText = new SpannableString(timeDiffText);
            if (timDiffMin == 0) {
                numberLength = 1;
            } else if (timDiffMin < DateUtils.MINUTE_IN_MILLIS
                    && timDiffMin > 0) {
                numberLength = 3;
            } else if (timDiffMin >= DateUtils.HOUR_IN_MILLIS) {
                // Example: 5,400,000 ms gives hour 1, remainder 1,800,000 and minute 30, so one
                // hour digit is enlarged plus the "30" found in the text.
                long hour = timDiffMin / DateUtils.HOUR_IN_MILLIS;
                long remainder = timDiffMin - DateUtils.HOUR_IN_MILLIS * hour;
                long minute = remainder / DateUtils.MINUTE_IN_MILLIS;
                // With zero minutes numberLength stays 2, so a one-digit hour like "2 h" also
                // enlarges the following character.
                if (minute != 0) {
                    numberLength = String.valueOf(hour).length();
                    // lastIndexOf picks the minute digits rather than a matching hour digit: in
                    // "11 h 1 min" the minute "1" is found after the hour.
                    int minuteIndex = timeDiffText.lastIndexOf(String.valueOf(minute));
                    int minuteLength = String.valueOf(minute).length();
                    int minuteEndIndex = minuteIndex + minuteLength;
                    if (minuteIndex >= 0 && numberIndex == 0) {
                        spanText.setSpan(
                                new AbsoluteSizeSpan(DisplayUtils.spToPx(context, sizeSp)),
                                minuteIndex, minuteEndIndex,
                                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            if (numberIndex == 0) {
                spanText.setSpan(
                        new AbsoluteSizeSpan(DisplayUtils.spToPx(context, sizeSp)), numberIndex,
                        numberLength, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanText;
        }
        // Text that does not start with a digit is returned without any size span.
        return new SpannableString(timeDiffText);
    }

    /**
     * setUnlockDiffTextSize
     *
     * @param context      Context
     * @param timeDiffText String
     * @param unlockTips   int
     * @param sizeSp       int
     * @return SpannableString
     */
    public static SpannableString setUnlockDiffTextSize(final Context context,
                                                        final String timeDiffText,
                                                        final int unlockTips, final int sizeSp) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "setUnlockDiffTextSize -> context is null");
            return new SpannableString("");
        }

        // The number's length is taken from unlockTips, so the text must contain that many
        // characters from the first digit onward or setSpan throws.
        SpannableString spanText = new SpannableString(timeDiffText);
        int numberIndex = indexOfFirstDigit(timeDiffText);
        if (numberIndex == -1) {
            return spanText;
        }

        // Example: "Unlock in 15 min" with unlockTips 15 has its first digit at 10, so characters
        // 10 to 12 are enlarged.
        if (numberIndex != 0) {
            spanText.setSpan(
                    new AbsoluteSizeSpan(DisplayUtils.spToPx(context, sizeSp)),
                    numberIndex, numberIndex + String.valueOf(unlockTips).length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanText.setSpan(
                    new AbsoluteSizeSpan(DisplayUtils.spToPx(context, sizeSp)),
                    0, String.valueOf(unlockTips).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    /**
     * Returns midnight of the first day of a window of rang days ending today: rang 1 is today,
     * rang 7 is six days back, the same as getDayStartMillis(rang - 1).
     */
    public static long getDayRangeStartMillis(final int rang) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - rang + 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Local midnight of today with every sub-day field cleared.
     */
    public static long getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatCurrentDate(Context context) {
        return formatFullDate(context, System.currentTimeMillis());
    }

    /**
     * Throws DateTimeParseException for text that is not yyyyMMdd; counts whole days up to today,
     * so yesterday gives 1 and future dates give negative values.
     */
    public static int getDaysSinceDate(String date) {
        LocalDate then = LocalDate.parse(date, dateFormatter);
        LocalDate now = LocalDate.now();
        return (int) ChronoUnit.DAYS.between(then, now);
    }

    public static String formatMinutesText(Context context, int minutes) {
        // Example: 135 minutes becomes 2 hours and 15 minutes.
        int hours = minutes / 60;
        minutes = minutes % 60;
        return formatHourMinuteText(context, hours, minutes);
    }

    public static String formatMillisDuration(Context context, long millis) {
        // Milliseconds are truncated to whole seconds first; anything from one second up to a
        // minute is raised to 1 so it never shows as 0, e.g. 45,000 ms gives 1 min while 999 ms
        // gives 0.
        int minutes = (int) (millis / 1000) / 60;
        if (minutes == 0 && (int) (millis /1000) > 0) {
            minutes = 1;
        }
        int hours = minutes / 60;
        minutes = minutes % 60;
        return formatHourMinuteText(context, hours, minutes);
    }

    public static String formatHourMinuteText(Context context, int hours, int minutes) {
        if (context == null) {
            return "";
        }

        String result;
        // Zero hours always uses the minute text, so 0 h 0 min becomes the zero-minute plural;
        // zero minutes with nonzero hours shows hours alone.
        if (hours == 0) {
            result = context.getResources().getQuantityString(
                    R.plurals.simple_min, minutes, minutes);
        } else if (minutes == 0) {
            result = context.getResources().getQuantityString(
                    R.plurals.simple_hour_2, hours, hours);
        } else {
            String hourString = context.getResources().getQuantityString(
                    R.plurals.simple_hour_2, hours, hours);
            String minString = context.getResources().getQuantityString(
                    R.plurals.simple_min, minutes, minutes);
            result = context.getString(R.string.hour_min, hourString, minString);
        }

        return result;
    }

    public static String formatAmPmTime(long millis) {
        // Puts the locale's AM/PM marker in front of a 24-hour clock time in the default locale
        // and zone.
        return new SimpleDateFormat("aa HH:mm").format(millis);
    }

    public static ArrayList<String> getLast7DaysLabels() {
        ArrayList<String> labels = new ArrayList<>(0);
        int delta = 6;
        // Runs from six days back to today, so labels are oldest first; a fresh Calendar each pass
        // avoids compounding the offsets.
        for (int i = delta; i >= 0; i--) {
            Calendar calendar = Calendar.getInstance();
            // Lenient rollover carries a negative day into the previous month; labels are unpadded
            // month/day such as 1/5.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - i);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            labels.add(String.valueOf(month) + "/" + String.valueOf(day));
        }
        return labels;
    }

    public static String formatClockTime(long millis) {
        // 24-hour clock in the default time zone.
        return new SimpleDateFormat("HH:mm").format(millis);
    }

    /**
     * get the date a few days before today as yyyyMMdd
     *
     * @param rang rang
     * @return date text
     */
    public static String getDateDaysAgo(int rang) {
        // Locale.US keeps ASCII digits whatever the device locale, so the text parses back with
        // the yyyyMMdd formatter.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -rang);
        Date days = calendar.getTime();
        return simpleDateFormat.format(days);
    }

    /**
     * day of week with Monday as 1 and Sunday as 7
     *
     * @return week day index
     */
    public static int getWeekDayIndex() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeZone(timeZone);
        int weekDayIndex = currentDate.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 through Saturday as 7; shifting by one and moving Sunday to
        // 7 gives Monday 1 through Sunday 7.
        if (weekDayIndex != 1) {
            weekDayIndex = weekDayIndex - 1;
        } else {
            weekDayIndex = 7;
        }
        return weekDayIndex;
    }

    public static int getMinutesOfDay() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Ranges from 0 at midnight to 1439 at 23:59.
        return hour * 60 + minute;
    }

    public static int getMinutesOfWeek() {
        int weekDayIndex = getWeekDayIndex();
        int minutesOfDay = getMinutesOfDay();
        // Counts from Monday midnight: Monday 00:00 is 0 and Sunday 23:59 is 6 * 1440 + 1439 =
        // 10079.
        return minutesOfDay + (weekDayIndex - 1) * 1440;
    }

    public static String formatMonthDay(Long mills) {
        // The Long is unboxed, so a null argument throws NullPointerException; output is unpadded
        // month/day.
        Date date = new Date(mills);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        return String.valueOf(month) + "/" + String.valueOf(day);
    }

    public static String formatShortDate(Context context, long millis) {
        Date now = new Date();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(now);

        // Shows the date of millis including the year, in the locale's format.
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatFullDate(Context context, long millis) {
        // Shows the date of millis without the year, in the locale's format.
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_NO_YEAR);
    }

    public static String formatDelayTime(Context context, int count) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getDelayTimeByCount -> context is null");
            // Returns null rather than text when the context is missing.
            return null;
        }

        String timeStr;
        // each delay step is 15 minutes
        int time = count * 15;
        int hour = time / 60;
        int minute = time % 60;

        if (hour == 0) {
            timeStr = context.getResources().getQuantityString(R.plurals.simple_min, minute, minute);
            return timeStr;
        }

        if (minute == 0) {
            // Hours here come from R.plurals.hour, not the simple_hour_2 plural used by
            // formatHourMinuteText.
            timeStr = context.getResources().getQuantityString(R.plurals.hour, hour, hour);
            return timeStr;
        }

        String hourString = context.getResources().getQuantityString(R.plurals.hour, hour, hour);
        String minString = context.getResources()
                .getQuantityString(R.plurals.simple_min, minute, minute);
        timeStr = context.getString(R.string.hour_min, hourString, minString);

        return timeStr;
    }

    public static String getWeekDayLabel(Context context, String categoryName, int index) {
        // Index runs over the last seven days ending today: index 6 is today and returns
        // categoryName, 0 is six days back and 5 is yesterday.
        if (index == 6) {
            return categoryName;
        }

        Date now = new Date();
        Calendar todayDate = Calendar.getInstance();
        todayDate.setTime(now);
        // Offset is index - 6 days, e.g. index 2 moves back four days.
        todayDate.add(Calendar.DAY_OF_MONTH, index + 1 - 7);
        long millis = todayDate.getTimeInMillis();
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatDurationForArabic(Context context, long millis) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getFormatedForArabic -> context is null");
            return null;
        }

        Resources res = context.getResources();
        String timeString;
        // Buckets: zero shows the zero-minute plural, under a minute shows one second, under an
        // hour whole truncated minutes, otherwise hours plus minutes.
        if (millis == 0) {
            timeString = res.getQuantityString(R.plurals.simple_min, 0, 0);
        } else if (millis < DateUtils.MINUTE_IN_MILLIS && millis > 0) {
            timeString = res.getString(R.string.unit_second_1, 1);
        } else if (millis < DateUtils.HOUR_IN_MILLIS) {
            int minuteNumber = (int) (millis / DateUtils.MINUTE_IN_MILLIS);
            timeString = res.getQuantityString(R.plurals.simple_min, minuteNumber, minuteNumber);
        } else {
            long hourNumber = millis / DateUtils.HOUR_IN_MILLIS;
            long min = (millis - DateUtils.HOUR_IN_MILLIS * hourNumber) / DateUtils.MINUTE_IN_MILLIS;
            if (min != 0) {
                String minStr = res.getQuantityString(
                        R.plurals.simple_min, (int) min, (int) min);
                String hourStr = res.getQuantityString(
                        R.plurals.simple_hour_2, (int) hourNumber, (int) hourNumber);
                timeString = res.getString(R.string.hour_min, hourStr, minStr);
            } else {
                // Whole hours use the simple_hour plural, the only difference from
                // formatElapsedTime.
                timeString = res.getQuantityString(
                        R.plurals.simple_hour, (int) hourNumber, (int) hourNumber);
            }
        }

        return timeString;
    }

    public static String formatMinutesDuration(Context context, long millis) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getFormatedMin -> context is null");
            return null;
        }

        String minutesString;
        Resources res = context.getResources();
        // Everything from one minute up is shown in minutes only, e.g. 5,400,000 ms gives 90
        // minutes, with the min plural instead of simple_min.
        if (millis == 0) {
            minutesString = res.getQuantityString(R.plurals.min, 0, 0);
        } else if (millis < DateUtils.MINUTE_IN_MILLIS && millis > 0) {
            minutesString = res.getString(R.string.unit_second_1, 1);
        } else {
            int minuteNumber = (int) (millis / DateUtils.MINUTE_IN_MILLIS);
            minutesString = res.getQuantityString(R.plurals.min, minuteNumber, minuteNumber);
        }

        return minutesString;
    }

    public static String formatElapsedTime(Context context, long millis) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getFormatedTimeElapsed -> context is null");
            return null;
        }

        Resources res = context.getResources();
        String timeString;
        // Same buckets as formatDurationForArabic; example 3,660,000 ms gives 1 hour and 1 minute
        // joined by hour_min.
        if (millis == 0) {
            timeString = res.getQuantityString(R.plurals.simple_min, 0, 0);
        } else if (millis < DateUtils.MINUTE_IN_MILLIS && millis > 0) {
            timeString = res.getString(R.string.unit_second_1, 1);
        } else if (millis < DateUtils.HOUR_IN_MILLIS) {
            int minuteNumber = (int) (millis / DateUtils.MINUTE_IN_MILLIS);
            timeString = res.getQuantityString(R.plurals.simple_min, minuteNumber, minuteNumber);
        } else {
            long hourNumber = millis / DateUtils.HOUR_IN_MILLIS;
            long min = (millis - DateUtils.HOUR_IN_MILLIS * hourNumber) / DateUtils.MINUTE_IN_MILLIS;
            if (min != 0) {
                String minStr = res.getQuantityString(R.plurals.simple_min, (int) min, (int) min);
                String hourStr = res.getQuantityString(
                        R.plurals.simple_hour_2, (int) hourNumber, (int) hourNumber);
                timeString = res.getString(R.string.hour_min, hourStr, minStr);
            } else {
                // Whole hours use simple_hour_2, matching the combined hour-and-minute branch
                // above.
                timeString = res.getQuantityString(
                        R.plurals.simple_hour_2, (int) hourNumber, (int) hourNumber);
            }
        }

        return timeString;
    }
}
