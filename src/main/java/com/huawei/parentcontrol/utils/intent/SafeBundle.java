/*
 * Reads an int from a Bundle and falls back to the caller's default instead of throwing.
 */
package com.huawei.parentcontrol.utils.intent;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 此处将Bundle对象的相关使用方法做安全性的加固处理
 */
public class SafeBundle {
    /**
     * 安全加固类，用于处理异常抛出
     *
     * @param bundle       包
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回值
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        // A null bundle or an empty key returns the default without touching the bundle.
        if (bundle == null || TextUtils.isEmpty(key)) {
            ParentControlLogger.logWarn("SafeBundle", "getInt get invalid params");
            return defaultValue;
        }
        // A BadParcelableException raised while the bundle's contents are unpacked is logged with
        // the key, and the default is returned.
        try {
            return bundle.getInt(key, defaultValue);
        } catch (BadParcelableException e) {
            ParentControlLogger.logWarn("SafeBundle", "getInt BadParcelableException:" + key);
        }
        return defaultValue;
    }

}
