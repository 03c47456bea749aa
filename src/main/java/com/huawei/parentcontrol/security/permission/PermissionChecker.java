package com.huawei.parentcontrol.security.permission;

import android.content.Context;

import com.huawei.parentcontrol.usage.util.PermissionUtils;

/**
 * The usage-access permission check and request (see usage.util.PermissionUtils).
 */
public class PermissionChecker {
    public static boolean hasPermission() {
        return PermissionUtils.hasUsagePermission();
    }

    public static void requestPermission(Context context) {
        PermissionUtils.launchUsageAccessSettings(context);
    }
}
