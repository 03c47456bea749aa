package com.huawei.parentcontrol.ui.fragment.preference;

import android.app.Fragment;
import android.preference.Preference;

/**
 * Listener for preference
 */

public interface PreferenceEventListener {
    /**
     * Handle preference change
     *
     * @param templateId id of preference template
     */
    void onStateChanged(int templateId);

    /**
     * Select preference main function
     *
     * @param preference preference
     * @param fragment   fragment
     * @return true if handled , otherwise false
     */
    boolean onPreferenceSelected(Preference preference, Fragment fragment);
}
