/*
 * When launched, reports an event, enables display side mode and opens DecisionEngineCallFragment
 * as a dialog on top of this activity.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.DialogFragment;
import android.os.Bundle;

import com.huawei.parentcontrol.ui.fragment.DecisionEngineCallFragment;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

/*
    when decision engine call pc safe, show call fragment.
 */

public class DecisionEngineCallActivity extends BaseActivity {
    private static final String TAG = "DecisionEngineCallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParentControlLogger.logError(TAG, "on create by decision engine call.");
        ReporterUtils.reportEvent(2100);
        NotchUtils.enableDisplaySideMode(this);
        DialogFragment callFragment = new DecisionEngineCallFragment();
        try {
            // show is attempted only while the fragment manager has not saved its state, because
            // committing after that throws IllegalStateException. That exception is also caught
            // and logged, so creation does not fail.
            if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                callFragment.setShowsDialog(true);
                callFragment.show(getFragmentManager(), TAG);
            }
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "show fragment error IllegalStateException");
        }
    }
}
