/*
 * Reads and writes long values in one preferences file, opened in multi-process mode on each call.
 * Every failure, such as an empty key or preferences that cannot be opened, is logged and becomes
 * 0 on read or a skipped write.
 */
package com.huawei.parentcontrol.usage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * UsageSpUtils
 *
 */

public class UsageSpUtils {
    private static final String SHARED_PREFERENCES = "usage_stat_sp";

    /**
     * getLong
     *
     * @param name store key
     * @return value
     */
    public static long getLong(String name) {
        if (TextUtils.isEmpty(name)) {
            ParentControlLogger.logError("UsageSpUtils", "getLong empty name");
            return 0;
        }
        SharedPreferences sharedPreferences = getPreference();
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn("UsageSpUtils", "getLong get null preference");
            return 0;
        }
        // A missing key also reads as 0, so callers cannot tell an unset value from a stored zero.
        return sharedPreferences.getLong(name, 0);
    }

    private static SharedPreferences getPreference() {
        try {
            return GlobalContextHelper.getAppContext().getSharedPreferences(
                    SHARED_PREFERENCES, Context.MODE_MULTI_PROCESS);
        } catch (IllegalStateException e) {
            // Turning the IllegalStateException into null lets both accessors fall back to their
            // defaults instead of throwing.
            ParentControlLogger.logWarn("UsageSpUtils", "getPreference unlock cannot get ce sp and return null");
            return null;
        }
    }

    /**
     * setLong
     *
     * @param name store key
     * @param value store value
     */
    public static void setLong(String name, long value) {
        if (TextUtils.isEmpty(name)) {
            ParentControlLogger.logError("UsageSpUtils", "setLong empty name");
            return;
        }
        SharedPreferences sharedPreferences = getPreference();
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn("UsageSpUtils", "setLong get null preference");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            ParentControlLogger.logWarn("UsageSpUtils", "sharedPreferences  edit is null");
            return;
        }
        // The reassignment keeps the returned editor, and a null result stops the write before
        // apply.
        editor = editor.putLong(name, value);
        if (editor == null) {
            ParentControlLogger.logWarn("UsageSpUtils", "sharedPreferences  editor is null");
            return;
        }
        // apply returns before the write reaches disk, so setLong cannot report a failed write.
        editor.apply();
    }
}
