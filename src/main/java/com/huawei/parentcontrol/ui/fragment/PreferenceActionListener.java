package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.preference.Preference;

/**
 * A preference that refreshes itself on a state change and handles its own clicks.
 */
public interface PreferenceActionListener {
    void update(int type);

    boolean onPreferenceClick(Preference preference, Fragment fragment);
}
