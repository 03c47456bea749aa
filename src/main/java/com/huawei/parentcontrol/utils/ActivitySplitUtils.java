package com.huawei.parentcontrol.utils;

import android.app.Activity;

import com.huawei.android.app.IHwActivitySplitterImplEx;

/**
 * Activity split mode utilities.
 *
 */
public class ActivitySplitUtils {
    /**
     * 判断当前界面是否为分屏模式
     *
     * @param activity 主界面activity
     * @return true：分屏，false:否
     */
    public static boolean isSplitMode(Activity activity) {
        // A new IHwActivitySplitterImplEx is built on every call, so no split state is cached
        // here.
        return new IHwActivitySplitterImplEx(activity, false).isSplitMode();
    }
}
