/*
 * Static helpers used by the binding logic. They supply the candidate reader packages and a
 * default package, decide whether a remote content-switch value means open, and write the local
 * reader rating switch.
 */
package com.huawei.parentcontrol.logic.hwreader;

import android.content.Context;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

public class HwReaderUtils {
    public static String[] getHwReaderPackages() {
        // Both branches return the same four packages, and only their order depends on
        // CommonUtils.isOptbEnabled().
        if (CommonUtils.isOptbEnabled()) {
            return new String[]{
                "com.huawei.hwireader",
                "com.huawei.hwread.al",
                "com.huawei.hnreader",
                "com.huawei.hwread.dz"};
        } else {
            return new String[]{
                "com.huawei.hwread.dz",
                "com.huawei.hwireader",
                "com.huawei.hwread.al",
                "com.huawei.hnreader"};
        }
    }

    public static String getDefaultHwReaderPackage() {
        String package_ = "com.huawei.hwireader";
        // Falls back to the second package when the first is not a system app, without checking
        // the fallback itself.
        if (!CommonUtils.isSystemApp(GlobalContextHelper.getAppContext(), package_)) {
            package_ = "com.huawei.hwread.al";
        }
        return package_;
    }

    public static boolean isContentSwitchOpen(int switchStatus) {
        // Only the value 1 counts as open, and any other value, such as 0 or -1, counts as closed.
        return switchStatus == 1;
    }

    public static void initHwReaderToOpened(Context context) {
        if (context != null) {
            // Writes 1, the same value isContentSwitchOpen treats as open.
            ContentRatingUtils.setReaderRatingSwitchStatus(context, 1);
        } else {
            ParentControlLogger.logWarn("HwReaderUtils", "try initHwReaderToOpened but get null context");
        }
    }
}
