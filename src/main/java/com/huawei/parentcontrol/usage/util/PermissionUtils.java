/*
 * Checks the usage-stats app op for this app, watches it for changes and can open the system
 * screen where the user grants it. hasUsagePermission is the one place the granted state is
 * computed, and watchUsagePermission reuses it to report each change of that op to a listener.
 */
package com.huawei.parentcontrol.usage.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.usagedata.StateListener;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * PermissionUtils
 *
 */

public class PermissionUtils {
    // checks whether the usage stats permission is granted
    public static boolean hasUsagePermission() {
        boolean granted = false;
        Context context = GlobalContextHelper.getAppContext();

        // A null AppOpsManager is reported as not granted.
        AppOpsManager appOps = ContextCompat.getSystemService(context, AppOpsManager.class);
        if (appOps == null) {
            ParentControlLogger.logWarn("PermissionUtils", "checkUsagePermission appOps is null");
            return granted;
        }

        // Checks the op for this process uid and package and returns a mode instead of throwing
        // when access is refused.
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        // MODE_DEFAULT counts as granted only when the PACKAGE_USAGE_STATS permission is held.
        if (mode == AppOpsManager.MODE_ALLOWED
                || (mode == AppOpsManager.MODE_DEFAULT && ContextCompat.checkSelfPermission(context,
                Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED)) {
            granted = true;
        } else {
            // Any other mode, such as ignored or errored, counts as not granted.
            granted = false;
        }
        return granted;
    }

    // opens the usage access settings
    public static void launchUsageAccessSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // Limiting the intent to the settings package means a device without a matching activity
        // raises ActivityNotFoundException, which is only logged.
        intent.setPackage("com.android.settings");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noActivity) {
            ParentControlLogger.logWarn("PermissionUtils", "launchUsageAccessSettings ActivityNotFoundException");
        }
    }

    // notifies the listener when the usage stats permission changes
    public static void watchUsagePermission(StateListener listener) {
        Context context = GlobalContextHelper.getAppContext();
        AppOpsManager appOps = ContextCompat.getSystemService(context, AppOpsManager.class);
        if (appOps == null) {
            ParentControlLogger.logWarn("PermissionUtils", "startWatchingUsagePermission appOps is null");
            return;
        }
        // The callback recomputes the full state instead of trusting the op name alone, so the
        // listener gets the granted value as it stands after the change. A null listener is
        // skipped.
        AppOpsManager.OnOpChangedListener onOpChangedListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                if (AppOpsManager.OPSTR_GET_USAGE_STATS.equals(op)) {
                    boolean granted = hasUsagePermission();
                    if (listener != null) {
                        listener.onChanged(granted);
                    }
                }
            }
        };
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getPackageName(), onOpChangedListener);
    }
}
