/*
 * Restyles a platform Toolbar's built-in children in place. configToolbar finds the navigation
 * ImageButton and title TextView among the toolbar's direct children. It then sets the toolbar
 * height, gives the button a left margin and vertical centering, and pads, sizes and centers the
 * title. The private helpers change each view's existing layout params object rather than
 * installing new ones, and they skip any view whose params are not of the expected type.
 */
package com.huawei.parentcontrol.utils.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * ToolbarUtils.
 *
 */
public final class ToolbarUtils {

    private static final String TAG = "AndroidToolbarUtil";

    /**
     * Sizes in this class are in dp; each is converted to pixels with DisplayUtils.dp2px where it
     * is used.
     */
    private static final int TOOL_BAR_HEIGHT = 63;

    private static final int ACTION_IMAGE_BUTTON_LEFT_MARGIN = 10;

    private static final int TITLE_VIEW_LEFT_PADDING = 4;

    private static final float FONT_SCALE_SMALL_LIMIT = 1.75f;

    private static final int TITLE_FONT_SIZE_SMALL_MODE = 20;

    private static final int TITLE_FONT_SIZE_BIG_MODE = 35;

    /**
     * styleBackButton.
     * @param imageButton ImageButton
     */
    private static void styleBackButton(Context context, final ImageButton imageButton) {
        if (imageButton == null) {
            ParentControlLogger.logWarn(TAG, "imageButton is null.");
            return;
        }
        ViewGroup.LayoutParams layoutParamsObj = imageButton.getLayoutParams();
        if (!(layoutParamsObj instanceof Toolbar.LayoutParams)) {
            ParentControlLogger.logWarn(TAG, "imageButtonLayoutParams not instanceof LayoutParams.");
            return;
        }
        Toolbar.LayoutParams imageButtonLayoutParams = (Toolbar.LayoutParams) layoutParamsObj;
        // The margin is written into the existing params object, so it shows after the toolbar's
        // next layout pass.
        imageButtonLayoutParams.leftMargin = DisplayUtils.dp2px(context, ACTION_IMAGE_BUTTON_LEFT_MARGIN);
        imageButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * styleTitleView.
     * @param titleView TextView.
     */
    private static void styleTitleView(Context context, final TextView titleView) {
        if (titleView == null) {
            ParentControlLogger.logWarn(TAG, "titleView is null.");
            return;
        }
        titleView.setPadding(DisplayUtils.dp2px(context, TITLE_VIEW_LEFT_PADDING), 0, 0, 0);
        // The size is set in dip, which ignores the user's font scale, so the scale is checked
        // here by hand: at 1.3 the title is 20 dp, and at 1.75 or 2.0 it is 35 dp.
        if (CommonUtils.getFontScale() < FONT_SCALE_SMALL_LIMIT) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_FONT_SIZE_SMALL_MODE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_FONT_SIZE_BIG_MODE);
        }

        ViewGroup.LayoutParams layoutParamsObj = titleView.getLayoutParams();
        if (!(layoutParamsObj instanceof Toolbar.LayoutParams)) {
            ParentControlLogger.logWarn(TAG, "imageButtonLayoutParams not instanceof LayoutParams.");
            return;
        }
        Toolbar.LayoutParams imageButtonLayoutParams = (Toolbar.LayoutParams) layoutParamsObj;
        imageButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * setToolbarHeight.
     * @param toolBar Toolbar.
     */
    private static void setToolbarHeight(Context context, final Toolbar toolBar) {
        // There is no null check because configToolbar rejects a null toolbar before calling; a
        // toolbar whose params are not margin params keeps its height.
        ViewGroup.LayoutParams layoutParamsObj = toolBar.getLayoutParams();
        if (!(layoutParamsObj instanceof ViewGroup.MarginLayoutParams)) {
            ParentControlLogger.logWarn(TAG, "toolBarLayoutParams not instanceof MarginLayoutParams.");
            return;
        }
        ViewGroup.MarginLayoutParams toolBarLayoutParams = (ViewGroup.MarginLayoutParams) layoutParamsObj;
        toolBarLayoutParams.height = DisplayUtils.dp2px(context, TOOL_BAR_HEIGHT);
    }

    /**
     * configToolbar.
     * @param context Context
     * @param toolBar Toolbar
     */
    public static void configToolbar(Context context, Toolbar toolBar) {
        if (context == null || toolBar == null) {
            ParentControlLogger.logWarn(TAG, "configToolbar context or toolBar is null.");
            return;
        }
        ImageButton imageButton = null;
        TextView title = null;
        // When several children match, the last one of each type wins. ImageButton is not a
        // TextView, so one child never fills both slots, but any TextView subclass can become the
        // title.
        for (int i = 0; i < toolBar.getChildCount(); i++) {
            View child = toolBar.getChildAt(i);
            if (child instanceof ImageButton) {
                imageButton = (ImageButton) child;
            }
            if (child instanceof TextView) {
                title = (TextView) child;
            }
        }
        // The two styling helpers accept a null button or title, so a toolbar without a navigation
        // icon or title still gets its height set.
        setToolbarHeight(context, toolBar);
        styleBackButton(context, imageButton);
        styleTitleView(context, title);
    }
}
