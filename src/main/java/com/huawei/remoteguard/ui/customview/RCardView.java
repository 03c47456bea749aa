/*
 * A card view whose interception of child touch events is switched by setIntercept. When enabled
 * it takes every gesture from its children; otherwise it never intercepts.
 */
package com.huawei.remoteguard.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * 自定义卡片控件
 *
 */
public class RCardView extends HwAdvancedCardView {
    /**
     * False by default, so children receive touches until setIntercept(true) is called.
     */
    private boolean intercepting = false;

    public RCardView(Context context) {
        super(context);
    }

    public RCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercepting;
    }

    public void setIntercept(boolean enable) {
        intercepting = enable;
    }
}
