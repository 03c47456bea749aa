/*
 * Turns millisecond timestamps into display strings. formatSlashDateTime applies one fixed
 * pattern. getLocationTimeString compares the timestamp with the current time and chooses between
 * year-month-day, month-day, a refresh message, or date with time.
 */
package app.usage.chart;

import android.content.Context;
import android.text.format.DateUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {
    public static String formatSlashDateTime(Long dateTime) {
        // A new formatter is made on each call and uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(dateTime);
    }

    /**
     * 通过毫秒数获取时间的string
     *
     * @param context 上下文
     * @param updateDatetime 毫秒数
     * @return 时间字符串
     */
    public static String getLocationTimeString(Context context, Long updateDatetime) {
        if (context == null) {
            ParentControlLogger.logError("TimeFormatUtils", "getLocationTimeString context is null");
            return "";
        }
        // 系统当前时间
        final Calendar sysCalendar = Calendar.getInstance();
        // 传入的时间
        Date dateBackUp = new Date(updateDatetime.longValue());
        final Calendar backCalendar = Calendar.getInstance();
        backCalendar.setTime(dateBackUp);
        int backYear = backCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added here. The same is done to the current
        // month in the comparison below, so both sides use the same scale.
        int backMonth = backCalendar.get(Calendar.MONTH) + 1;
        int backDay = backCalendar.get(Calendar.DATE);
        int sysYear = sysCalendar.get(Calendar.YEAR);
        // Any earlier calendar year shows the year, regardless of how close the timestamp is to
        // now.
        if (backYear < sysYear) {
            return DateUtils.formatDateTime(context, updateDatetime, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);// 往年的显示年月日
        }
        int sysDay = sysCalendar.get(Calendar.DATE);
        // In the same year, an earlier month or an earlier day number shows only month and day.
        // Example: now is June 10 and the update is May 20, so the earlier month chooses
        // month-day.
        if ((backMonth < sysCalendar.get(Calendar.MONTH) + 1) || (backDay < sysDay)) {
            return DateUtils.formatDateTime(context, updateDatetime, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);// 非当天的显示月日
        }
        // 当天：与当前时间相差很小时显示刷新文本，否则显示月日和时分
        // Refresh window example: now 10:05:40 and update 10:04:20 are 80 seconds apart (at most
        // 90), so the refresh text is shown. For an update at 10:03:20 the gap is 140 seconds, so
        // date and time are shown.
        if (sysCalendar.getTimeInMillis() - updateDatetime.longValue()
            <= DateUtils.MINUTE_IN_MILLIS + 30 * DateUtils.SECOND_IN_MILLIS) {
            // A timestamp later than now gives a negative gap, so it also reaches this refresh
            // text once it passes the checks above.
            return context.getString(R.string.device_info_refresh_time_text);// 刷新
        }
        // Reached for the same day when the timestamp is more than 90 seconds in the past.
        return DateUtils.formatDateTime(context, updateDatetime,
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);// 显示月日和时分
    }
}
