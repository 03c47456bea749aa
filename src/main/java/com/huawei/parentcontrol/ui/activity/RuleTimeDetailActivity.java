/*
 * Hosts one fragment that either adds or edits a daily time rule, chosen by the isModify extra,
 * with the rule read from the mRule extra. If the intent or the rule is missing, the activity
 * finishes before any layout, title or fragment is set up. The action bar start icon and the back
 * press both call the fragment's onRuleChanged, and the end icon calls saveAndClose. Leaving the
 * screen is therefore left to the fragment.
 */
package com.huawei.parentcontrol.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.ui.fragment.AddRuleTimeDetailFragment;
import com.huawei.parentcontrol.ui.fragment.EditDailyTimeFragment;
import com.huawei.parentcontrol.ui.fragment.RuleTimeDetailFragment;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

import huawei.android.widget.ActionBarEx;

public class RuleTimeDetailActivity extends AutoLockActivity {
    /**
     * Stays null when onCreate returns early; the icon and back handlers check for that.
     */
    private RuleTimeDetailFragment ruleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps the rest of onCreate from touching the missing
        // intent.
        if (getIntent() == null) {
            finish();
            ParentControlLogger.logError("RuleTimeDetailActivity", "onCreate getIntent is null");
            return;
        }
        setContentLayoutId(R.layout.activity_rule_time_detail);
        // Both extras are read through SafeIntent. isModify falls back to false, which selects the
        // add flow.
        boolean isModify = SafeIntent.getBooleanExtra(getIntent(), "isModify", false);
        DailyTimeRule dailyTimeRule = (DailyTimeRule) SafeIntent.getParcelableExtra(getIntent(), "mRule");
        // Without a rule there is nothing to show, so the screen closes before the title or
        // fragment is set.
        if (dailyTimeRule == null) {
            finish();
            ParentControlLogger.logError("RuleTimeDetailActivity", "onCreate rule is null");
            return;
        }
        updateTitle(isModify);
        showRuleFragment(isModify, dailyTimeRule);
        initActionBarIcons();
    }

    private void initActionBarIcons() {
        ActionBarEx.setStartIcon(getActionBar(), this.toolbar, true, null, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RuleTimeDetailActivity.this.onStartIconClick(view);
            }
        });
        ActionBarEx.setEndIcon(getActionBar(), this.toolbar, true, null, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RuleTimeDetailActivity.this.onEndIconClick(view);
            }
        });
    }

    private void showRuleFragment(boolean isModify, DailyTimeRule dailyTimeRule) {
        // Both fragment types are stored as RuleTimeDetailFragment, so the icon and back handlers
        // call the same two methods on either.
        if (isModify) {
            this.ruleFragment = EditDailyTimeFragment.newInstance(dailyTimeRule);
        } else {
            this.ruleFragment = AddRuleTimeDetailFragment.newInstance(dailyTimeRule);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rule_fragment_container, this.ruleFragment);
        // replace rather than add, so the container holds a single rule fragment.
        transaction.commit();
    }

    private void updateTitle(boolean isModify) {
        if (isModify) {
            setTitle(R.string.new_edit_available_time);
        } else {
            setTitle(R.string.new_add_available_time);
        }
    }

    private void onStartIconClick(View view) {
        if (this.ruleFragment != null) {
            this.ruleFragment.onRuleChanged();
        }
    }

    private void onEndIconClick(View view) {
        if (this.ruleFragment != null) {
            this.ruleFragment.saveAndClose();
        }
    }

    @Override
    public void onBackPressed() {
        // While a fragment exists, super is not called. The fragment's onRuleChanged decides what
        // happens on back, so the activity does not close on its own here.
        if (this.ruleFragment != null) {
            this.ruleFragment.onRuleChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean shouldShowHomeAsUp() {
        // The home-as-up arrow is turned off because the custom start icon set in
        // initActionBarIcons takes its place.
        return false;
    }
}
