/*
 * Screen for creating a deactivation-time rule, built on BaseDeactivationTimeFragment. newInstance
 * stores the rule in the argument bundle under "mRule". persistRule inserts the rule through
 * DeactivationTimeHelper and then reports event 1361. handleExit finishes the page before
 * reporting event 1362.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;

import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class DeactivationTimeFragment extends BaseDeactivationTimeFragment {

    public static DeactivationTimeFragment newInstance(DeactivationTimeRule deactiveTimeRule) {
        DeactivationTimeFragment deactivationTimeFragment = new DeactivationTimeFragment();
        Bundle args = new Bundle();
        args.putParcelable("mRule", deactiveTimeRule);
        deactivationTimeFragment.setArguments(args);
        return deactivationTimeFragment;
    }

    @Override
    public void handleExit() {
        finishPage();
        ReporterUtils.reportEventWithUser(1362);
    }

    @Override
    protected void persistRule() {
        DeactivationTimeHelper.insertRule(mActivity, mRule);
        reportEvent(1361);
    }
}
