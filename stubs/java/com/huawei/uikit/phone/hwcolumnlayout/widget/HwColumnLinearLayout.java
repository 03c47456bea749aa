// Stand-in for the vendor's phone HwColumnLinearLayout (not available from any registry): the tree's com.huawei.support.widget.HwColumnLinearLayout under this name.
package com.huawei.uikit.phone.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwColumnLinearLayout extends com.huawei.support.widget.HwColumnLinearLayout {
    public HwColumnLinearLayout(Context context) {
        super(context);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fits the columns to a window of the given size in pixels and density. */
    public void configureColumn(int width, int height, float density) {
        setColumnParams(width, height, density);
    }
}
