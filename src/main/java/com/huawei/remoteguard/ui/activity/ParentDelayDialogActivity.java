/*
 * Shows a dialog fragment built from the DelayRecordResultInfo passed as the "delayInfo" extra.
 * onCreate creates the fragment once from that info, sets the layout and attaches the fragment
 * under its class simple name. The activity finishes itself on back, on stop and on destroy, so it
 * exists only while the dialog is on screen.
 */
package com.huawei.remoteguard.ui.activity;

import android.os.Bundle;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.DelayRecordResultInfo;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.remoteguard.ui.fragment.ParentDelayDialogFragment;

public class ParentDelayDialogActivity extends BaseActivity {

    /**
     * Created lazily in onCreate and reused by reloadDialogFragment as both the removed and the
     * added instance.
     */
    private ParentDelayDialogFragment delayDialogFragment;

    private DelayRecordResultInfo delayInfo = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delayInfo = (DelayRecordResultInfo) SafeIntent.getExtra(getIntent(), "delayInfo");
        // Without delay info, no layout or fragment is set up and the activity finishes.
        if (delayInfo == null) {
            ParentControlLogger.logWarn("ParentDelayDialogActivity", "mDelayResultInfo is null");
            finish();
            return;
        }
        if (delayDialogFragment == null) {
            delayDialogFragment = ParentDelayDialogFragment.newInstance(delayInfo);
        }
        setContentView(R.layout.activity_delay_dialog_layout);
        reloadDialogFragment();
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * Leaving the screen ends the activity, so the dialog is not shown again when the user
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Removes and then adds in two separate transactions so the fragment is attached anew under
     * its tag; commitAllowingStateLoss lets both commits go through even after the state has been
     * saved.
     */
    private void reloadDialogFragment() {
        getFragmentManager().beginTransaction().remove(delayDialogFragment).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().add(delayDialogFragment, ParentDelayDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
