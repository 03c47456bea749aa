package com.huawei.parentcontrol.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.verifyaccount.UIUtil;

/**
 * This class manage IMM hide or show.
 */
public class InputMethodController {

    /**
     * Android activity object.
     */
    private Context mContext;

    /**
     * Handler of activity.
     */
    private Handler mHandler;

    /**
     * Android window object.
     */
    private Window mWindow;

    /**
     * Android view.
     */
    private View mChildOfContent;

    /**
     * Usable height previous.
     */
    private int mUsableHeightPrevious;

    /**
     * Frame layout params.
     */
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Is IMM showing.
     */
    private boolean isImmShowing;

    /**
     * Android system status bar height.
     */
    private int mStatusBarHeight;

    /**
     * Registers a layout listener on the content view and reads the status bar height.
     *
     * @param activity Activity object.
     * @param handler Handler of activity.
     * @param message Message type.
     */
    private InputMethodController(final Activity activity, Handler handler, final int message) {
        // If either view lookup fails, no listener is registered and this object has no effect.
        isImmShowing = false;
        this.mWindow = activity.getWindow();
        this.mContext = activity;
        this.mHandler = handler;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content == null) {
            Logger.e("InputMethodController", "content view is null.");
            return;
        }
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent == null) {
            Logger.e("InputMethodController", "Child view is null.");
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent(message);
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        updateStatusBarHeight(mContext);
    }

    /**
     * Construct a InputmethodController object.
     *
     * @param activity Android activity.
     * @param handler  Handler which receives the message.
     * @param message  Message type which will sent to the handler.
     */
    public static void assistActivity(final Activity activity, Handler handler, final int message) {
        // The instance is not stored here. The layout listener registered in the constructor holds
        // it, so it stays reachable while the view tree keeps that listener.
        new InputMethodController(activity, handler, message);
    }

    /**
     * Use the location of mChildOfContent to determine whether it is visible.
     * @param message the move layout message value.
     */
    private void possiblyResizeChildOfContent(int message) {
        if (mChildOfContent == null) {
            Logger.e("InputMethodController", "Child view is null.");
            return;
        }
        int usableHeightNow = computeUsableHeight();
        // Work is done only when the usable height changes. mUsableHeightPrevious starts at 0, so
        // the first layout pass always runs.
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when more than a quarter of the root height is covered.
            // With a 2000 px root and 1200 px usable, the difference is 800 > 500, so the content
            // height becomes 1200. With 1900 px usable, the difference is 100, which is treated as
            // hidden.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                isImmShowing = true;
                // Removing before sending keeps at most one pending message of this type.
                mHandler.removeMessages(message);
                mHandler.sendEmptyMessage(message);
            } else {
                // This branch runs once per keyboard hide because the flag is cleared here. Any
                // still-pending message is also dropped.
                if (isImmShowing) { // IMM is disappear.
                    UIUtil.hideNavigationBar(mWindow);
                    isImmShowing = false;
                    mHandler.removeMessages(message);
                }
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Calculate the actually display height of app.
     *
     * @return Actually display height of app.
     */
    private int computeUsableHeight() {
        if (mChildOfContent == null) {
            Logger.e("InputMethodController", "Child view is null.");
            return 0;
        }
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The status bar height is added back so that, with no keyboard, the result matches the
        // root view height and the difference stays near zero.
        return (r.bottom - r.top) + mStatusBarHeight;
    }

    /**
     * Update the status bar height from the system by context.
     *
     * @param context Activity's context.
     */
    private void updateStatusBarHeight(Context context) {
        int mScreenOrientation = context.getResources().getConfiguration().orientation;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // In landscape the landscape dimension replaces the portrait one. If that resource is not
        // found, the id is 0 and the height stays 0.
        if (android.content.res.Configuration.ORIENTATION_LANDSCAPE == mScreenOrientation) {
            resourceId = context.getResources()
                    .getIdentifier("status_bar_height_landscape", "dimen", "android");
        }
        if (resourceId > 0) {
            mStatusBarHeight = context.getResources().getDimensionPixelSize(
                    resourceId);
        }
    }
}
