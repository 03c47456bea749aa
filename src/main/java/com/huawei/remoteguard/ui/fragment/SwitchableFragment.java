/*
 * Configures its parent list fragment with the meta-service flag turned on and the from-guide flag
 * taken from the factory argument.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;

public class SwitchableFragment extends ParentAppServiceListFragment {
    public static SwitchableFragment newInstance(boolean isFromGuide) {
        SwitchableFragment switchableFragment = new SwitchableFragment();
        switchableFragment.setFromGuide(isFromGuide);
        // An empty Bundle keeps getArguments non-null.
        switchableFragment.setArguments(new Bundle());
        return switchableFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the parent's onCreate
        // runs.
        setMetaService(true);
        super.onCreate(savedInstanceState);
    }
}
