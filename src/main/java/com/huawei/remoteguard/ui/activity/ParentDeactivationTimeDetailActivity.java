/*
 * Hosts the screen for adding or editing one deactivation-time rule for the last selected account.
 * onCreate reads the rule from the launching intent, may replace its id from the "length" extra,
 * and loads the account and user id before building the fragment that receives them. The
 * "isModify" extra chooses both the title and which fragment fills the container. The start icon,
 * the end icon and the back key all forward to that fragment's onBackClick or onSaveClick, so the
 * fragment decides whether and how the screen closes.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.AutoLockActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.remoteguard.ui.fragment.DeactivationTimeDetailFragment;
import com.huawei.remoteguard.ui.fragment.EditDeactivationTimeFragment;
import com.huawei.remoteguard.ui.fragment.DeactivationTimeRuleFragment;

import huawei.android.widget.ActionBarEx;

public class ParentDeactivationTimeDetailActivity extends AutoLockActivity {
    /**
     * Assigned only in showRuleFragment; stays null when onCreate finishes early, so the icon
     * handlers then do nothing and back falls through to default handling.
     */
    private DeactivationTimeDetailFragment fragment;

    /**
     * Last selected account read from shared preferences and passed to the fragment as a creation
     * argument.
     */
    private String account;

    /**
     * Stays null when the registration client has no environment info.
     */
    private String userId;

    /**
     * Start icon acts as cancel and end icon as confirm; neither finishes the activity itself,
     * both leave that to the fragment.
     */
    private void setupActionBarIcons() {
        ActionBarEx.setStartIcon(getActionBar(), toolbar,
                true, null, view -> onCancelClicked(view));
        ActionBarEx.setEndIcon(getActionBar(), toolbar,
                true, null, view -> onConfirmClicked(view));
    }

    /**
     * Must run before showRuleFragment, because the fragment receives account and userId only at
     * creation and later changes would not reach it.
     */
    private void initActivityManager() {
        account = SharedPreferencesUtils.getStringValue(this,
                "my_last_selected_account");
        PhoneEnvironmentInfo phoneEnvironmentInfo =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo != null) {
            userId = phoneEnvironmentInfo.getUserId();
        }
    }

    /**
     * isModify true selects the edit fragment, false the plain rule fragment used for adding;
     * replace discards anything already in the container.
     */
    private void showRuleFragment(boolean isModify, DeactivationTimeRule deactivationTimeRule) {
        if (isModify) {
            fragment = EditDeactivationTimeFragment.newInstance(deactivationTimeRule, userId, account);
        } else {
            fragment = DeactivationTimeRuleFragment.newInstance(deactivationTimeRule, userId, account);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    private void setActivityTitle(boolean isModify) {
        int titleId = isModify ? R.string.new_edit_deactivation_time : R.string.new_add_deactivation_time;
        setTitle(titleId);
    }

    private void onCancelClicked(View view) {
        if (fragment != null) {
            fragment.onBackClick();
        }
    }

    private void onConfirmClicked(View view) {
        if (fragment != null) {
            fragment.onSaveClick();
        }
    }

    /**
     * While a fragment is shown the default back behaviour is skipped entirely, so the fragment's
     * onBackClick must close the screen itself.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.onBackClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            ParentControlLogger.logError("ParentDeactivationTimeDetailActivity", "getIntent = null");
            return;
        }
        setContentLayoutId(R.layout.activity_parent_deactivation_time_detail);
        DeactivationTimeRule deactivationTimeRule =
                (DeactivationTimeRule) SafeIntent.getExtra(intent, "mRule");
        // Integer.MAX_VALUE marks a missing "length" extra; e.g. an extra of 3 makes the rule's id
        // 3, while no extra leaves the id the rule arrived with.
        int id = SafeIntent.getIntExtra(intent, "length", Integer.MAX_VALUE);
        if (deactivationTimeRule != null && id != Integer.MAX_VALUE) {
            deactivationTimeRule.setId(id);
        }
        // Checked after the id step, which has its own null guard, so nothing below runs without a
        // rule.
        if (deactivationTimeRule == null) {
            finish();
            ParentControlLogger.logError("ParentDeactivationTimeDetailActivity", "rule = null");
            return;
        }
        initActivityManager();

        // A missing flag defaults to false, which means add mode.
        boolean isModify = SafeIntent.getBooleanExtra(intent, "isModify", false);
        setActivityTitle(isModify);
        showRuleFragment(isModify, deactivationTimeRule);
        setupActionBarIcons();
    }

    /**
     * Returns false, turning off the home-as-up option the base class consults.
     */
    @Override
    protected boolean shouldShowHomeAsUp() {
        return false;
    }
}
