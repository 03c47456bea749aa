package com.huawei.parentcontrol.util;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.intent.SafeResource;

/**
 * SafeResource reading from the application context.
 */
public class ResourceUtils extends SafeResource {
    public static CharSequence getString(int resId) {
        return getString(GlobalContextHelper.getAppContext(), resId);
    }
}
