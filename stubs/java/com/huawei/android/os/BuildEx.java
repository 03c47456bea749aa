// Stand-in for the vendor's BuildEx (the vendor's OS build info); answers from system properties, else from android.os.Build.
package com.huawei.android.os;

import android.os.Build;
import android.os.SystemProperties;

public class BuildEx {
    public static final String EMUI_VERSION = SystemProperties.get("ro.build.version.emui", "");

    public static class VERSION {
        public static final int EMUI_SDK_INT =
                SystemProperties.getInt("ro.build.hw_emui_api_level", Build.VERSION.SDK_INT);
    }
}
