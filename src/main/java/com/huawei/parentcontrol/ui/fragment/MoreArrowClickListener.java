package com.huawei.parentcontrol.ui.fragment;

import android.view.View;

/**
 * The "more" arrow of the usage row opens app management, as a click on the row does.
 */
class MoreArrowClickListener implements View.OnClickListener {
    private final AppUseDetailPreference preference;

    MoreArrowClickListener(AppUseDetailPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View view) {
        preference.openAppManage();
    }
}
