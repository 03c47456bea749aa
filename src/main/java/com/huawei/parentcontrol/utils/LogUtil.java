package com.huawei.parentcontrol.utils;

import com.huawei.android.app.HiLog;

/**
 * 日志工具类
 *
 */
public final class LogUtil {

    /**
     * HiLog.i
     *
     * @param format String
     * @param args Object[]
     */
    public static void info(String format, Object... args) {
        // All four levels pass the same first argument and the tag "HwParentControl"; keep them in
        // step so output from every level stays under one tag.
        HiLog.i(218105089, "HwParentControl", false, format, args);
    }

    /**
     * HiLog.w
     *
     * @param format String
     * @param args Object[]
     */
    public static void warn(String format, Object... args) {
        HiLog.w(218105089, "HwParentControl", false, format, args);
    }

    /**
     * HiLog.e
     *
     * @param format String
     * @param args Object[]
     */
    public static void error(String format, Object... args) {
        HiLog.e(218105089, "HwParentControl", false, format, args);
    }

    /**
     * HiLog.d
     *
     * @param format String
     * @param args Object[]
     */
    public static void debug(String format, Object... args) {
        HiLog.d(218105089, "HwParentControl", false, format, args);
    }
}
