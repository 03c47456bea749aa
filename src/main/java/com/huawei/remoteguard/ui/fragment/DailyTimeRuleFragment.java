/*
 * Saves a parent's daily available-time rule for a student and closes the screen once the save is
 * confirmed. The factory packs the rule and both ids into the fragment arguments. saveRule always
 * writes through the rule store first. Outside older mode it then also inserts the rule into the
 * local daily-time table and reports both the change and the rule count.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;

import app.parentcontrol.store.RuleStoreFactory;

import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

public class DailyTimeRuleFragment extends BaseRuleTimeDetailFragment {
    public static DailyTimeRuleFragment newInstance(DailyTimeRule rule, String parentId, String studentId) {
        DailyTimeRuleFragment fragment = new DailyTimeRuleFragment();
        Bundle args = new Bundle();
        args.putParcelable("mRule", rule);
        args.putString("mParentId", parentId);
        args.putString("mStudentId", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void saveRule() {
        // Conflict resolution runs only outside older mode. When it reports a conflict, that is
        // only logged, and the save below still goes ahead.
        if (!ContractFlagUtils.getOlderMode() && resolveConflictDays()) {
            ParentControlLogger.logInfo("ParentAddRuleTimeDetailFragment", "saveRule exit conflict: " + rule);
        }
        RuleStoreFactory.getRuleStore().saveAvailableTime(context, parentId, this.studentId,
                rule);

        // The local table insert and the reports are skipped in older mode, where only the rule
        // store write above happens.
        if (!ContractFlagUtils.getOlderMode()) {
            ParentDailyTimeRuleDbHelper.getInstance().insertRuleTime(context,
                    this.rule,
                    this.parentId, this.studentId);
            reportRuleChange(false, "add");
            reportRuleCount();
        }
    }

    @Override
    public void onRuleSaved() {
        finishIfAttached();
    }
}
