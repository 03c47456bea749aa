/*
 * Reads system bar dimensions and the navigation-bar setting, and requests a window display-side
 * mode on newer systems. Each method stands alone, and on a null argument it returns a neutral
 * value (0 or false) or does nothing.
 */
package com.huawei.parentcontrol.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.Window;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.lang.reflect.Field;

public class NotchUtils {
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int statusBarHeight = 0;
        try {
            // The status bar height id is read by reflection from the platform's internal
            // dimension class. Any of the caught failures leaves the height at 0.
            Class<?> myClassRef = (Class.forName("com.android.internal.R$dimen"));
            Object myObject = myClassRef.newInstance();
            Field myfield = myClassRef.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(myfield.get(myObject).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (ClassNotFoundException exception) {
            LogUtils.logWarn("NotchUtils", "get classNotFoundException");
        } catch (IllegalAccessException exception) {
            LogUtils.logWarn("NotchUtils", "get illegalAccessException");
        } catch (InstantiationException exception) {
            LogUtils.logWarn("NotchUtils", "get instantiationException");
        } catch (NoSuchFieldException exception) {
            LogUtils.logWarn("NotchUtils", "get noSuchFieldException");
        } catch (NumberFormatException exception) {
            LogUtils.logWarn("NotchUtils", "get numberFormatException");
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            LogUtils.logError("NotchUtils", "checkAllPermissionsGranted-> get null parameters.");
            return 0;
        }
        Resources res = context.getResources();
        // Looks the dimension up by name in the "android" package at run time.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    public static boolean isNavigationBarEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // A stored 0, which is also the default when unset, means the bar is not minimized and
        // counts as enabled; any other value counts as disabled.
        int height = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
        return height == 0;
    }

    public static void enableDisplaySideMode(Activity activity) {
        if (activity == null) {
            LogUtils.logError("NotchUtils", "setDisplaySideMode-> get null parameters.");
            return;
        }
        // Runs only when CommonUtils reports the newer system; otherwise the window is left
        // untouched.
        if (CommonUtils.isEmui20Plus) {
            Window mWindow = activity.getWindow();
            // The extended parameters wrap the window's current attributes.
            WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(mWindow.getAttributes());
            layoutParamsEx.setDisplaySideMode(1);
        }
    }

    /**
     * Bottom views move up above the navigation bar while it is shown.
     */
}
