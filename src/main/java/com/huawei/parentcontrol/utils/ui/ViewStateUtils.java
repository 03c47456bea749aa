package com.huawei.parentcontrol.utils.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Enables or disables a view together with everything inside it.
 */
public class ViewStateUtils {
    public static void setEnabled(View view, boolean isEnabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(isEnabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), isEnabled);
            }
        }
    }
}
