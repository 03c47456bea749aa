/*
 * An AppServiceListFragment that calls setMetaService(false) before the base onCreate runs.
 * newInstance attaches an empty argument Bundle.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;

public class DefaultAppListFragment extends AppServiceListFragment {
    public DefaultAppListFragment() {
    }

    public static DefaultAppListFragment newInstance() {
        DefaultAppListFragment fragment = new DefaultAppListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMetaService(false);
        super.onCreate(savedInstanceState);
    }
}
