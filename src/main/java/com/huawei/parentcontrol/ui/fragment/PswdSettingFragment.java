/*
 * Password settings screen: it inflates its preferences from XML, then once the host activity
 * exists it finds the root screen and the privacy category, initialises that category with the
 * root, and registers it as a click listener. Clicks are offered to the registered listeners in
 * order until one claims them. Two activity results drive the flow. Request 10001 returning OK
 * opens ChoosePasswordActivity in modify mode. Request 10002 returning OK with the
 * first-set-question flag turns parent mode on, tells the category the state is now 1, and
 * finishes the host with OK.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.ui.activity.ChoosePasswordActivity;
import com.huawei.parentcontrol.ui.fragment.preference.PreferenceEventListener;
import com.huawei.parentcontrol.ui.fragment.preference.PswdPrivacyPreferences;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;

/**
 * The class of password settings.<br>
 */
public class PswdSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    
    /**
     * Category holding the password and privacy items; it handles their clicks and is told of the
     * new state once a first password is set.
     */
    private PswdPrivacyPreferences mPswdPrivacyPrefCategory;
    private PreferenceScreen mAppPrefScreen;
    /**
     * Built only in initCustomPreferences, so click dispatch depends on onActivityCreated having
     * run first.
     */
    private ArrayList<PreferenceEventListener> mCustomPreferences;
    /** This method is called when fragment is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be added here before initData runs, because findPreference looks
        // them up from this hierarchy.
        addPreferencesFromResource(R.xml.password_settings);
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.setScrollBarUnable(view);
    }
    
    private void initData() {
        // Root screen under key "password_settings"; it is handed to the category so the category
        // can reach sibling preferences.
        mAppPrefScreen = (PreferenceScreen) findPreference("password_settings");
        
        initCustomPreferences();
    }
    
    /** This method is called after the onCreate method; the preferences are initialized here. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // delete divider declaration.
        CommonUtils.setDividerNull(getView());
        initData();
    }

    private void initCustomPreferences() {
        mCustomPreferences = new ArrayList<PreferenceEventListener>();
        
        // The preference under key "settings_manager" must be a PswdPrivacyPreferences, or this
        // cast throws ClassCastException.
        mPswdPrivacyPrefCategory = (PswdPrivacyPreferences) findPreference("settings_manager");
        mPswdPrivacyPrefCategory.initPreferences(mAppPrefScreen);
        mCustomPreferences.add(mPswdPrivacyPrefCategory);
    }
    
    /**
     * Called when the user click the item in the preferenceScreen.
     * @see android.preference.PreferenceFragment#onPreferenceTreeClick(PreferenceScreen, Preference)
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The superclass result is ignored; handling is decided by the listener loop below.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        
        Logger.d("PswdSettingFragment", "onPreferenceTreeClick preference is:" + preference.getKey());
        
        // Stops at the first listener that returns true, so later listeners never see a click that
        // an earlier one claimed.
        int size = mCustomPreferences.size();
        for (int i = 0; i < size; i++) {
            PreferenceEventListener customPreferences = mCustomPreferences.get(i);
            
            if (customPreferences.onPreferenceSelected(preference, this)) {
                break;
            }
        }
        
        // Returns true whether or not any listener claimed the click.
        return true;
    }
    
    /**
     * Process the returned data from the started activities.<br>
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("PswdSettingFragment", "onActivityResult() resultCode = " + resultCode + " requestCode =" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        request(requestCode, resultCode, data);
    }
    
    private void request (int requestCode, int resultCode, Intent data) {
        // Request 10001 acts only on RESULT_OK, while 10002 is passed on for any result code and
        // onPasswordSet filters it.
        if (requestCode == 10001 && Activity.RESULT_OK == resultCode) {
            Bundle bundle = new Bundle();
            // pass button name to choose password page.
            bundle.putString("label_name", "modify_password");
            // Started with startActivity rather than for a result, so its outcome does not come
            // back through onActivityResult.
            Intent intent = new Intent(getActivity(), ChoosePasswordActivity.class);
            intent.putExtras(bundle);
            // start the set password page.
            startActivity(intent);
        } else if (requestCode == 10002) {
            onPasswordSet (resultCode, data);
        }
    }
    
    /**
     * Process the password activity.<br>
     */
    private void onPasswordSet (int resultCode, Intent data) {
        // Non-OK results and a null intent are ignored, and a missing flag extra defaults to
        // false, which also does nothing.
        if (Activity.RESULT_OK == resultCode) {
            if (null == data) {
                return ;
            }
            boolean isFirstSetPasswordQuestion = data.getBooleanExtra("extra_first_set_password_question", false);
            Logger.d("PswdSettingFragment", "onActivityResult() -> boolean -> EXTRA_FIRST_SET_PASSWORD_QUESTION " + isFirstSetPasswordQuestion);
            if (true == isFirstSetPasswordQuestion) {
                // Order here: the status is written and the service started first, then the
                // category is refreshed to state 1, and only then is the host activity closed.
                enableParentMode();
                mPswdPrivacyPrefCategory.onStateChanged(1);
                finishActivity ();
            }
        }
    }
    
    /**
     * Sets the OK result and finishes the hosting activity.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (null != activity) {
            // The result is set before finish so the caller receives RESULT_OK, and the
            // isFinishing check avoids a second finish call.
            activity.setResult(Activity.RESULT_OK);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
    
    private void enableParentMode() {
        BaseProviderHelper pProviderHelper = new BaseProviderHelper();
        // Writes status 1 through the provider helper; if it returns false the failure is only
        // logged, and neither the service nor the screen lock is touched.
        boolean ret = pProviderHelper.setParentControlStatus(getActivity(), 1);
        if (false == ret) {
            Logger.e("PswdSettingFragment", "enableParentMode ->> disable failed.");
        } else {
            Context content = getActivity().getApplicationContext();
            // The service intent is built from the application context, so it does not depend on
            // this activity's lifetime.
            Intent it = new Intent(content, ControlService.class);
            getActivity().startService(it);
            
            ControlLogicUtils.disableScreenLock(getActivity());
        }
    }
    

    /**
     * Called when a preference value is changed.<br>
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every value change without doing anything with it.
        return true;
    }
}
