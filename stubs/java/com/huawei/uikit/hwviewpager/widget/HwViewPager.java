// Stand-in for the vendor's HwViewPager widget (not available from any registry), a plain ViewPager.
package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HwViewPager extends ViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener with empty callbacks, under the vendor's name. */
    public static class SimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    }

    /**
     * With auto RTL on, the pages run right to left in an RTL layout, so the pager is mirrored and
     * each page mirrored back; off, they always run left to right.
     */
    public void setAutoRtlLayoutEnabled(boolean enabled) {
        boolean mirror = enabled && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        setRotationY(mirror ? 180f : 0f);
        setPageTransformer(false, mirror ? (page, position) -> page.setRotationY(180f) : null);
    }
}
