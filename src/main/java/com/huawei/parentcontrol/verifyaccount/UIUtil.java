/*
 * Hides the navigation bar by writing a fixed system UI visibility value to the window's decor
 * view, only when it differs.
 */
package com.huawei.parentcontrol.verifyaccount;

import android.view.Window;

import com.huawei.parentcontrol.utils.Logger;

/**
 * Handling UI.
 */
public class UIUtil {

    /**
     * hide the navigation bar.
     *
     * @param window window
     */
    public static void hideNavigationBar(Window window) {
        // Exact comparison: a view with extra or fewer flags set is rewritten to this value.
        if (4610 != window.getDecorView().getSystemUiVisibility()) {
            Logger.d("UIUtil", "hideNavigationBar");
            window.getDecorView().setSystemUiVisibility(4610);
        }
    }
}
