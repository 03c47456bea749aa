/*
 * Answers screen queries for the UI. isDarkMode reads the night bits of the configuration's
 * uiMode. The width and height getters read the display metrics of an Activity's window.
 * isFoldPortrait requires CommonUtils.isTablet and a real display that is taller than it is wide.
 */
package com.huawei.parentcontrol.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * 屏幕相关的工具类
 */
public class ScreenUtils {
    /**
     * 是否是深色模式
     *
     * @param context 上下文
     * @return 是否深色模式
     */
    public static boolean isDarkMode(Context context) {
        // A null context, resources or configuration gives false, and so do UNDEFINED and NO night
        // modes; only the masked value UI_MODE_NIGHT_YES gives true.
        return !(context == null || context.getResources() == null
                || context.getResources().getConfiguration() == null)
                && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // A context that isn't an Activity gets an empty DisplayMetrics, so the width and height
        // getters then return 0.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics;
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文
     * @return 高度
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("ScreenUtils", "context is null.");
            return 0;
        }
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     * @return 宽度
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("ScreenUtils", "context is null.");
            return 0;
        }
        return getDisplayMetrics(context).widthPixels;
    }

    private static boolean isPortrait(Context context) {
        // Uses getRealMetrics for the full display size; a square display counts as not portrait,
        // and the context must not be null.
        Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
        if (systemService instanceof WindowManager) {
            WindowManager wm = (WindowManager) systemService;
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            if (dm.heightPixels > dm.widthPixels) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是折叠屏展开竖屏
     *
     * @param context 上下文
     * @return 是否折叠屏展开竖屏
     */
    public static boolean isFoldPortrait(Context context) {
        // isPortrait runs only when isTablet is true, so non-tablets never query the
        // WindowManager.
        if (CommonUtils.isTablet && isPortrait(context)) {
            return true;
        }
        return false;
    }
}
