package com.huawei.parentcontrol.utils.intent;

import android.view.View;
import android.widget.TextView;

/**
 * Sets text and visibility on views that may be absent from the layout.
 */
public class TextViewUtil {
    public static void setText(TextView view, int resId) {
        if (view != null) {
            view.setText(resId);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
