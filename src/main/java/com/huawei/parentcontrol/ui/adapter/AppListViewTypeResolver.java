/*
 * Tells the app list which row type each item has and which layout to inflate. The layout depends
 * only on the font scale, and every type shares it. AppListAdapter reads these types to pick each
 * row's summary text.
 */
package com.huawei.parentcontrol.ui.adapter;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.view.decoration.MultiItemTypeSupport;

public class AppListViewTypeResolver implements MultiItemTypeSupport<Object> {
    public static final int VIEW_TYPE_WHITE_APP = 100;

    public static final int VIEW_TYPE_BLACK_APP = 101;

    public static final int VIEW_TYPE_TIME_AND_BACKGROUND_APP = 102;

    public static final int VIEW_TYPE_NORMAL_APP = 103;

    public static final int VIEW_TYPE_GROUP = 104;

    @Override
    public int getLayoutId(int viewType) {
        if (CommonUtils.isLargeFontScale()) {
            return R.layout.item_app_list_type_older;
        }
        return R.layout.item_app_list_type;
    }

    @Override
    public int getItemViewType(int position, Object o) {
        if (o instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) o;
            // Checks run in order: an AppInfo of any type other than 1 is white-listed. An enabled
            // limit above zero minutes is a time limit, and an enabled limit of exactly zero is a
            // block.
            if (appInfo.getType() != 1) {
                return VIEW_TYPE_WHITE_APP;
            }
            if (appInfo.isRestrictedTimeEnabled() && appInfo.getRestrictedTimeMin() > 0) {
                return VIEW_TYPE_TIME_AND_BACKGROUND_APP;
            }
            if (appInfo.isRestrictedTimeEnabled() && appInfo.getRestrictedTimeMin() == 0) {
                return VIEW_TYPE_BLACK_APP;
            }
        }
        if (o instanceof GroupInfo) {
            return VIEW_TYPE_GROUP;
        }
        // GroupInfo returns its own type above. Any other object, or an AppInfo of type 1 with no
        // enabled limit, is treated as a normal app.
        return VIEW_TYPE_NORMAL_APP;
    }
}
