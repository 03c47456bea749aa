// Stand-in for the feedback SDK's API-level checks (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.utils;

import android.os.Build;

public class SdkVersionUtils {
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
