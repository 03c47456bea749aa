package com.huawei.parentcontrol.util;

import android.content.Context;
import android.text.SpannableString;

import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.ArrayList;

/**
 * Usage time texts under the names the usage preferences call (see TimeUtils).
 */
public class UsageFormatter {
    public static CharSequence formatLimitTime(Context context, int minutes) {
        return TimeUtils.formatMinutesText(context, minutes);
    }

    public static String formatUsedTime(Context context, long millis) {
        return TimeUtils.formatElapsedTime(context, millis);
    }

    public static SpannableString buildTimeSpan(Context context, String text, long millis, int sizeSp) {
        return TimeUtils.setTimeDiffTextSize(context, text, millis, sizeSp);
    }

    public static ArrayList<String> getLastWeekDays() {
        return TimeUtils.getLast7DaysLabels();
    }
}
