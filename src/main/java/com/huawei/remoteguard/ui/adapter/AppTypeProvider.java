/*
 * Reports list layout details to a multi-item-type helper: getViewTypeCount returns the no-limit
 * service item layout resource id, and getItemSpan picks a span from the item's AppInfo type.
 */
package com.huawei.remoteguard.ui.adapter;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.view.decoration.MultiItemTypeSupport;

public class AppTypeProvider implements MultiItemTypeSupport<Object> {
    @Override
    public int getViewTypeCount() {
        return R.layout.item_app_service_no_limit_type;
    }

    @Override
    public int getItemSpan(int position, Object data) {
        // Apps whose type is not 1 get 100, everything else 103
        if (data instanceof AppInfo) {
            int type = ((AppInfo) data).getType();
            if (type != 1) {
                return 100;
            }
        }
        return 103;
    }
}
