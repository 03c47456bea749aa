// Stand-in for the vendor's account SDK's logger (not available from any registry).
package com.huawei.hwid.core.utils.log;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void info(String tag, String msg, boolean isSensitive) {
        Log.i(tag, msg);
    }
}
