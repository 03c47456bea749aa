// Stand-in for the FAQ SDK's logger (not available from any registry).
package com.huawei.phoneservice.faq.base.util;

import android.util.Log;

public class FaqLogger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
