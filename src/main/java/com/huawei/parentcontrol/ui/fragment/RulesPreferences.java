/*
 * Preference category for the two time rules, a weekday preference and a weekend preference, found
 * by key in init. On update it refreshes the base class, reloads the rules from the provider,
 * writes each rule's summary and title, and then enables or disables the whole category according
 * to child mode. Clicking either preference reports an event and opens RuleActivity with the index
 * of that rule.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.provider.RulesPoviderHelper;
import com.huawei.parentcontrol.ui.activity.RuleActivity;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReporterUtils;

public class RulesPreferences extends TimeRulesBasePreferences implements ICustomPreferences {
    
    private Preference mWeekdayPref;
    private Preference mWeekendPref;
    
    public RulesPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RulesPreferences(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Must run before update, since refreshUI writes to these two preferences.
     */
    public void init(PreferenceScreen prefScreen) {
        mWeekdayPref = findPreference("workday_setting");
        mWeekendPref = findPreference("weekend_setting");
    }
    
    /**
     * Refresh the rule preferences and enable them according to the child mode.
     */
    @Override
    public void update(boolean childmodeEnabled) {
        super.update(childmodeEnabled);
        refreshUI(childmodeEnabled);
        // Runs even when refreshUI returned early, so the enabled state follows child mode whether
        // or not the rules loaded.
        setEnabled(childmodeEnabled);
    }
    
    /**
     * Process the click of the preferences.
     */
    @Override
    public boolean onClick(Preference preference, Fragment fragment) {
        if ("workday_setting".equals(preference.getKey())) {
            ReporterUtils.report(getContext(), 112);
            // The weekday preference passes index 1 and the weekend preference passes index 2,
            // while mRulesArray uses 0 and 1 for the same rules.
            startRuleActivity(1);
            return true;
        } else if ("weekend_setting".equals(preference.getKey())) {
            ReporterUtils.report(getContext(), 115);
            startRuleActivity(2);
            return true;
        }
        return false;
    }
    
    private void refreshUI(boolean childmodeEnabled) {
        mRulesArray = RulesPoviderHelper.getInstance().getRules(getContext());
        // When there are fewer than two rules, the titles and summaries keep their previous
        // values.
        if (null == mRulesArray || mRulesArray.size() < 2) {
            Logger.e("RulesPreferences", "refreshUI -> rules size error, size < 2.or null of mRulesArray :"+mRulesArray);
            return ;
        }
        String summaryOne = getRuleSummary(0);
        String summaryTwo = getRuleSummary(1);

        mWeekdayPref.setSummary(summaryOne);
        String title1 = getContext().getString(R.string.weekday);
        // An empty rule name keeps the default weekday title; the weekend title below follows the
        // same rule.
        if (false == "".equals(mRulesArray.get(0).getName())) {
            title1 = mRulesArray.get(0).getName();
        }
        mWeekdayPref.setTitle(title1);

        mWeekendPref.setSummary(summaryTwo);
        String title2 = getContext().getString(R.string.weekend);
        if (false == "".equals(mRulesArray.get(1).getName())) {
            title2 = mRulesArray.get(1).getName();
        }
        mWeekendPref.setTitle(title2);
    }

    /**
     * start RuleActivity.
     */
    private void startRuleActivity(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        
        Intent intent = new Intent(getContext(), RuleActivity.class);
        intent.putExtras(bundle);
        // Started from the preference's own context, so no result comes back to the fragment.
        getContext().startActivity(intent);
    }

}
