package com.huawei.parentcontrol.utils.ui;

import android.os.SystemClock;

/**
 * Tells a repeated tap from a real one.
 */
public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500L;
    private static long sLastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean isFast = now - sLastClickTime < MIN_CLICK_INTERVAL;
        sLastClickTime = now;
        return isFast;
    }
}
