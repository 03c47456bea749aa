/*
 * Shows the time summary layout inside the base auto-lock activity and puts an up arrow in the
 * action bar.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.Logger;

/**
 * Activity for display the time summary to user
 *
 */
public class TimeSummaryActivity extends AutoLockActivity {
    private View mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("TimeSummaryActivity", "onCreate ->> begin");
        super.onCreate(savedInstanceState);

        // Inflated with no parent; the overridden attachContentView places it and then sets up the
        // action bar.
        mContentLayout = LayoutInflater.from(this).inflate(R.layout.time_summary_activity, null);
        attachContentView(mContentLayout);
    }

    @Override
    protected void attachContentView(View contentView) {
        super.attachContentView(contentView);
        initActionBar();
    }

    private void initActionBar() {
        setActionBar(toolbar);
        ActionBar actionBar=getActionBar();
        // Same value as flag and mask, so only home-as-up is switched on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("TimeSummaryActivity", "onOptionsItemSelected ->> begin");
        // The base class finishes on the up arrow. The default result is returned.
        return super.onOptionsItemSelected(item);
    }
}
