/*
 * Tracks a numeric version string per strategy type, stored through SharedPreferencesUtils in the
 * application context with the type as key. compareVersion parses the stored and incoming versions
 * as longs, and isVersionNotLower, isNewerVersion and isOpenFromOldToNew turn that result into
 * decisions. setVersion keeps only values that parse as long, and the reset methods write "0",
 * which also stands for a type never stored. Methods that touch storage are synchronized on the
 * class, except compareVersion, which reaches storage only through getCurrentVersion.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;

/**
 * 管理本地和云拉取各个策略的版本
 *
 */
public class StrategyVersionUtils {
    private static final String TAG = "StrategyVersionUtils";

    /**
     * 比较本地和指定的版本
     *
     * @param type 键的值，不能为空
     * @param ver 版本号，不能为空
     * @return 正数：指定版本更高；0：相等；负数：本地更高
     */
    public static int compareVersion(String type, String ver) {
        // Empty input returns -1, so isVersionNotLower and isNewerVersion both answer false for
        // it.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(ver)) {
            ParentControlLogger.logError(TAG, "isUpperVersion -> get invalid params, type=" + type + ", ver=" + ver);
            return -1;
        }
        String localVer = getCurrentVersion(type);
        try {
            // 比较版本大小
            long localVersion = Long.parseLong(localVer);
            // The arguments are swapped so that the sign favours the incoming version. Stored "5"
            // and incoming "7" give Long.compare(7, 5) > 0; stored "7" and incoming "5" give a
            // negative result.
            return Long.compare(Long.parseLong(ver), localVersion);
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "isUpperVersion -> compare error");
            // When either side does not parse, such as incoming "1.2", the result is 1 and the
            // incoming version counts as newer.
            return 1;
        }
    }

    private static Context getAppContext() {
        return MyApplication.getInstance();
    }

    /**
     * 获取当前的版本(本地)
     *
     * @param type 键的值
     * @return 版本
     */
    public static synchronized String getCurrentVersion(String type) {
        if (TextUtils.isEmpty(type)) {
            ParentControlLogger.logError(TAG, "getCurrentVersion get invalid type:" + type + ", return default instead.");
            return "0";
        }
        String returnVer = SharedPreferencesUtils.getStringValue(getAppContext(), type);
        // A missing or empty stored version reads as "0", the same value the reset methods write,
        // so a type never set compares as version 0.
        if (TextUtils.isEmpty(returnVer)) {
            returnVer = "0";
            ParentControlLogger.logInfo(TAG, "getCurrentVersion -> version empty, return default instead.");
        }
        return returnVer;
    }

    private static boolean isNumber(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "isNumber -> Invalid Number: " + value);
            return false;
        }
    }

    /**
     * 是否版本号相同或者更高
     *
     * @param type 类型，所代表的版本
     * @param newVersion 版本号
     * @return 是否
     */
    public static boolean isVersionNotLower(String type, String newVersion) {
        // Equal versions pass: stored "3" and incoming "3" give 0, so the answer is true.
        // Unparsable incoming versions also pass, since compareVersion returns 1 for them.
        return compareVersion(type, newVersion) >= 0;
    }

    /**
     * 是否为更新的版本
     *
     * @param type 类型，所代表的版本
     * @param newVersion 版本号
     * @return 是否
     */
    public static boolean isNewerVersion(String type, String newVersion) {
        // The literal "default" is never newer, whatever is stored. newVersion must be non-null
        // because equals is called on it.
        if (newVersion.equals("default")) {
            return false;
        }
        return compareVersion(type, newVersion) > 0;
    }

    /**
     * 将本地版本重置为0
     */
    public static synchronized void resetLocalVersions() {
        // Writes "0" to each of the six local version keys. Afterwards any strategy of these types
        // with a version above 0 counts as newer, and isOpenFromOldToNew treats it as arriving for
        // the first time.
        SharedPreferencesUtils.setStringValue(getAppContext(), "app_time_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "available_duration_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "black_urls_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "white_urls_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "sleep_times_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "switch_version", "0");
    }

    /**
     * 将云端版本重置为0
     */
    public static synchronized void resetRemoteVersions() {
        // Remote counterparts of the local keys, under names prefixed with "remote_"; resetting
        // one set leaves the other unchanged.
        SharedPreferencesUtils.setStringValue(getAppContext(), "remote_app_time_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "remote_available_duration_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "remote_black_urls_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "remote_white_urls_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "remote_sleep_times_version", "0");
        SharedPreferencesUtils.setStringValue(getAppContext(), "remote_switch_version", "0");
    }

    /**
     * 重置某个版本为0
     *
     * @param type 键
     */
    public static synchronized void resetVersion(String type) {
        if (TextUtils.isEmpty(type)) {
            ParentControlLogger.logError(TAG, "resetVersion get invalid type:" + type);
            return;
        }
        SharedPreferencesUtils.setStringValue(getAppContext(), type, "0");
    }

    /**
     * 设置版本号
     *
     * @param type 键的值
     * @param version 版本号
     */
    public static synchronized void setVersion(String type, String version) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(version)) {
            ParentControlLogger.logError(TAG, "setVersion -> get invalid params, type=" + type + ", ver=" + version);
            return;
        }
        // 非纯数字版本号不保存
        if (isNumber(version)) {
            SharedPreferencesUtils.setStringValue(getAppContext(), type, version);
        }
    }

    /**
     * -1: older than the stored version, ignore it; 0: the same version again; 1: a newer one.
     */

    /**
     * True when a strategy of this type arrives for the first time, the stored version being the
     * initial "0".
     */
    public static boolean isOpenFromOldToNew(String type, String newVersion) {
        // Trace: stored "0" and incoming "3" give true. Stored "0" and incoming "0" give false,
        // since compareVersion returns 0. Stored "2" gives false for any incoming version. The
        // stored version is read twice, here and inside compareVersion, each time under its own
        // lock.
        return "0".equals(getCurrentVersion(type)) && isNewerVersion(type, newVersion);
    }
}
