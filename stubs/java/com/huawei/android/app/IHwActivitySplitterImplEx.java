// Stand-in for the vendor's activity splitter; split mode means the activity gets less width than the display.
package com.huawei.android.app;

import android.app.Activity;
import android.util.DisplayMetrics;

public class IHwActivitySplitterImplEx {
    private final Activity activity;

    public IHwActivitySplitterImplEx(Activity activity, boolean isBase) {
        this.activity = activity;
    }

    public boolean isSplitMode() {
        if (activity == null || activity.isInMultiWindowMode()) {
            return false;
        }
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        int widthPx = Math.round(activity.getResources().getConfiguration().screenWidthDp * real.density);
        return widthPx > 0 && widthPx < real.widthPixels / 2 + 1;
    }
}
