package com.huawei.parentcontrol.ui.fragment;

import com.huawei.parentcontrol.data.helper.MyThreadPool;

/**
 * Loads the usage row's data on a pool thread, then asks the row's handler to redraw.
 */
class DataLoadCallback implements MyThreadPool.IJob<Object> {
    private final AppUseDetailPreference preference;

    DataLoadCallback(AppUseDetailPreference preference) {
        this.preference = preference;
    }

    @Override
    public Object run() {
        if (preference.chartLoader != null && preference.chart != null && preference.context != null) {
            preference.permissionRequested = false;
            preference.chartLoader.resetData();
            preference.chartLoader.loadData(preference.context);
            preference.dataLoaded = true;
        }
        if (preference.handler != null) {
            preference.handler.sendEmptyMessage(UsageDetailHandler.MSG_DATA_LOADED);
        }
        return null;
    }
}
