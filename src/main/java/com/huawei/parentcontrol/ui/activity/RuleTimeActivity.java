/*
 * Lists the stored daily time rules and lets the user add a new one. loadRules runs on every
 * onResume, so a rule saved in RuleTimeDetailActivity appears on return. It reads the rules on
 * MyThreadPool, then posts the result to the UI thread. There the adapter data, the list
 * visibility and the add button are updated together. The loading flag is set when a load starts
 * and cleared in that UI step, and updateAddButton uses it to choose between a disabled button and
 * the normal rule-count check.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.ui.adapter.RuleTimeAdapter;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.view.decoration.DividerItemDecoration;

import java.util.List;

public class RuleTimeActivity extends AutoLockActivity implements View.OnClickListener {
    private LinearLayout addRuleButton;
    /**
     * Starts true, so the button would count as loading until the first load finishes.
     */
    private boolean loading = true;
    private View olderDividerAddNext;
    private View olderDividerAddPre;
    private RuleTimeAdapter ruleAdapter;
    private RecyclerView ruleRecyclerView;
    private TextView ruleTipsView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view is inflated without a parent so the older dividers can be adjusted before it is
        // attached as the content.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_rule_time, null);
        CommonUtils.showOlderDividers(view);
        attachContentView(view);
        setTitle(R.string.main_setting_time_title);
        initViews();
        reportPageView();
    }

    private void initViews() {
        this.ruleTipsView = (TextView) findViewById(R.id.tv_rule_tips);
        // Devices with voice capability get the phone wording; others get the tablet wording.
        if (CommonUtils.hasVoiceCapability(this)) {
            this.ruleTipsView.setText(getString(R.string.new_available_time_tips_2));
        } else {
            this.ruleTipsView.setText(getString(R.string.new_available_time_tips_tablet_2));
        }
        this.ruleRecyclerView = (RecyclerView) findViewById(R.id.rv_rule_list);
        this.ruleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.ruleRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        this.ruleAdapter = new RuleTimeAdapter();
        this.ruleRecyclerView.setAdapter(this.ruleAdapter);
        this.addRuleButton = (LinearLayout) findViewById(R.id.tv_rule_add);
        this.addRuleButton.setOnClickListener(this);
        // The add-button dividers are shown and styled only under large font scale.
        if (CommonUtils.isLargeFontScale()) {
            this.olderDividerAddPre = findViewById(R.id.older_divider_rule_add_pre);
            this.olderDividerAddNext = findViewById(R.id.older_divider_rule_add_next);
            this.olderDividerAddPre.setVisibility(View.VISIBLE);
            this.olderDividerAddNext.setVisibility(View.VISIBLE);
            CommonUtils.setTwoOlderDivider(this.olderDividerAddPre);
            CommonUtils.setTwoOlderDivider(this.olderDividerAddNext);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRules();
    }

    private void loadRules() {
        // Only the flag is set here; the button is not refreshed until the job's UI callback runs
        // updateAddButton.
        this.loading = true;
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<List<DailyTimeRule>>() {
            @Override
            public List<DailyTimeRule> run() {
                // Runs on a pool thread, so the database read stays off the UI thread.
                return RulesDbHelper.getInstance().getDailyRules(RuleTimeActivity.this);
            }
        }, new MyThreadPool.IJobListener<List<DailyTimeRule>>() {
            @Override
            public void onJobDone(List<DailyTimeRule> list) {
                // onJobDone is not assumed to run on the UI thread, so every view change is posted
                // there.
                RuleTimeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Data is set before updateAddButton because that method reads
                        // getItemCount. A null or empty list is still passed in and the list is
                        // then hidden.
                        RuleTimeActivity.this.ruleAdapter.setData(list);
                        RuleTimeActivity.this.loading = false;
                        if (list == null || list.isEmpty()) {
                            RuleTimeActivity.this.hideRuleList();
                        } else {
                            RuleTimeActivity.this.showRuleList();
                        }
                        RuleTimeActivity.this.updateAddButton();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A null view is only logged; any id other than the add button is ignored.
        if (view == null) {
            ParentControlLogger.logWarn("RuleTimeActivity", "onClick -> view is null");
        } else if (view.getId() == this.addRuleButton.getId()) {
            openAddRule();
        }
    }

    private void openAddRule() {
        Intent intent = new Intent(this, RuleTimeDetailActivity.class);
        // A new rule starts from the default, renamed to the work-day string. Its total time is
        // 120 on a child's phone and 360 otherwise, and isModify false selects the add fragment in
        // the detail screen.
        DailyTimeRule defaultRule = DailyTimeRule.getDefaultRule();
        defaultRule.setRuleName(getString(R.string.work_day));
        if (CommonUtils.isChildsPhone(this)) {
            defaultRule.setTotalTime(120);
        } else {
            defaultRule.setTotalTime(360);
        }
        intent.putExtra("isModify", false);
        intent.putExtra("mRule", defaultRule);
        startActivity(intent);
    }

    private void hideRuleList() {
        this.ruleRecyclerView.setVisibility(View.GONE);
    }

    private void showRuleList() {
        this.ruleRecyclerView.setVisibility(View.VISIBLE);
    }

    // While loading the button stays visible but disabled; at 7 rules it is hidden
    private void updateAddButton() {
        if (this.loading) {
            this.addRuleButton.setEnabled(false);
            this.addRuleButton.setVisibility(View.VISIBLE);
            return;
        }
        this.addRuleButton.setEnabled(true);
        // For example, 6 rules leave the button visible and enabled.
        if (this.ruleAdapter.getItemCount() < 7) {
            this.addRuleButton.setVisibility(View.VISIBLE);
        } else {
            this.addRuleButton.setVisibility(View.GONE);
        }
    }

    private void reportPageView() {
        ReporterUtils.reportEventWithUser(1200);
    }
}
