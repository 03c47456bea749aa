/*
 * Static helpers for screen setup: sizing a column layout from the window's measured size, turning
 * off RecyclerView item-change animations, and setting the status bar colour and system UI flags.
 * Each helper returns early with a log entry when given null arguments.
 */
package com.huawei.parentcontrol.oauth;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

/**
 * UI utils
 */
public class UiUtil {

    /**
     * configure the linear layout if is column.
     *
     * @param activity activity
     * @param columnLayout hw column layout
     */
    public static void configureColumnLayout(final Activity activity, final HwColumnLinearLayout columnLayout) {
        if (activity == null || columnLayout == null) {
            ParentControlLogger.logWarn("UiUtil", "configureColumn get invalid params");
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        View windowView = activity.getWindow().getDecorView();
        if (windowView == null) {
            ParentControlLogger.logWarn("UiUtil", "configureColumn get null windowView");
            return;
        }
        // Before the first measure pass the decor view reports a size of zero, so a positive width
        // and height mean the columns can be configured right away.
        int width = windowView.getMeasuredWidth();
        int height = windowView.getMeasuredHeight();
        if (width > 0 && height > 0) {
            columnLayout.configureColumn(width, height, density);
        } else {
            // Otherwise the layout is made invisible and faded in over 100 ms after a 30 ms delay,
            // so it does not show before the listener below sets its columns.
            columnLayout.setAlpha(0f);
            columnLayout.animate().alpha(1.0f).setStartDelay(30).setDuration(100).start();
            ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (activity == null || columnLayout == null) {
                        ParentControlLogger.logWarn("UiUtil", "params becomes invalid after OnGlobalLayoutListener.");
                        return;
                    }
                    // The listener removes itself first, so configuration happens once, on the
                    // first global layout after registration, rather than on every later layout.
                    columnLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float density = activity.getResources().getDisplayMetrics().density;
                    View windowView = activity.getWindow().getDecorView();
                    if (windowView == null) {
                        ParentControlLogger.logWarn("UiUtil",
                                "configureColumn get null windowView after OnGlobalLayoutListener.");
                        return;
                    }
                    // The sizes are read after a layout pass has run, when the decor view has been
                    // measured.
                    int width = windowView.getMeasuredWidth();
                    int height = windowView.getMeasuredHeight();
                    columnLayout.configureColumn(width, height, density);
                }
            };
            columnLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    /**
     * disable the change animations that is not needed in list refresh
     */
    public static void disableItemChangeAnimators(RecyclerView recyclerView) {
        if (recyclerView == null) {
            ParentControlLogger.logWarn("UiUtil", "disableItemChangeAnimators get invalid params");
            return;
        }
        // There are three outcomes: a missing animator is only logged, a SimpleItemAnimator has
        // change animations switched off, and any other animator keeps them but with zero
        // duration.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator == null) {
            ParentControlLogger.logError("UiUtil", "disableItemChangeAnimators get null animator");
        } else if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        } else {
            itemAnimator.setChangeDuration(0);
        }
    }

    /**
     * hide the navigationBar of the window
     *
     * @param window the window object in which the navigationBar hide
     */
    public static void hideNavigationBarAndSetColor(Window window, Context context) {
        if (window == null || context == null) {
            ParentControlLogger.logWarn("UiUtil", "hideNavigationBarAndSetColor params null error");
            return;
        }
        // The same constant is both compared and set, so the flags and colour are applied only
        // when the decor view's visibility differs from it, and repeat calls do nothing.
        if (window.getDecorView().getSystemUiVisibility() != 12802) {
            ParentControlLogger.logDebug("UiUtil", "hideNavigationBarAndSetColor");
            // This flag must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getColor(R.color.emui_white));
            window.getDecorView()
                    .setSystemUiVisibility(12802);
        }
    }


}
