/*
 * Shows the parent's convention rule. Each time the screen resumes, a pool job gathers daily usage
 * rules, deactivation periods and the restricted package list and wraps them in one
 * ConventionRule. The result is then posted to the UI thread into the adapter. initView runs in
 * onCreate, ahead of the first refresh in onResume, because showRules writes into mAdapter. The
 * list handed to the adapter always holds exactly one rule.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.ConventionRule;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.ui.adapter.ConventionListAdapter;
import com.huawei.parentcontrol.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * convetion list activity
 *
 */
public class ConventionListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    private ConventionListAdapter mAdapter;

    /**
     * Bundles the three lists into a rule as they are and stamps it with the first bound account's
     * user id. That id is null when no account is bound.
     */
    private ConventionRule createRule(final List<DailyTimeRule> availableTimes, final List<DeactivationTimeRule> deactivationTimes,
        final List<String> restrictApps) {
        ConventionRule mRule = new ConventionRule();
        mRule.setAvailableTimeList(availableTimes);
        mRule.setDeactivationTimeList(deactivationTimes);
        mRule.setRestrictAppList(restrictApps);
        mRule.setParentUid(findParentUserId());
        return mRule;
    }

    /**
     * Returns the user id of the first non-null binding entry. Null entries are skipped, and an
     * empty list or one holding only nulls yields null.
     */
    private String findParentUserId() {
        BindInfosProviderHelper bindHelper = BindInfosProviderHelper.getInstance();
        List<AccountInfo> accountInfos = bindHelper.getBindingInfos(this);
        for (AccountInfo info : accountInfos) {
            if (info == null) {
                continue;
            }
            return info.getUserId();
        }
        return null;
    }

    /**
     * Builds the list in three steps: enabled packages, then every always-allowed package, then
     * each package whose group id is above zero. For a group map of {a=0, b=3}, only b is
     * appended. The list is not deduplicated, so a package found by more than one step appears
     * more than once.
     */
    private List<String> collectRestrictApps(final Context context) {
        List<String> restrictApps = AppTimeProviderHelper.queryEnabledPackageNames(context);
        Set<String> alwaysAllowPackages = AppTypeProviderHelper.getInstance().getAlwaysAllowList(context);
        restrictApps.addAll(alwaysAllowPackages);
        Map<String, Integer> appGroupsMap = AppTimeProviderHelper.getAppGroupIds(context);
        for (Map.Entry<String, Integer> entry : appGroupsMap.entrySet()) {
            if (entry.getKey() != null && entry.getValue() > 0) {
                restrictApps.add(entry.getKey());
            }
        }
        return restrictApps;
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.convention_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new ConventionListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        toolbar.setBackgroundResource(R.color.emui_color_subbg);
    }

    /**
     * Runs as the pool job started by refreshRules, so the provider and database queries happen
     * there rather than in the activity callbacks.
     */
    private List loadRules() {
        RulesDbHelper dbHelper = RulesDbHelper.getInstance();
        List<DailyTimeRule> availableTimes = dbHelper.getDailyRules(this);
        List<DeactivationTimeRule> deactivationTimes = DeactivationTimeHelper.getRules(this);
        List<String> restrictApps = collectRestrictApps(this);
        List rules = new ArrayList();
        rules.add(createRule(availableTimes, deactivationTimes, restrictApps));
        return rules;
    }

    /**
     * The adapter is updated inside runOnUiThread, so the change reaches the RecyclerView on the
     * UI thread whichever thread delivers the result.
     */
    private void showRules(final List rules) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setRules(rules);
            }
        });
    }

    private void refreshRules() {
        MyThreadPool.getInstance().submit(() -> loadRules(), rules -> showRules(rules));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutId(R.layout.activity_convention_list);
        setTitle(R.string.contract_strategy);
        initView();
    }

    /**
     * Reloads on every resume, so changes made in other screens show up when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshRules();
    }
}
