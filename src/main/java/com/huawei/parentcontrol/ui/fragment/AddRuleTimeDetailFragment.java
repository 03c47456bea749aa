/*
 * Builds an add-rule screen on top of RuleTimeDetailFragment: newInstance packs the DailyTimeRule
 * into the arguments under "mRule", and saveRule writes it as a new database row, passes the time
 * rules to setTimeRulesToOeminfo and marks the config as changed.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * Creating a detail fragment that manages a particular rule.
 */
public class AddRuleTimeDetailFragment extends RuleTimeDetailFragment {
    /**
     * new Instance.
     *
     * @param rule DailyTimeRule
     * @return AddRuleTimeDetailFragment
     */
    public static AddRuleTimeDetailFragment newInstance(DailyTimeRule rule) {
        AddRuleTimeDetailFragment rul = new AddRuleTimeDetailFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("mRule", rule);
        rul.setArguments(arg);
        return rul;
    }

    @Override
    protected void saveRule() {
        // Overlap removal only logs here, and the insert below runs whether or not any overlapping
        // days were removed.
        if (removeOverlappingDays()) {
            ParentControlLogger.logDebug("AddRuleTimeDetailFragment", "saveRule exit conflict: " + rule);
        }
        RulesDbHelper.getInstance();
        RulesDbHelper.insertRule(context, rule);
        CommonUtils.setTimeRulesToOeminfo(context.getApplicationContext());
        CommonUtils.setConfigChangeFlag(context, true);
        reportTotalTime(216);
        reportRepeat(217);
    }

    @Override
    public void onRuleChanged() {
        finishActivity();
    }
}
