/*
 * Builds a NoLimitListFragment with the white list flag turned off, carrying the settings-mode
 * flag from newInstance and an empty argument bundle.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;

/**
 * Confirm Dialog Fragment
 */
public class ConfirmDialogFragment extends NoLimitListFragment {
    public static ConfirmDialogFragment newInstance(boolean isSettingsMode) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setSettingsMode(isSettingsMode);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate runs, so the parent's creation logic already sees
        // false.
        setWhiteList(false);
        super.onCreate(savedInstanceState);
    }
}
