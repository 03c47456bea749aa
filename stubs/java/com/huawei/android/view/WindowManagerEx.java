// Stand-in for the vendor's com.huawei.android.view.WindowManagerEx; maps onto the platform's LayoutParams fields.
package com.huawei.android.view;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams params;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            this.params = params;
        }

        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout == null || Insets.NONE.equals(cutout.getWaterfallInsets())) {
                return null;
            }
            Insets w = cutout.getWaterfallInsets();
            return new DisplaySideRegionEx(new Rect(w.left, w.top, w.right, w.bottom));
        }

        public void addPrivateFlags(int flags) {
            params.privateFlags |= flags;
        }

        public void addHwFlags(int flags) {
            // vendor-only flag word; plain LayoutParams have no counterpart
        }

        public void setBlurStyle(int style) {
            if (style > 0) {
                params.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            }
        }

        public void setDisplaySideMode(int mode) {
            params.layoutInDisplayCutoutMode = mode == 1
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
    }
}
