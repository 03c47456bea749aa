// Stand-in for the FAQ SDK's parameter store and init state (not available from any registry).
package com.huawei.phoneservice.faq.base.util;

import android.os.Build;

import com.huawei.phoneservice.faq.base.entity.Builder;

import java.util.HashMap;
import java.util.Map;

public class FaqSdk {
    private static final FaqSdk SDK = new FaqSdk();
    private final Map<String, String> mValues = new HashMap<>();
    private int mInitCode = -1;

    public static FaqSdk getSdk() {
        return SDK;
    }

    public static FaqSdk getISdk() {
        return SDK;
    }

    public synchronized String getSdk(String key) {
        return mValues.get(key);
    }

    public synchronized int getSdkInitCode() {
        return mInitCode;
    }

    /** Takes the caller's parameters plus the device values the SDK fills itself. */
    public synchronized void init(Builder builder) {
        mValues.clear();
        mValues.put("model", Build.MODEL);
        mValues.put("osVersion", Build.VERSION.RELEASE);
        mValues.putAll(builder.getValues());
        mInitCode = 0;
    }

    public synchronized void release() {
        mValues.clear();
        mInitCode = -1;
    }
}
