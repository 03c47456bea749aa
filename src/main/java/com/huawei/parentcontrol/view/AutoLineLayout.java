package com.huawei.parentcontrol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.parentcontrol.ParentControlStyles;
import com.huawei.parentcontrol.utils.LayoutUtils;

public class AutoLineLayout extends ViewGroup {
    private int horizontalSpacing;

    private int verticalSpacing;

    public AutoLineLayout(Context context) {
        this(context, null);
    }

    public AutoLineLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoLineLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Without a context both spacings stay 0. Otherwise, missing attributes default to 16 and
        // 9 pixels.
        if (context != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                ParentControlStyles.Styleable.AutoLineLayout);
            horizontalSpacing = typedArray.getDimensionPixelSize(0, 16);
            verticalSpacing = typedArray.getDimensionPixelSize(1, 9);
            typedArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child;
        if (LayoutUtils.isRtl()) {
            // Children flow from the right edge, wrapping to a new line when they no longer fit.
            int childCount = getChildCount();
            int line = 0;
            int layoutRight = r - l;
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int layoutLeft = layoutRight - childWidth;
                // A child wraps once it would cross the left edge, and the new row starts again at
                // the right edge.
                if (layoutLeft < 0) {
                    line++;
                    layoutLeft = r - l - childWidth;
                }
                // Each row's position is computed from the current child's own height, so rows
                // line up only when all children share one height. With height 40 and spacing 9,
                // row 2 spans 98..138.
                int layoutBottom = (childHeight + verticalSpacing) * line + childHeight;
                child.layout(layoutLeft, layoutBottom - childHeight, layoutLeft + childWidth,
                    layoutBottom);
                layoutRight = layoutLeft - horizontalSpacing;
            }
            return;
        }
        int childCount = getChildCount();
        int line = 0;
        int layoutLeft = 0;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int layoutRight = childWidth + layoutLeft;
            // A child wider than the row still starts at 0 and extends past r.
            if (layoutRight > r - l) {
                line++;
                layoutRight = childWidth;
            }
            int layoutBottom = (childHeight + verticalSpacing) * line + childHeight;
            child.layout(layoutRight - childWidth, layoutBottom - childHeight, layoutRight,
                layoutBottom);
            layoutLeft = layoutRight + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children must be measured first, because the row count below reads their measured
        // widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an exact height the spec size is used as is. Otherwise rows are counted with a
        // greedy wrap, and every row gets the first child's height. Example: width 300, three
        // children 100 wide, spacing 16: rest is 300, 184 and 68 before each child, so the third
        // wraps, giving 2 rows and height 2h + verticalSpacing.
        if (heightMode != MeasureSpec.EXACTLY) {
            int childCount = getChildCount();
            if (childCount <= 0) {
                realHeight = 0;
            } else {
                int line = 1;
                int rest = realWidth;
                for (int i = 0; i < childCount; i++) {
                    int width = getChildAt(i).getMeasuredWidth();
                    if (rest >= width) {
                        rest -= width;
                    } else {
                        line++;
                        rest = realWidth - width;
                    }
                    rest -= horizontalSpacing;
                }
                int child = getChildAt(0).getMeasuredHeight();
                realHeight = ((line - 1) * verticalSpacing) + (child * line);
            }
        }
        setMeasuredDimension(realWidth, realHeight);
    }
}
