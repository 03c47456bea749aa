/*
 * Variant of AppServiceListFragment with the meta service flag on. newInstance gives it empty
 * arguments, and onCreate sets the flag before the parent's onCreate runs.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;

public class OptionsMenuFragment extends AppServiceListFragment {

    public static OptionsMenuFragment newInstance() {
        OptionsMenuFragment optionsMenuFragment = new OptionsMenuFragment();
        optionsMenuFragment.setArguments(new Bundle());
        return optionsMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMetaService(true);
        super.onCreate(savedInstanceState);
    }
}
