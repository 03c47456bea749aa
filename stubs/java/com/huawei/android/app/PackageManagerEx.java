// Stand-in for the vendor's PackageManagerEx; plain Android has no per-app uninstall lock for a system app, so the request is logged.
package com.huawei.android.app;

import android.util.Log;

public class PackageManagerEx {
    public static void setAppCanUninstall(String packageName, boolean canUninstall) {
        Log.i("PackageManagerEx", "setAppCanUninstall " + packageName + " " + canUninstall);
    }
}
