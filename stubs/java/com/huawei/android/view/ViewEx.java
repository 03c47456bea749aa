// Stand-in for the vendor's ViewEx; plain Android has no per-view background blur, so the call has no effect.
package com.huawei.android.view;

import android.view.View;

public class ViewEx {
    public static void setBlurEnabled(View view, boolean enabled) {
        // no plain-Android counterpart
    }
}
