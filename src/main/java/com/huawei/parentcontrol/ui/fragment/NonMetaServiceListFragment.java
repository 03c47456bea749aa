/*
 * Counterpart of the meta-service fragment: it passes false to setDayMode, then lets
 * AppStatFragment create the view.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NonMetaServiceListFragment extends AppStatFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setDayMode(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
