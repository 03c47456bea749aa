// Stand-in for the mobile services' package lookup (not available from any registry).
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Mobile services ship in the package com.huawei.hwid; its version code is 0 when they are not installed. */
public final class HMSPackageManager {
    private final Context context;

    private HMSPackageManager(Context context) {
        this.context = context;
    }

    public static HMSPackageManager getInstance(Context context) {
        return new HMSPackageManager(context);
    }

    public int getHmsVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo("com.huawei.hwid", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
