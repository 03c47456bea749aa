package com.huawei.parentcontrol.ui.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the usage row on the thread that created it once DataLoadCallback has loaded the data.
 */
class UsageDetailHandler extends Handler {
    static final int MSG_DATA_LOADED = 10;

    private final AppUseDetailPreference preference;

    UsageDetailHandler(AppUseDetailPreference preference) {
        this.preference = preference;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_DATA_LOADED && preference.chartLoader != null && preference.chart != null) {
            preference.chartLoader.updateChart();
            preference.chartLoader.updateViews();
        }
    }
}
