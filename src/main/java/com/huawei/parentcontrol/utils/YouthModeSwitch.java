/*
 * Keeps the youth switch in the secure setting is_youth_can_open, where 1 means on and any other
 * value, or an absent key, means off. openYouthSwitch writes 1 only when the switch is off, the
 * phone passes CommonUtils.isChildsPhoneWithOptb and youth mode is allowed. closeYouthSwitch
 * writes 0 only when the switch is on. Each public method stops early when the application context
 * or its content resolver is null.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.provider.Settings;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * 青少年模式开关
 *
 */
public final class YouthModeSwitch {
    private static final String TAG = "z0";

    /**
     * 关闭青少年模式开关
     */
    public static void closeYouthSwitch() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null || context.getContentResolver() == null) {
            ParentControlLogger.logWarn(TAG, "context or content resolver null.");
            return;
        }
        // Writing only when the switch is on avoids rewriting a value that already reads as off.
        if (isYouthSwitchOn()) {
            Settings.Secure.putInt(context.getContentResolver(),
                    "is_youth_can_open", 0);
            ParentControlLogger.logInfo(TAG, "Close youth switch.");
        }
    }

    /**
     * 打开青少年模式开关
     */
    public static void openYouthSwitch() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null || context.getContentResolver() == null) {
            ParentControlLogger.logWarn(TAG, "context or content resolver null.");
            return;
        }
        // A missing childmode_status reads as 0, which by itself does not allow youth mode.
        int childModeStatus = Settings.Secure.getInt(context.getContentResolver(),
                "childmode_status", 0);
        if (!isYouthSwitchOn()
                && CommonUtils.isChildsPhoneWithOptb(context)
                && isYouthModeAllowed(context, childModeStatus)) {
            Settings.Secure.putInt(context.getContentResolver(), "is_youth_can_open", 1);
            ParentControlLogger.logInfo(TAG, "Open youth switch.");
        }
    }

    private static boolean isYouthModeAllowed(Context context, int status) {
        // Allowed when the child mode status is 1 and a password exists, or when remote guard
        // applies whatever the status. Example: status 0 with remote guard gives true; status 1
        // with neither a password nor remote guard gives false.
        return (status == 1 && CommonUtils.isHasPasswd(context)) || CommonUtils.isChildInRemoteGuard();
    }

    /**
     * 获取青少年模式开关状态
     *
     * @return boolean
     */
    public static boolean isYouthSwitchOn() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null || context.getContentResolver() == null) {
            ParentControlLogger.logWarn(TAG, "context or content resolver null.");
            return false;
        }
        int isYouthCanOpen = Settings.Secure.getInt(context.getContentResolver(),
                "is_youth_can_open", 0);
        ParentControlLogger.logInfo(TAG, "Get youth switch: " + isYouthCanOpen);
        return (isYouthCanOpen == 1);
    }
}
