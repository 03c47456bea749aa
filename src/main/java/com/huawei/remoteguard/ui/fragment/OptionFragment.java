package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;

/**
 * The ordinary-app tab of the app list, beside SwitchableFragment's meta-service tab.
 */
public class OptionFragment extends ParentAppServiceListFragment {
    public static OptionFragment newInstance(boolean isFromGuide) {
        OptionFragment optionFragment = new OptionFragment();
        optionFragment.setFromGuide(isFromGuide);
        optionFragment.setArguments(new Bundle());
        return optionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMetaService(false);
        super.onCreate(savedInstanceState);
    }
}
