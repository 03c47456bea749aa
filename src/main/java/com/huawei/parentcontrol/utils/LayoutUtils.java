package com.huawei.parentcontrol.utils;

import android.content.Context;

import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * Layout direction, sizes and corner style for custom views (see CommonUtils).
 */
public class LayoutUtils {
    public static boolean isRtl() {
        return CommonUtils.isRtlLayout();
    }

    public static int dipToPx(Context context, float dpValue) {
        return CommonUtils.dip2px(context, dpValue);
    }

    /**
     * The card style draws with the larger corner radius.
     */
    public static boolean useLargeCorners(Context context) {
        return !CommonUtils.isListStyle();
    }
}
