package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * The time of day of a calendar as text, in the device's 12/24-hour style.
 */
public class FormatTime {
    private final Context context;
    private final Calendar calendar;

    public FormatTime(Context context, Calendar calendar) {
        this.context = context;
        this.calendar = calendar;
    }

    /**
     * @param flags extra DateUtils format flags
     */
    public String getTimeString(int flags) {
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | flags);
    }
}
