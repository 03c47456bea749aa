package com.huawei.parentcontrol.util;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * Device and display checks under the names the usage preferences call (see CommonUtils).
 */
public class DeviceUtils extends CommonUtils {
    public static void adjustOlderLayout(View view) {
        showOlderDividers(view);
    }

    public static void adjustOlderDivider(View view) {
        setOlderDividerHeight(view);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static boolean interceptClick(boolean isWithKey, String preferenceKey, Fragment fragment) {
        return checkPasswordForFragment(isWithKey, preferenceKey, fragment);
    }

    public static boolean isChartLabelEnabled(Context context) {
        return isChildsPhone(context);
    }

    public static boolean isChartLabelSupported() {
        return isBottomLabelSupported();
    }

    public static boolean isPasswordEnabled(Context context) {
        return isHasPasswd(context);
    }
}
