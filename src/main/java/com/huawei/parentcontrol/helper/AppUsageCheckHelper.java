/*
 * Decides whether a package may be opened right now by running a chain of checks, such as the
 * forbid list, the usage type, group openability and the deactivation window. It returns false at
 * the first check that blocks the app and true only when none does; an empty package name is
 * allowed at once.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.totaltime.TotalTimeRulesHelper;

/**
 * App usage check helper
 */
public class AppUsageCheckHelper {
    public static boolean isAppAllowed(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        if (AppTimeProviderHelper.isAppForbidUse(context, packageName)) {
            return false;
        }
        if (!TotalTimeRulesHelper.isOverTotalTimeLimit(context)) {
            return false;
        }
        DataManager.TimeUsageType timeUsageType =
                AppTimeProviderHelper.getTimeUsageTypeOfPackage(context, packageName);
        // Only NORMAL and BACKGROUND_RUN_OUT let the check go on; any other type, null included,
        // blocks the app.
        if (timeUsageType != DataManager.TimeUsageType.NORMAL
                && timeUsageType != DataManager.TimeUsageType.BACKGROUND_RUN_OUT) {
            return false;
        }
        if (!GroupInfoProviderHelper.isAppOpenableInGroup(context, packageName)) {
            return false;
        }
        // The deactivation window counts only while app limits are enabled, because && skips the
        // window lookup otherwise.
        boolean isInDeactivationTimeNow = DeactivationTimeHelper.isApplimitEnabled(context)
                && com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.isInDeactivationTimeNow(context);
        return !isInDeactivationTimeNow;
    }
}
