/*
 * Wraps DeviceUsageFragment; setMode must be called before the view is created, because
 * onCreateView turns mode 0 into setDayMode(true) and any other value into false.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ContractDeactivateStepFragment extends DeviceUsageFragment{
    private int mode;
    public void setMode(int mode){
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        setDayMode(mode == 0);
        return super.onCreateView(inflater,container,savedInstanceState);
    }
}
