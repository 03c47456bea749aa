/*
 * Saves a student's deactivation-time rule through the rule store, and finishes the host activity
 * when back is pressed. Outside older mode the save also stamps the student's "sleepTimes" version
 * cache with the current time. It then reports the rule as event 2844.
 */
package com.huawei.remoteguard.ui.fragment;

import android.os.Bundle;

import app.strategy.request.StrategyRequestClient;

import app.parentcontrol.store.RuleStoreFactory;

import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

public class DeactivationTimeRuleFragment extends DeactivationTimeDetailFragment {
    public static DeactivationTimeRuleFragment newInstance(DeactivationTimeRule rule, String parentId,
        String studentId) {
        DeactivationTimeRuleFragment fragment = new DeactivationTimeRuleFragment();
        Bundle args = new Bundle();
        args.putParcelable("mRule", rule);
        args.putString("parentId", parentId);
        args.putString("studentId", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the event payload from the rule's start, end and repeat text, the operation name and
     * the anonymized student id. The repeat text is resolved with the application context.
     */
    private void reportRuleChange(DeactivationTimeRule rule, String operate) {
        Map<String, Object> extMap = ReporterUtils.buildParam("START", rule.getStart());
        extMap.put("END", rule.getEnd());
        extMap.put("REPEAT", rule.getRepeatString(GlobalContextHelper.getAppContext()));
        extMap.put("OPERATE", operate);
        extMap.put("USERID", ReporterUtils.anonymizeId(this.studentId));
        ReporterUtils.reportEventWithContent(2844, extMap);
    }

    @Override
    public void onBackClick() {
        // Back skips any in-fragment navigation and closes the whole host activity.
        finishActivity();
    }

    @Override
    protected void saveRule() {
        // The store write happens in every mode. The cache stamp and report below follow it only
        // outside older mode.
        RuleStoreFactory.getRuleStore().saveDeactivationTime(this.parentId, this.studentId, this.rule);

        if (!ContractFlagUtils.getOlderMode()) {
            // Stamping "sleepTimes" with the current timestamp is tied to the student id, so only
            // that student's cached version entry changes.
            StrategyRequestClient.getInstance().saveVersionCache(this.studentId,
                    "sleepTimes", TimeUtils.getCurrentTimestamp());
            reportRuleChange(this.rule, "add");
        }
    }
}
