/*
 * Watches the activity's content child on every global layout pass and, when the visible height
 * changes, resizes that child to fit above the soft keyboard and notifies a Handler. attach builds
 * an instance that is kept alive by the layout listener it registers. The constructor captures the
 * child and its FrameLayout params and reads the status bar height once.
 * possiblyResizeChildOfContent compares the visible height with the root view's height, treats a
 * loss of more than a quarter as the keyboard showing, and when it hides, restores full height and
 * calls a UI helper on the window.
 */
package com.huawei.parentcontrol.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.huawei.parentcontrol.oauth.UiUtil;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Resizes the activity content when the soft keyboard is shown or hidden.
 *
 */
public class SoftKeyboardResizer {
    private Window window;
    private Context context;
    private View contentChild;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Visible height from the previous pass; it starts at 0, so the first pass with a nonzero
     * height runs the resize logic.
     */
    private int lastUsableHeight;
    /**
     * Added back in computeUsableHeight; set once at construction, so a later rotation does not
     * change it.
     */
    private int statusBarHeight;
    /**
     * Set while the keyboard is judged visible, so the hidden branch calls the UI helper only once
     * per show and hide cycle.
     */
    private boolean keyboardShown = false;
    private Handler handler;

    private SoftKeyboardResizer(Activity activity, final Handler handler,
            final int msgWhat) {
        window = activity.getWindow();
        context = activity;
        this.handler = handler;

        // The platform content frame, whose first child is the activity's own layout, so attach
        // must run after setContentView.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content == null) {
            ParentControlLogger.logWarn("InputMethodController", "content view is null.");
            return;
        }
        contentChild = content.getChildAt(0);
        if (contentChild == null) {
            ParentControlLogger.logWarn("InputMethodController", "Child view is null.");
            return;
        }
        // The listener holds this instance, so it lives as long as the child's view tree observer
        // keeps the listener.
        contentChild.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        SoftKeyboardResizer.this.possiblyResizeChildOfContent(msgWhat);
                    }
                });

        ViewGroup.LayoutParams contentParamsTemp = contentChild.getLayoutParams();
        if (contentParamsTemp instanceof FrameLayout.LayoutParams) {
            contentParams = (FrameLayout.LayoutParams) contentParamsTemp;
        }

        loadStatusBarHeight(context);
    }

    /**
     * attach listener to root view
     *
     * @param activity
     *            attach root view to attach listener
     * @param handler
     *             receives msgWhat when the soft keyboard appears
     * @param msgWhat
     *             message what
     */
    public static void attach(final Activity activity, final Handler handler,
            final int msgWhat) {
        // The instance is not returned; only the layout listener refers to it.
        new SoftKeyboardResizer(activity, handler, msgWhat);
    }

    private int computeUsableHeight() {
        if (contentChild == null) {
            ParentControlLogger.logWarn("InputMethodController",
                    "computeUsableHeight Child view is null.");
            return 0;
        }

        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        // Visible frame height plus the status bar height; for example, a frame from 80 to 1200
        // with an 80 px bar gives 1200.
        return (r.bottom - r.top) + statusBarHeight;
    }

    private void possiblyResizeChildOfContent(int msgWhat) {
        if (contentChild == null) {
            ParentControlLogger.logWarn("InputMethodController",
                    "possiblyResizeChildOfContent, Child view is null.");
            return;
        }

        int usableHeightNow = computeUsableHeight();

        if (usableHeightNow != lastUsableHeight) {
            int usableHeightSansKeyboard = contentChild.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Losing more than a quarter of the root height counts as the keyboard. Example: root
            // 2000 and usable 1100 give a difference of 900, which is above 500, so the child is
            // set to 1100 and msgWhat is sent, replacing any pending copy.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                contentParams.height =
                        usableHeightSansKeyboard - heightDifference;
                keyboardShown = true;
                handler.removeMessages(msgWhat);
                handler.sendEmptyMessage(msgWhat);
            } else {
                // keyboard probably just became hidden
                if (keyboardShown) {
                    UiUtil.hideNavigationBarAndSetColor(window, context);
                    keyboardShown = false;
                    handler.removeMessages(msgWhat);
                }
                // Height returns to the full root height whether or not a keyboard was seen
                // before.
                contentParams.height = usableHeightSansKeyboard;
            }
            contentChild.requestLayout();
            // Stored only when the height changes, so repeated layouts at the same height do
            // nothing.
            lastUsableHeight = usableHeightNow;
        }
    }

    private void loadStatusBarHeight(Context context) {
        int resourceId;
        int result = 0;
        // Landscape uses its own dimension name; if the chosen resource is missing the height
        // stays 0.
        int orientation = context.getResources().getConfiguration().orientation;
        resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resourceId = context.getResources().getIdentifier("status_bar_height_landscape",
                    "dimen", "android");
        }
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        statusBarHeight = result;
    }
}
