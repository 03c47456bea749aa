/*
 * Screen of time rules loaded from the time_summary_settings XML. After the activity is created it
 * finds the root screen and the rules category, initialises that category with the root, and keeps
 * it in a list. Each onResume asks every listed category to update with child mode true, so the
 * summaries are reloaded whenever the screen returns to the foreground. Clicks go to the listed
 * categories in order until one reports that it handled them.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Constants;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;

/** RestrictedAppFragment. Include the rules preferences.
 */
public class RestrictedAppFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    
    private PreferenceScreen mAppUsefulTimeSettings;
    /**
     * Filled in initCustomPreferences during onActivityCreated, which runs before onResume, so the
     * list exists by the time onResume iterates it.
     */
    private ArrayList<ICustomPreferences> mCustomPreferences;
    /** This method is called when fragment is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.time_summary_settings);
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.setScrollBarUnable(view);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        CommonUtils.setDividerNull(getView());
        initData();
    }
    
    private void initData() {
        mAppUsefulTimeSettings = (PreferenceScreen) findPreference("time_summary_settings");
        initCustomPreferences();
    }

    private void initCustomPreferences() {
        mCustomPreferences = new ArrayList<ICustomPreferences>();

        // The preference under Constants.KEY_PREF_CATEGORY_RULES must be a RulesPreferences, or
        // this cast throws ClassCastException.
        RulesPreferences rulesPreferences = (RulesPreferences) findPreference(Constants.KEY_PREF_CATEGORY_RULES);
        rulesPreferences.init(mAppUsefulTimeSettings);
        mCustomPreferences.add(rulesPreferences);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        int size = mCustomPreferences.size();
        for (int i = 0; i < size; i++) {
            // Always passes true, so the rule preferences are refreshed and enabled on every
            // resume.
            mCustomPreferences.get(i).update(true);
        }
    }
    
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        
        Logger.d("RestrictedAppFragment", "onPreferenceTreeClick preference is:" + preference.getKey());
        
        int size = mCustomPreferences.size();
        for (int i = 0; i < size; i++) {
            ICustomPreferences customPreferences = mCustomPreferences.get(i);
            
            // The first category that returns true ends the loop, and the method returns true
            // either way.
            if (customPreferences.onClick(preference, this)) {
                break;
            }
            
        }
        
        return true;
    }
    
    /**
     * Called when a preference value is changed.
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(Preference, Object)
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every value change and does nothing else.
        return true;
    }
}
