// Stand-in for the vendor's uikit HwErrorTipTextLayout (not available from any registry): the tree's huawei.widget.HwErrorTipTextLayout under this name.
package com.huawei.uikit.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwErrorTipTextLayout extends huawei.widget.HwErrorTipTextLayout {
    public HwErrorTipTextLayout(Context context) {
        super(context);
    }

    public HwErrorTipTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwErrorTipTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
