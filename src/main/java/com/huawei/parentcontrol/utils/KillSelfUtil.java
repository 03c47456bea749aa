/*
 * Decides whether the process may end itself to free memory by combining three groups of checks:
 * the device role, any UI or login flow still in use, and device or screen states such as a locked
 * keyguard. Each blocking check logs its reason and returns false.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.service.CallingCounter;
import com.huawei.parentcontrol.ui.fragment.MainFragment;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * 释放自身进程的条件
 */
public final class KillSelfUtil {
    /**
     * 若当前类方法返回true，证明程序可以进行清内存
     */
    public static boolean isAllowKillSelf() {
        // All three must hold. Because && stops at the first false, the later checks and their log
        // lines are skipped.
        return isNotChildOrElderPhone() && isNoBlockingUi() && isStateAllowKillSelf();
    }

    private static boolean isStateAllowKillSelf() {
        // Also returns false while the parent-control UI or the deactivation dialog is showing, or
        // while the stored swing_is_foreground flag is set.
        Context context = GlobalContextHelper.getAppContext();
        if (CommonUtils.isKeyguardLocked(context)) {
            ParentControlLogger.logInfo("KillSelfUtil", "isMainAllowKillSelf is keyguard locked");
            return false;
        }

        if (CommonUtils.isParentControlUIPresent(context)) {
            ParentControlLogger.logInfo("KillSelfUtil", "isMainAllowKillSelf is parent control UI present");
            return false;
        }

        if (DeactivationTimeHelper.isShowingDialog(context)) {
            ParentControlLogger.logError("KillSelfUtil", "isMainAllowKillSelf deactivation time dialog showing");
            return false;
        }

        if (SharedPreferencesUtils.getBooleanValue(context, "swing_is_foreground")) {
            ParentControlLogger.logInfo("KillSelfUtil", "isMainAllowKillSelf is swing foreground");
            return false;
        }

        return true;
    }

    private static boolean isNotChildOrElderPhone() {
        Context context = GlobalContextHelper.getAppContext();
        // Only devices that are neither a child's nor an elder's phone qualify.
        return !CommonUtils.isChildsPhone(context) && !CommonUtils.isEldersPhone(context);
    }

    private static boolean isNoBlockingUi() {
        // Blocks while any UI service call is counted, any activity is resumed, an account login
        // is in progress, or the main screen asks to keep the process alive.
        if (CallingCounter.getInstance().getCallingCount() > 0) {
            ParentControlLogger.logInfo("KillSelfUtil", "isMainAllowKillSelf ui service is running");
            return false;
        }

        if (!CollectionUtils.isEmpty(MyApplication.getInstance().getResumedActivities())) {
            ParentControlLogger.logInfo("KillSelfUtil", "isMainAllowKillSelf active activities not empty.");
            return false;
        }

        if (AccountPswFinderImpl.getCachedInstance().isLoginInProgress()) {
            ParentControlLogger.logError("KillSelfUtil", "isMainAllowKillSelf is in HwAccountPswFinder logic");
            return false;
        }

        if (MainFragment.isKeepUiProcessAlive()) {
            ParentControlLogger.logError("KillSelfUtil", "isMainAllowKillSelf is "
                    + "parent open remote guard in account login page logic");
            return false;
        }
        return true;
    }
}
