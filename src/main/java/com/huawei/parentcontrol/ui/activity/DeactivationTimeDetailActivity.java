/*
 * Hosts the add or edit screen for one deactivation rule. onCreate reads isModify and the mRule
 * extra, and finishes when the intent or the rule is missing. It then sets the title, places the
 * matching fragment and wires the toolbar icons. The fragment reference is shared by the icon
 * handlers and back press, which all delegate to it: leaving goes through handleExit and the end
 * icon goes through save.
 */
package com.huawei.parentcontrol.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.ui.fragment.BaseDeactivationTimeFragment;
import com.huawei.parentcontrol.ui.fragment.DeactivationTimeFragment;
import com.huawei.parentcontrol.ui.fragment.EditDeactivationTimeFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

import huawei.android.widget.ActionBarEx;

/**
 * deactivation time detail activity, adding or modify
 *
 */
public class DeactivationTimeDetailActivity extends AutoLockActivity {
    private BaseDeactivationTimeFragment fragment;

    private void initActionBar2() {
        ActionBarEx.setStartIcon(getActionBar(), toolbar, true, null, view -> onStartIconClick(view));
        ActionBarEx.setEndIcon(getActionBar(), toolbar, true, null, view -> onEndIconClick(view));
    }

    /**
     * True creates EditDeactivationTimeFragment and false creates DeactivationTimeFragment. Both
     * are built from the same rule and replace whatever fragment_container holds.
     */
    private void showFragment(boolean isModify, DeactivationTimeRule deactRule) {
        if (isModify) {
            this.fragment = EditDeactivationTimeFragment.newInstance(deactRule);
        } else {
            this.fragment = DeactivationTimeFragment.newInstance(deactRule);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, this.fragment);
        transaction.commit();
    }

    private void setTitleByMode(boolean isModify) {
        if (isModify) {
            setTitle(R.string.new_edit_deactivation_time);
        } else {
            setTitle(R.string.new_add_deactivation_time);
        }
    }

    private void onStartIconClick(View view) {
        if (this.fragment != null) {
            this.fragment.handleExit();
        }
    }

    private void onEndIconClick(View view) {
        if (this.fragment != null) {
            this.fragment.save();
        }
    }

    /**
     * Back is passed to the fragment's handleExit instead of closing directly; the default
     * behaviour applies only when no fragment was created.
     */
    @Override
    public void onBackPressed() {
        if (this.fragment != null) {
            this.fragment.handleExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            ParentControlLogger.logError("DeactivationTimeDetailActivity", "getIntent = null");
            return;
        }
        setContentLayoutId(R.layout.activity_deactivation_time_detail);
        boolean isModify = SafeIntent.getBooleanExtra(getIntent(), "isModify", false);
        // A missing or null mRule extra ends the screen, since both fragment types are built from
        // the rule.
        DeactivationTimeRule deactRule = (DeactivationTimeRule) SafeIntent.getExtra(getIntent(), "mRule");
        if (deactRule == null) {
            finish();
            ParentControlLogger.logError("DeactivationTimeDetailActivity", "rule = null");
            return;
        }
        setTitleByMode(isModify);
        showFragment(isModify, deactRule);
        initActionBar2();
    }

    /**
     * Returns false so the base class is told not to show the home-as-up control; leaving is
     * handled by the start icon and back press.
     */
    @Override
    protected boolean shouldShowHomeAsUp() {
        return false;
    }
}
