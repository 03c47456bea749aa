/*
 * A frame layout that, when a touch starts, asks its parent not to intercept the rest of that
 * gesture. It also consumes every touch event that reaches its own handler. It never intercepts,
 * so its children still receive events first.
 */
package com.huawei.remoteguard.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class FrameLayoutForScroll extends FrameLayout {
    public FrameLayoutForScroll(Context context) {
        super(context);
    }

    public FrameLayoutForScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutForScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Done on ACTION_DOWN so the request covers the whole gesture, because parents clear the
        // flag when a new gesture begins.
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims events that no child handled, so they do not pass back up to the
        // parent.
        return true;
    }
}
