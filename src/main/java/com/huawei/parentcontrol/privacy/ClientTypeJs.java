/*
 * Exposes the device brand to page JavaScript as a lowercase client type string.
 */
package com.huawei.parentcontrol.privacy;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Locale;

/**
 * the ClientTypeJs
 */
public class ClientTypeJs {
    private static final String TAG = "HwPrivacyJs";

    /**
     * get client type to provide product type
     *
     * @return product type
     */
    @JavascriptInterface
    public String getClientType() {
        String phoneIdentify = Build.BRAND;
        ParentControlLogger.logInfo(TAG, "getClientType : " + phoneIdentify);
        // A null or empty brand gives "", and Locale.ENGLISH keeps the lowercasing the same
        // whatever the device language is.
        return TextUtils.isEmpty(phoneIdentify) ? "" : phoneIdentify.toLowerCase(Locale.ENGLISH);
    }
}
