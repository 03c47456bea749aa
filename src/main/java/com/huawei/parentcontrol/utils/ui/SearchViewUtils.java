/*
 * Sets the spoken description of the framework SearchView's clear button. It reaches the button by
 * fixed child positions: child 0 of the SearchView, then child 2 of each of three nested
 * LinearLayouts, and finally an ImageView. If any level is missing or has a different view type,
 * it logs a warning and returns, leaving the button as it was. The method therefore depends on
 * that exact view layout.
 */
package com.huawei.parentcontrol.utils.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

/**
 * 搜索工具类
 */
public class SearchViewUtils {
    /**
     * 修改搜索框清除按钮的描述
     *
     * @param context    上下文
     * @param searchView 搜索框
     */
    public static void setCloseButtonDescription(Context context, SearchView searchView) {
        // 设置关闭按钮语音描述
        if (context == null) {
            // Both null checks come first because the tree walk below needs a SearchView, and the
            // final string lookup needs the context.
            ParentControlLogger.logWarn("SearchViewUtils", "setSearchViewCloseButtonContentDescription -> context "
                    + "is null");
            return;
        }
        if (searchView == null) {
            ParentControlLogger.logWarn("SearchViewUtils", "setSearchViewCloseButtonContentDescription -> searchView "
                    + "is null");
            return;
        }
        // instanceof is also false when getChildAt returns null for an out-of-range index, so a
        // shorter layout ends in the null branch instead of throwing.
        LinearLayout searchBar = (searchView.getChildAt(0)) instanceof LinearLayout
                ? (LinearLayout) (searchView.getChildAt(0)) : null;
        if (searchBar == null) {
            ParentControlLogger.logWarn("SearchViewUtils", "setSearchViewCloseButtonContentDescription -> searchBar "
                    + "is null");
            return;
        }
        // Position 2 is expected to hold a LinearLayout at each of the next levels; moving any
        // index breaks the walk quietly, with only a warning.
        LinearLayout searchEditFrame = (searchBar.getChildAt(2)) instanceof LinearLayout
                ? (LinearLayout) (searchBar.getChildAt(2)) : null;
        if (searchEditFrame == null) {
            ParentControlLogger.logWarn("SearchViewUtils", "setSearchViewCloseButtonContentDescription -> "
                    + "searchEditFrame is null");
            return;
        }

        LinearLayout searchPlate = (searchEditFrame.getChildAt(2)) instanceof LinearLayout
                ? (LinearLayout) (searchEditFrame.getChildAt(2)) : null;
        if (searchPlate == null) {
            ParentControlLogger.logWarn("SearchViewUtils", "setSearchViewCloseButtonContentDescription -> "
                    + "searchPlate is null");
            return;
        }
        // Only the last level must be an ImageView; any other view type ends the walk.
        ImageView searchCloseBtn = ((searchPlate.getChildAt(2)) instanceof ImageView)
                ? (ImageView) (searchPlate.getChildAt(2)) : null;
        if (searchCloseBtn == null) {
            ParentControlLogger.logWarn("SearchViewUtils", "setSearchViewCloseButtonContentDescription -> "
                    + "searchCloseBtn is null");
            return;
        }
        searchCloseBtn.setContentDescription(SafeResource.getString(context, R.string.btn_clear));
    }
}
