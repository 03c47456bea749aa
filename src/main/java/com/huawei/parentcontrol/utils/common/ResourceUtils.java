package com.huawei.parentcontrol.utils.common;

/**
 * Tablet string ids under the name some screens call (see StringUtils2).
 */
public class ResourceUtils extends StringUtils2 {
    public static int ToTabletResId(int resId) {
        return toTabletResId(resId);
    }
}
