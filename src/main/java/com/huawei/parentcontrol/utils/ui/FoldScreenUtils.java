/*
 * Detects fold-screen hardware and display state through system properties and reflection. The
 * foldable flag is computed once at class initialization by calling isFoldable on
 * HwFoldScreenManagerEx, and only when the EMUI SDK level is at least 19; sIsFoldable copies it.
 * isExpandState reuses that flag before reading getDisplayMode reflectively, and treats mode 1 as
 * expanded. isFoldDisplay works on its own by parsing a system property.
 */
package com.huawei.parentcontrol.utils.ui;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ReflectionUtils;

/**
 * 折叠屏相关
 */
public class FoldScreenUtils {
    /**
     * 折叠屏标志位
     */
    public static final boolean foldable;

    static {
        // Static initializers run in source order, so this block must stay above sIsFoldable,
        // which copies the result.
        foldable = queryFoldable();
    }

    public static final boolean sIsFoldable = foldable;

    /**
     * 检查折叠屏显示配置属性
     *
     * @return 配置共9项且第9项为1时返回true，否则返回false
     */
    public static boolean isFoldDisplay() {
        String config = SystemPropertiesEx.get("ro.config.hw_fold_disp");
        // Only a value with exactly nine comma-separated fields whose ninth field parses to 1
        // returns true; a non-numeric ninth field is caught and gives false.
        String[] parts = config.split(",");
        try {
            if (parts != null && parts.length == 9) {
                if (Integer.parseInt(parts[8]) == 1) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn("FoldScreenUtils", "parseInt NumberFormatException");
        }
        return false;
    }

    /**
     * 是否为展开状态
     *
     * @return 显示模式为1时返回true，否则返回false
     */
    public static boolean isExpandState() {
        // Below this SDK level no reflection is tried at all and the result is false.
        if (BuildEx.VERSION.EMUI_SDK_INT < 19) {
            return false;
        }
        // 通过反射获取显示模式
        Object res;
        int state = 0;
        if (foldable) {
            // getDisplayMode is invoked with a null receiver; any result that isn't an Integer
            // leaves state at 0, so the method returns false.
            res = ReflectionUtils.invokeMethod(ReflectionUtils.getMethodOf(
                    ReflectionUtils.loadClassByName("com.huawei.android.fsm.HwFoldScreenManagerEx"),
                    "getDisplayMode"), null);
            if (res instanceof Integer) {
                state = ((Integer) res).intValue();
            }
        }

        ParentControlLogger.logDebug("FoldScreenUtils", "isExpandState: display mode:" + state);

        return state == 1 ? true : false;
    }

    /**
     * 检查是否为支持折叠屏机型
     *
     * @return true if foldable;false if non-foldable
     */
    private static boolean queryFoldable() {
        // 通过反射获取折叠屏标识
        Object res = false;
        if (BuildEx.VERSION.EMUI_SDK_INT >= 19) {
            res = ReflectionUtils.invokeMethod(ReflectionUtils.getMethodOf(
                    ReflectionUtils.loadClassByName("com.huawei.android.fsm.HwFoldScreenManagerEx"),
                    "isFoldable"), null);
            // Any result that isn't a Boolean is treated as not foldable.
            if (res instanceof Boolean) {
                return (boolean) res;
            }
        }
        return false;
    }
}
