package com.huawei.parentcontrol.util;

import android.content.Context;

import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

/**
 * Event reporting under the names some screens call (see ReporterUtils).
 */
public class AnalyticsReporter extends ReporterUtils {
    public static void report(Context context, int eventId, Map<String, Object> params) {
        reportEventWithMap(eventId, params);
    }

    public static void reportEvent(Context context, int eventId) {
        reportEvent(eventId);
    }

    public static void reportEventWithParams(Context context, int eventId, Map<String, Object> params) {
        reportEventWithMap(eventId, params);
    }
}
