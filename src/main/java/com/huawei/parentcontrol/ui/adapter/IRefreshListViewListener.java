package com.huawei.parentcontrol.ui.adapter;

/**
 * An adapter whose rows the hosting screen can ask to reload.
 */
public interface IRefreshListViewListener {
    void refreshListView();
}
