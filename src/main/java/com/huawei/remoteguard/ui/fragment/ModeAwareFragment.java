/*
 * Adds a mode to AppUsageStatFragment that is set before the view is built; onCreateView passes
 * true to setIsDay only when the mode equals 100.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ModeAwareFragment extends AppUsageStatFragment {
    private static final int MODE_DAY = 100;

    private int mode;

    /**
     * Set the data mode.
     *
     * @param mode data mode, MODE_DAY for a single day
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        // setMode must be called before the view is created; a later change takes effect only on
        // the next onCreateView.
        setIsDay(mode == MODE_DAY ? true : false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
