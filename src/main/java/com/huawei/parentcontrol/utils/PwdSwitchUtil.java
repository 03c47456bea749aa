/*
 * Keeps a secure-settings switch recording whether a child's common password exists, with 1 for on
 * and 0 or absent for off. The open methods write 1 only when the switch is not already on, and
 * the close method writes 0 only when it is on, so each state change is written and logged once.
 * Callers choose which method applies by mode code, remote-guard state or device role.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.provider.Settings;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

/**
 * Child common password switch
 *
 */
public final class PwdSwitchUtil {
    /**
     * Name of the Settings.Secure integer; every read and write goes through the app context's
     * content resolver.
     */
    private static final String CHILD_COMMON_PWD_EXIST = "is_child_common_pwd_exist";

    /**
     * Open child common password switch.
     *
     * @param childCodeType child code type
     */
    public static void openChildCommonPwd(int childCodeType) {
        Context context = GlobalContextHelper.getAppContext();
        // Only the child-common mode code turns the switch on here; other codes are ignored.
        if (ParentModeType.FOR_CHILD_COMMON.getValue() == childCodeType && !isChildCommonPwdExist()) {
            Settings.Secure.putInt(context.getContentResolver(),
                    CHILD_COMMON_PWD_EXIST, 1);
            LogUtils.logInfo("PwdSwitchUtil", "Open child common password switch.");
        }
    }

    /**
     * Check the child common password switch.
     *
     * @return true if the password switch is open, false otherwise
     */
    public static boolean isChildCommonPwdExist() {
        Context context = GlobalContextHelper.getAppContext();

        // A missing setting reads as 0, meaning off, and every read is logged at info level.
        int isChildCommonPwdExist = Settings.Secure.getInt(context.getContentResolver(),
                CHILD_COMMON_PWD_EXIST, 0);
        LogUtils.logInfo("PwdSwitchUtil", "Get child common password switch: " + isChildCommonPwdExist);
        return isChildCommonPwdExist == 1;
    }

    /**
     * Close child common password switch.
     *
     * @param childCodeType child code type
     */
    public static void closeChildCommonPwd(int childCodeType) {
        // Closes the switch for the child-common mode code, or for any code while the child is
        // under remote guard, but only if it is currently on.
        if ((ParentModeType.FOR_CHILD_COMMON.getValue() == childCodeType || CommonUtils.isChildInRemoteGuard())
                && PwdSwitchUtil.isChildCommonPwdExist()) {
            Settings.Secure.putInt(GlobalContextHelper.getAppContext().getContentResolver(),
                    CHILD_COMMON_PWD_EXIST, 0);
            LogUtils.logInfo("PwdSwitchUtil", "Close child common password switch.");
        }
    }

    /**
     * Open child common password switch if needed
     */
    public static void openChildCommonPwdIfNeeded() {
        Context context = GlobalContextHelper.getAppContext();
        // Turns the switch on for a child's phone that already has a password, without needing a
        // mode code.
        if (CommonUtils.isChildsPhone(context) && CommonUtils.isHasPasswd(context)
                && !PwdSwitchUtil.isChildCommonPwdExist()) {
            Settings.Secure.putInt(context.getContentResolver(),
                    CHILD_COMMON_PWD_EXIST, 1);
            LogUtils.logInfo("PwdSwitchUtil", "Open child common password switch.");
        }
    }
}
