/*
 * Edits one daily time rule, which arrives in the "mRule" extra. onCreate finishes early if the
 * intent or rule is missing, and replaces the rule id when a "length" extra is present. It then
 * reads the account and user ids, titles the screen as add or edit, and places either an edit
 * fragment or a new-rule fragment in the container. The action bar icons and the back key forward
 * to that fragment: the start icon and back call onRuleSaved, and the end icon calls saveAndExit.
 */
package com.huawei.remoteguard.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.AutoLockActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.remoteguard.ui.fragment.BaseRuleTimeDetailFragment;
import com.huawei.remoteguard.ui.fragment.DailyTimeRuleFragment;
import com.huawei.remoteguard.ui.fragment.EditRuleTimeDetailFragment;

import huawei.android.widget.ActionBarEx;

/**
 * ParentRuleTimeDetailActivity
 */
public class ParentRuleTimeDetailActivity extends AutoLockActivity {
    private static final String TAG = "ParentRuleTimeDetailActivity";
    private String userId;

    private String accountId;

    private BaseRuleTimeDetailFragment ruleFragment;

    @Override
    protected boolean shouldShowHomeAsUp() {
        return false;
    }

    private void initActivityManager() {
        accountId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (info != null) {
            userId = info.getUserId();
            String deviceId = info.getDeviceId();
        }
    }

    /**
     * isModify true gives the edit fragment; otherwise the new-rule fragment is shown. replace
     * keeps only this fragment in the container, and it receives the userId and accountId read
     * earlier.
     */
    private void showRuleFragment(boolean isModify, boolean isFromGuide, DailyTimeRule rule) {
        if (isModify) {
            ruleFragment = EditRuleTimeDetailFragment.newInstance(rule, userId, accountId);
        } else {
            ruleFragment = DailyTimeRuleFragment.newInstance(rule, userId, accountId);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.rule_fragment_container, ruleFragment);
        ft.commit();
    }

    private void setTitleForMode(final boolean isModify) {
        if (isModify) {
            setTitle(R.string.new_edit_available_time);
        } else {
            setTitle(R.string.new_add_available_time);
        }
    }

    private void initActionBarIcons() {
        // Both icons route to the current fragment. A click before a fragment exists is ignored.
        ActionBarEx.setStartIcon(getActionBar(), toolbar, true, null, ParentRuleTimeDetailActivity.this::onStartIconClick);

        ActionBarEx.setEndIcon(getActionBar(), toolbar, true, null, ParentRuleTimeDetailActivity.this::onEndIconClick);
    }

    private void onStartIconClick(View view) {
        if (ruleFragment != null) {
            ruleFragment.onRuleSaved();
        }
    }

    private void onEndIconClick(View view) {
        if (ruleFragment != null) {
            ruleFragment.saveAndExit();
        }
    }

    @Override
    public void onBackPressed() {
        // When a fragment exists, back is handed to it and the default finish does not run.
        if (ruleFragment != null) {
            ruleFragment.onRuleSaved();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent there is no rule to edit, so the screen closes before any layout is set.
        if (getIntent() == null) {
            finish();
            ParentControlLogger.logError(TAG, "onCreate getIntent is null");
            return;
        }
        setContentLayoutId(R.layout.activity_rule_time_detail);

        DailyTimeRule rule = (DailyTimeRule) SafeIntent.getExtra(getIntent(), "mRule");
        if (rule == null) {
            finish();
            ParentControlLogger.logError(TAG, "onCreate rule is null");
            return;
        }

        // Integer.MAX_VALUE marks a missing "length" extra. Any other value replaces the rule's
        // id; for example, an extra of 3 calls setId(3).
        final int id = SafeIntent.getIntExtra(getIntent(), "length", Integer.MAX_VALUE);
        if (id != Integer.MAX_VALUE) {
            rule.setId(id);
        }

        // Must run before showRuleFragment, because the fragment factories receive userId and
        // accountId.
        initActivityManager();

        final boolean isModify = SafeIntent.getBooleanExtra(getIntent(), "isModify", false);
        final boolean isFromGuide = getIntent().getBooleanExtra("isFromGuide", false);
        setTitleForMode(isModify);
        showRuleFragment(isModify, isFromGuide, rule);
        initActionBarIcons();
    }
}
