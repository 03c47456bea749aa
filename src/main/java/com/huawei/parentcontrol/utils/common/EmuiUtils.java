/*
 * Reports whether the device's EMUI SDK level, read through BuildEx, is above 20.
 */
package com.huawei.parentcontrol.utils.common;

import com.huawei.android.os.BuildEx;

/**
 * EmuiUtils
 */
public class EmuiUtils {

    public static boolean isEmuiVersionAbove20() {
        return BuildEx.VERSION.EMUI_SDK_INT > 20;
    }
}
