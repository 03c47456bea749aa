// Stand-in for the vendor's com.huawei.android.app.WindowManagerEx; plain Android does not expose other apps' windows.
package com.huawei.android.app;

public class WindowManagerEx {
    public static boolean isTopFullscreen() {
        return false;
    }
}
