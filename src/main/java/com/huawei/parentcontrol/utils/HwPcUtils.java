/*
 * Decides whether the device is in productive mode. Both conditions must hold: the system property
 * hw.productive.mode.pc must be true, and a platform class reached by reflection must report cast
 * mode. Any caught reflection failure is logged and yields false.
 */
package com.huawei.parentcontrol.utils;

import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Pc mode utility
 *
 */
public class HwPcUtils {
    /**
     * 是否处在生产力模式
     *
     * @return true：处在生产力模式
     */
    public static boolean isInProductiveMode() {
        Class<?> clsHwPc;
        // Stays false unless the whole reflective call succeeds, so every caught failure path
        // returns false.
        boolean isInProductiveMode = false;
        try {
            clsHwPc = Class.forName("android.util.HwPCUtils");
            Method mtdHwPcUtils = clsHwPc.getMethod("isPcCastMode");
            // The method is invoked with the class object as receiver, which a static method
            // ignores. A null or non-Boolean result counts as false.
            Object result = mtdHwPcUtils.invoke(clsHwPc);
            final boolean isPcMode = (result instanceof Boolean) ? (Boolean) result : false;
            // The property is read only after the reflective call has returned.
            isInProductiveMode = isProductiveModePc() && isPcMode;
        } catch (ClassNotFoundException e) {
            ParentControlLogger.logWarn("HwPcUtils", "fail to getIsInProductiveMode ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            ParentControlLogger.logWarn("HwPcUtils", "fail to getIsInProductiveMode NoSuchMethodException");
        } catch (IllegalAccessException e) {
            ParentControlLogger.logWarn("HwPcUtils", "fail to getIsInProductiveMode IllegalAccessException");
        } catch (InvocationTargetException e) {
            ParentControlLogger.logWarn("HwPcUtils", "fail to getIsInProductiveMode InvocationTargetException");
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("HwPcUtils", "fail to getIsInProductiveMode IllegalArgumentException");
        }
        return isInProductiveMode;
    }

    private static boolean isProductiveModePc() {
        return SystemPropertiesEx.getBoolean("hw.productive.mode.pc", false);
    }
}
