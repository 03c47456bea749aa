/*
 * A nested scroll view that takes vertical nested scrolls for itself while its own scroll offset
 * lies within the combined height of a header view and an optional contract view. Beyond that
 * range, normal nested scrolling handles them. The header is taken at inflate time from the first
 * child of the single direct child, and callers set the contract view.
 */
package com.huawei.remoteguard.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

/**
 * 滚动控件
 *
 */
public class JudgeNestedScrollView extends NestedScrollView {
    /**
     * 折叠部分控件
     */
    private View contractView;

    /**
     * headerView
     */
    private View headerView;

    public JudgeNestedScrollView(Context context) {
        super(context, null);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        int height = 0;
        if (headerView != null) {
            height += headerView.getHeight();
        }
        if (contractView != null) {
            height += contractView.getHeight();
        }
        // For example, a 200 px header and a 100 px contract view give a range of 0 to 299. At
        // offset 150, a dy of 40 scrolls this view to 190 and the nested child gets nothing.
        boolean headerScrolling = getScrollY() >= 0 && getScrollY() < height;
        if (headerScrolling) {
            scrollBy(0, dy);
            // 消耗滚动距离
            if (consumed != null && consumed.length > 1) {
                // Reporting all of dy as consumed stops the nested child from also scrolling by
                // that amount.
                consumed[1] = dy;
            }
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The header is found only when there is exactly one direct child and it is a ViewGroup
        // with at least two children. Otherwise headerView stays null and only the contract view
        // counts.
        if (getChildCount() != 1) {
            return;
        }
        View view = getChildAt(0);
        if (view == null) {
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            if (container.getChildCount() > 1) {
                headerView = container.getChildAt(0);
                container.getChildAt(1);
            }
        }
    }

    /**
     * 设置折叠部分控件
     *
     * @param view 折叠部分控件
     */
    public void setContractView(View view) {
        if (view == null) {
            return;
        }
        contractView = view;
    }
}
