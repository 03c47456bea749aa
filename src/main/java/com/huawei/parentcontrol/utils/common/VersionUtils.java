package com.huawei.parentcontrol.utils.common;

import android.os.Build;

/**
 * The Android API level the app runs on.
 */
public class VersionUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
