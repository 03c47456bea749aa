package com.huawei.parentcontrol.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 像素密度相关类
 */
public class DisplayUtils {

    /**
     * dp转像素，使用系统资源的屏幕密度
     *
     * @param dpValue dp值
     * @return 像素
     */
    public static int dp2pxSystem(int dpValue) {
        // This uses the system-wide display metrics instead of an app context's resources, so no
        // context is needed.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest for non-negative results: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) ((dpValue * metrics.density) + 0.5f);
    }

    /**
     * dp转换成为像素. 获取到屏幕的密度，手机不同密度不同，其他设备类似
     *
     * @param context 上下文
     * @param dpValue dp值
     * @return 像素
     */
    public static int dp2px(Context context, int dpValue) {
        // A null context yields 0 instead of an exception.
        if (context == null) {
            ParentControlLogger.logError("DisplayUtils", "dp2px-> get null parameters.");
            return 0;
        }
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 根据手机的分辨率将px的值转成sp. 获取到屏幕的密度，手机不同密度不同，其他设备类似
     *
     * @param context context
     * @param px px值
     * @return sp值
     */
    public static int pxToSp(Context context, float px) {
        if (context == null) {
            ParentControlLogger.logWarn("DisplayUtils", "pxToSp --> context is null");
            return 0;
        }
        // This divides by scaledDensity, which includes the user's font scale: 33 px at 3.0 gives
        // 11 sp.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity
                + 0.5f);
    }

    /**
     * sp转换成为像素. 获取到屏幕的密度，手机不同密度不同
     *
     * @param context 上下文
     * @param spValue sp值
     * @return 像素
     */
    public static int spToPx(Context context, float spValue) {
        if (context == null) {
            ParentControlLogger.logError("DisplayUtils", "sp2px-> get null parameters.");
            return 0;
        }
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity
                + 0.5f);
    }
}
