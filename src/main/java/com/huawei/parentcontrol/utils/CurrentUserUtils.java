package com.huawei.parentcontrol.utils;

import com.huawei.android.app.ActivityManagerEx;

public class CurrentUserUtils {
    /**
     * Check if current user is user zero
     *
     * @return true for user zero, false otherwise
     */
    public static boolean isCurrentUserOwner() {
        // User id 0 is the device's primary user.
        return ActivityManagerEx.getCurrentUser() == 0;
    }
}
