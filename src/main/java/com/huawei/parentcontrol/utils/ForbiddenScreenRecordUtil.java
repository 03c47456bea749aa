package com.huawei.parentcontrol.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps a password screen out of screenshots and screen recordings while it is shown.
 */
public class ForbiddenScreenRecordUtil {
    public static void forbidScreenRecord(Activity activity, WindowManager.LayoutParams params) {
        setSecure(activity, params, true);
    }

    public static void agreeScreenRecord(Activity activity, WindowManager.LayoutParams params) {
        setSecure(activity, params, false);
    }

    private static void setSecure(Activity activity, WindowManager.LayoutParams params, boolean isSecure) {
        if (activity == null || params == null || activity.getWindow() == null) {
            ParentControlLogger.logWarn("ForbiddenScreenRecordUtil", "setSecure -> null params");
            return;
        }
        if (isSecure) {
            params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
        }
        activity.getWindow().setAttributes(params);
    }
}
