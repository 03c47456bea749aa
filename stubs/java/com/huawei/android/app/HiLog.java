// Stand-in for the vendor's HiLog; formats and writes to android.util.Log.
package com.huawei.android.app;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

public class HiLog {
    private static String format(String format, Object[] args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.ROOT, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    public static int d(int domain, String tag, boolean isFmtPrivate, String format, Object[] args) {
        return Log.d(tag, format(format, args));
    }

    public static int i(int domain, String tag, boolean isFmtPrivate, String format, Object[] args) {
        return Log.i(tag, format(format, args));
    }

    public static int w(int domain, String tag, boolean isFmtPrivate, String format, Object[] args) {
        return Log.w(tag, format(format, args));
    }

    public static int e(int domain, String tag, boolean isFmtPrivate, String format, Object[] args) {
        return Log.e(tag, format(format, args));
    }
}
