/*
 * Reports whether the current user's storage has been unlocked since boot, returning false when
 * the context is null or no UserManager service can be obtained.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.os.UserManager;

import androidx.core.content.ContextCompat;

/**
 * 基础工具类
 *
 */
public class BaseCommonUtils {
    /**
     * 判断用户空间是否解锁
     *
     * @param context 上下文
     * @return true：解锁，false：未解锁
     */
    public static boolean isUserUnlocked(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("BaseCommonUtils", "isUserUnlocked: param is invalid");
            return false;
        }
        UserManager userManager = ContextCompat.getSystemService(context, UserManager.class);
        return userManager != null && userManager.isUserUnlocked();
    }
}
