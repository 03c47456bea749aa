/*
 * Runs the no-limit list in white-list mode, so it shows only the packages in the account's
 * meta-service set.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;

/**
 * 白名单列表
 */
public class WhiteListFragment extends NoLimitListFragment {
    /**
     * 创建一个Fragment实例并传值
     *
     * @param isSettingsMode 是否为设置模式
     * @return 新建的实例
     */
    public static WhiteListFragment newInstance(boolean isSettingsMode) {
        WhiteListFragment fragment = new WhiteListFragment();
        fragment.setSettingsMode(isSettingsMode);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, ahead of onCreateView, where the flag is first read.
        setWhiteList(true);
        super.onCreate(savedInstanceState);
    }
}
