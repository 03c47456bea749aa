/*
 * Fragment for the meta-service list. newInstance attaches an empty argument bundle, and
 * onCreateView calls AppStatFragment's setDayMode(true) before the parent builds the view.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MetaServiceListFragment extends AppStatFragment {
    /**
     * Creates a new instance with an empty arguments bundle.
     *
     * @return MetaServiceListFragment
     */
    public static MetaServiceListFragment newInstance() {
        MetaServiceListFragment fragment = new MetaServiceListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before super.onCreateView, so the flag is already set when the parent creates its
        // view.
        setDayMode(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
