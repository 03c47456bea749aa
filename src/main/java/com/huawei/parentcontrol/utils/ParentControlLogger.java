package com.huawei.parentcontrol.utils;

/**
 * App-wide logger name; the logic lives in LogUtils, the short level names map onto it.
 */
public class ParentControlLogger extends LogUtils {
    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void w(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }
}
