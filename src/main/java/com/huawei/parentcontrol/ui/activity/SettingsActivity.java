/*
 * Shows the password setting layout inside the base auto-lock activity, with an up arrow in the
 * action bar. The page closes itself when a result for request code 1000 comes back with RESULT_OK
 * and non-null data.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.Logger;

/**
 * Activity for settings
 *
 */
public class SettingsActivity extends AutoLockActivity {
    private View mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SettingsActivity", "onCreate ->> begin");
        super.onCreate(savedInstanceState);

        // Inflated with no parent; attachContentView places it and then configures the action bar.
        mContentLayout = LayoutInflater.from(this).inflate(R.layout.password_setting_activity, null);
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
        // Using the same value as flag and mask turns on only home-as-up and leaves the other
        // display options unchanged.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK with null data keeps the page open; any other request code or result is
        // ignored.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("SettingsActivity", "onOptionsItemSelected ->> begin");
        // Only logs, and leaves handling to the base class.
        return super.onOptionsItemSelected(item);
    }
}
