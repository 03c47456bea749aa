// Stand-in for the mobile services' base SDK's resource loader context holder (not available from any registry).
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    private static Context sContext;

    public static void setmContext(Context context) {
        sContext = context;
    }
}
