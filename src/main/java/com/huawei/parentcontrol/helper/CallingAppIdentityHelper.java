/*
 * Decides whether the app behind an incoming binder call or an activity start appears in a
 * package-name allow-list. isAllowedCallerOfBinder finds the caller through the package manager
 * from the binder calling uid, and isInAllowedCallingActivity reads the calling activity's
 * component. Both skip empty entries, compare names exactly, and log the rejected package before
 * returning false.
 */
package com.huawei.parentcontrol.helper;

import static com.huawei.parentcontrol.utils.ParentControlLogger.logError;
import static com.huawei.parentcontrol.utils.ParentControlLogger.logInfo;
import static com.huawei.parentcontrol.utils.ParentControlLogger.logWarn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;

/**
 * This Class CallingAppIdentityHelper
 */
public class CallingAppIdentityHelper {
    /**
     * 是否是被允许的app调用binder
     *
     * @param context get context
     * @param allowedCallerArray allowedCallerArray
     * @return is allowed caller of binder service
     */
    public static boolean isAllowedCallerOfBinder(Context context, String[] allowedCallerArray) {
        // A null list rejects every caller. An empty array is not checked here; it falls through
        // the loop to the warning and false.
        if (allowedCallerArray == null) {
            logError("CallingAppIdentityHelper", "isAllowedCallerOfBinder -> context or allowedCallerArray is null.");
            return false;
        }

        // The calling uid belongs to the transaction being handled on this thread, so this check
        // means something only inside a binder call.
        int callingUid = Binder.getCallingUid();
        String callingPackageName = context.getPackageManager().getNameForUid(callingUid);
        for (String allowedCaller : allowedCallerArray) {
            // An unresolved uid gives a null name, which never equals a non-empty entry, so it is
            // rejected.
            if (!TextUtils.isEmpty(allowedCaller) && allowedCaller.equals(callingPackageName)) {
                return true;
            }
        }

        logWarn("CallingAppIdentityHelper", "isAllowedCallerOfBinder -> not allowed:" + callingPackageName);
        return false;
    }

    /**
     * 是否是被允许的activity调用到activity
     *
     * @param activity getCallingActivity
     * @param allowedCallerArray allowedCallerArray
     * @return is allowed caller of activity
     */
    public static boolean isInAllowedCallingActivity(Activity activity, String[] allowedCallerArray) {
        ComponentName callingActivity = activity.getCallingActivity();
        // callingActivity是null，说明是启动者自己的activity
        if (callingActivity == null) {
            logInfo("CallingAppIdentityHelper", "isInAllowedCallingActivity -> callingActivity is null. is myself calling");
            return true;
        }

        // 不是localActivity，做白名单校验
        if (allowedCallerArray == null || allowedCallerArray.length == 0) {
            logError("CallingAppIdentityHelper", "isInAllowedCallingActivity -> mAllowedCallerArray is null.");
            return false;
        }
        // Only the package of the calling component is compared; its class name is ignored.
        String callingPackageName = callingActivity.getPackageName();
        for (String allowedCaller : allowedCallerArray) {
            if (!TextUtils.isEmpty(allowedCaller) && allowedCaller.equals(callingPackageName)) {
                return true;
            }
        }

        logWarn("CallingAppIdentityHelper", "isInAllowedCallingActivity -> not allowed:" + callingPackageName);
        return false;
    }
}
