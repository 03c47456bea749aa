/*
 * Manages a category of password preferences whose children change with an integer type and with
 * whether a password exists. bindPreferences looks up the setting entry, the switch and a divider
 * by key. It must run before update, because update works only through those cached references.
 * update with any type other than 1 empties the category; with type 1 it re-adds the children with
 * a layout and a checked state that match the password state. A click on the setting entry opens
 * PswSettingActivity.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.util.DeviceUtils;
import com.huawei.parentcontrol.util.Logger;
import com.huawei.parentcontrol.util.ResourceUtils;
import com.huawei.parentcontrol.ui.activity.PswSettingActivity;

public class PswdPrivacyPreferences extends PreferenceCategory implements PreferenceActionListener {
    private static final String TAG = PswdPrivacyPreferences.class.getSimpleName();
    private Preference passwordSettingPref;
    private SwitchPreference passwordSwitch;
    private Preference dividingLine;
    /**
     * Tracks whether the children are present, so removeAll runs once on the first update with a
     * type other than 1, not on every such call.
     */
    private boolean hasPreferences = true;

    public PswdPrivacyPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindPreferences(PreferenceScreen preferenceScreen) {
        passwordSettingPref = findPreference("preference_password_setting");
        // The cast and the setTitle call that follow need this key to exist and to be a
        // SwitchPreference.
        passwordSwitch = (SwitchPreference) findPreference("preference_password_switch");
        passwordSwitch.setTitle(ResourceUtils.getString(R.string.new_parent_control_password));
        passwordSwitch.setSummary(ResourceUtils.getString(R.string.new_password_function));
        dividingLine = findPreference("dividing_line");
    }

    @Override
    public void update(int type) {
        if (type != 1) {
            if (hasPreferences) {
                removeAll();
                hasPreferences = false;
            }
            return;
        }

        // Without a password: the switch is unchecked and uses its summary layout, the setting
        // entry is removed, and the divider is added again.
        if (!DeviceUtils.isHasPasswd(getContext())) {
            if (passwordSwitch != null) {
                passwordSwitch.setChecked(false);
                passwordSwitch.setLayoutResource(R.layout.preference_switch_withsummary);
                addPreference(passwordSwitch);
            }
            if (passwordSettingPref != null) {
                removePreference(passwordSettingPref);
            }
            if (dividingLine != null) {
                addPreference(dividingLine);
            }
        } else {
            // With a password: the switch is checked and takes a top layout variant chosen by font
            // scale; then the setting entry, which gets an older layout in large font scale, and
            // the divider are added.
            if (passwordSwitch != null) {
                passwordSwitch.setChecked(true);
                if (DeviceUtils.isLargeFontScale()) {
                    passwordSwitch.setLayoutResource(R.layout.preference_switch_withsummary_top_older);
                } else {
                    passwordSwitch.setLayoutResource(R.layout.preference_switch_withsummary_top);
                }
                addPreference(passwordSwitch);
            }
            if (passwordSettingPref != null) {
                if (DeviceUtils.isLargeFontScale()) {
                    passwordSettingPref.setLayoutResource(R.layout.preference_no_image_one_line_older);
                }
                addPreference(passwordSettingPref);
            }
            if (dividingLine != null) {
                addPreference(dividingLine);
            }
        }
        // Reached only for type 1, so a later update with another type clears the children again.
        hasPreferences = true;
    }

    public PswdPrivacyPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onPreferenceClick(Preference preference, Fragment fragment) {
        if (preference == null || fragment == null) {
            Logger.error(TAG, "onClick -> preference or fragment is null");
            return false;
        }
        String key = preference.getKey();
        // Only the password-setting key starts an activity; every other key returns false.
        if ("preference_password_setting".equals(key)) {
            Intent it = new Intent(getContext(), PswSettingActivity.class);
            fragment.startActivity(it);
            return true;
        }

        return false;
    }
}
