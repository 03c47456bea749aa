/*
 * Lets preference categories refresh on child-mode changes and handle clicks on their own
 * preferences.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.preference.Preference;

public interface ICustomPreferences {

    void update(boolean childModeEnabled);

    boolean onClick(Preference preference, Fragment fragment);

}
