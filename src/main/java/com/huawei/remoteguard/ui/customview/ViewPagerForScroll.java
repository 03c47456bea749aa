/*
 * A view pager whose height follows the page nearest its current scroll position instead of
 * staying fixed. While a swipe settles, it forces a fixed height of 3000 px. Once the pager is
 * idle, it measures from the current page again.
 */
package com.huawei.remoteguard.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * viewpager
 *
 */
public class ViewPagerForScroll extends ViewPager {
    private int scrollHeight = 0;

    public ViewPagerForScroll(Context context) {
        super(context);
        initPageListener();
    }

    public ViewPagerForScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageListener();
    }

    private void initPageListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面滑动到位的过程中使用固定的较大高度
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // Each state change calls requestLayout so onMeasure runs again with the new
                    // override.
                    scrollHeight = 3000;
                    requestLayout();
                }
                // 停止滑动后恢复为当前子View的高度
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollHeight = 0;
                    requestLayout();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        View child = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View candidate = getChildAt(i);
            // Gives the distance from each child's left edge to the visible left edge, and the
            // nearest child is the page being shown. For example, with scrollX 1080 and no
            // padding, the child whose left is 1080 is picked.
            int distance = Math.abs(candidate.getLeft() - getPaddingLeft() - getScrollX());
            if (distance < bestDistance) {
                bestDistance = distance;
                child = candidate;
            }
        }
        if (child != null) {
            // Measured with an unspecified height so the child reports its full content height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }
        // A non-zero scrollHeight replaces the measured height, for example 3000 while settling.
        // With no children and no override, the height is 0.
        if (scrollHeight != 0) {
            height = scrollHeight;
        }
        // EXACTLY makes the pager take exactly the chosen height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
