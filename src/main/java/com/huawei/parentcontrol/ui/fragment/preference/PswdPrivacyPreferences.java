/*
 * Rebuilds this password category's children whenever onStateChanged is called. For state 1 it
 * adds the password switch and the dividing line, and adds the password-setting entry only when a
 * password exists or a child in remote guard has a common password. Any other state removes all
 * children, once, until state 1 is seen again. initPreferences must run before onStateChanged,
 * because it looks up the three child preferences by key. A click on the password-setting entry
 * opens PswSettingActivity through the given fragment.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.PswSettingActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PwdSwitchUtil;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;

/**
 * 设置密码
 *
 */
public class PswdPrivacyPreferences extends PreferenceCategory implements PreferenceEventListener {
    private SwitchPreference passwordSwitchPref;

    private Preference passwordSettingPref;

    private Preference dividingLinePref;

    private static final String TAG = PswdPrivacyPreferences.class.getSimpleName();

    /**
     * True at start and after every state-1 pass, so the first other state clears the category and
     * further consecutive other states do nothing.
     */
    private boolean stateChanged = true;

    public PswdPrivacyPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PswdPrivacyPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean shouldHideItems() {
        // True when a password exists, or when a child in remote guard has a common password;
        // onStateChanged then shows the switch checked and adds the setting entry.
        return (CommonUtils.isHasPasswd(getContext()))
                || (CommonUtils.isChildInRemoteGuard() && PwdSwitchUtil.isChildCommonPwdExist());
    }

    @Override
    public void onStateChanged(int state) {
        if (state != 1) {
            if (stateChanged) {
                removeAll();
                stateChanged = false;
            }
            return;
        }
        // Without a password the switch is shown unchecked and the setting entry is removed,
        // leaving only the switch and the divider.
        if (!shouldHideItems()) {
            if (passwordSwitchPref != null) {
                passwordSwitchPref.setChecked(false);
                passwordSwitchPref.setLayoutResource(R.layout.preference_switch_withsummary);
                addPreference(passwordSwitchPref);
            }
            if (passwordSettingPref != null) {
                removePreference(passwordSettingPref);
            }

            if (dividingLinePref != null) {
                addPreference(dividingLinePref);
            }
        } else {
            if (passwordSwitchPref != null) {
                passwordSwitchPref.setChecked(true);
                // Large font scale selects the "older" layout variants for both the switch and the
                // setting entry.
                if (CommonUtils.isLargeFontScale()) {
                    passwordSwitchPref.setLayoutResource(
                        R.layout.preference_switch_withsummary_top_older);
                } else {
                    passwordSwitchPref.setLayoutResource(R.layout.preference_switch_withsummary_top);
                }
                addPreference(passwordSwitchPref);
            }
            if (passwordSettingPref != null) {
                if (CommonUtils.isLargeFontScale()) {
                    passwordSettingPref
                            .setLayoutResource(R.layout.preference_no_image_one_line_older);
                }
                addPreference(passwordSettingPref);
            }
            if (dividingLinePref != null) {
                addPreference(dividingLinePref);
            }
        }
        // Re-arms the clearing step for the next state other than 1.
        stateChanged = true;
    }

    @Override
    public boolean onPreferenceSelected(Preference preference, Fragment fragment) {
        // A null preference or fragment is logged and reported as not handled.
        if (preference == null || fragment == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> preference or fragment is null");
            return false;
        }
        String key = preference.getKey();
        // Only the password-setting key is handled; any other key returns false.
        if ("preference_password_setting".equals(key)) {
            Intent intent = new Intent(getContext(), PswSettingActivity.class);
            fragment.startActivity(intent);
            return true;
        }
        return false;
    }

    public void initPreferences(PreferenceScreen preferenceScreen){
        passwordSettingPref =
                findPreference("preference_password_setting");
        Preference preference = findPreference(
                "preference_password_switch");
        // The field is assigned only when the found preference is a SwitchPreference.
        if (preference instanceof SwitchPreference) {
            passwordSwitchPref = (SwitchPreference) preference;
        }
        passwordSwitchPref.setTitle(StringUtils.toTabletResId(R.string.new_parent_control_password));
        passwordSwitchPref.setSummary(StringUtils.toTabletResId(R.string.new_password_function));
        dividingLinePref =
                findPreference("dividing_line");
    }
}
