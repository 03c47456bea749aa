/*
 * A guide step that lets the user set daily time rules, kept in ContractManager and listed
 * horizontally. On large font scales the list is vertical. onCreate reads the user id and selected
 * account, then calls restoreRule, which copies the stored rule into the manager only if the
 * manager has none. Each onResume reapplies the shared header texts and loads the rule list on a
 * thread pool, posting it back to the UI thread. The add text opens the rule detail screen with a
 * default rule, and both stepper buttons set a flag and call navigateBackStep(2, ...); skip also
 * clears the rules.
 */
package com.huawei.remoteguard.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.ContractFlagUtils;

import c.d.j.strategy.ContractManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.remoteguard.ui.activity.ContractGuideActivity;
import com.huawei.remoteguard.ui.activity.ParentRuleTimeDetailActivity;
import com.huawei.remoteguard.ui.adapter.ParentRuleTimeAdapter;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.List;

/**
 * 设备引导：首次设置可用时间
 *
 */
public class ContractAvailableTimeStepFragment extends Fragment {
    private static final String TAG = "ContractAvailableTimeFragment";
    private RecyclerView recyclerView;
    private ParentRuleTimeAdapter ruleAdapter;
    private TextView addRuleText;
    private ImageView iconImage;
    private TextView titleText;
    private TextView subTitleText;
    private HwButton prevButton;
    private HwButton nextButton;
    private String userId;
    private String selectedAccount;

    /**
     * Builds a new-rule request. It takes the default rule, renames it to the work-day string,
     * sets its total time to 120, marks it as new and from the guide, and passes the current rule
     * count as "length".
     */
    private void openRuleDetail() {
        Intent intent = new Intent(getActivity(), ParentRuleTimeDetailActivity.class);
        DailyTimeRule rule = DailyTimeRule.getDefaultRule();
        rule.setRuleName(getString(R.string.work_day));
        rule.setTotalTime(120);
        intent.putExtra("isModify", false);
        intent.putExtra("mRule", rule);
        intent.putExtra("isFromGuide", true);
        int length = ContractManager.getInstance().getDailyTimeRuleCount();
        intent.putExtra("length", length);
        SafeContext.startActivitySafely(getActivity(), intent, "ContractAvailableTimeFragment: ParentRuleTimeDetailActivity");
    }

    /**
     * Needs userId and selectedAccount, so it must run after onCreate sets them. Returns early
     * when the database has no rule for the account. Otherwise it copies that rule only when the
     * manager has none, so a value already set in this session is not overwritten.
     */
    private void restoreRule() {
        if (ParentDailyTimeRuleDbHelper.getInstance().getRuleTime(userId, selectedAccount) == null) {
            return;
        }
        if (ContractManager.getInstance().getRuleTime() == null) {
            ContractManager.getInstance().setDailyTimeRule(ParentDailyTimeRuleDbHelper.getInstance().getRuleTime(userId, selectedAccount));
        }
    }

    private void initViews(View view) {
        getActivity().findViewById(R.id.stepper).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.one_stepper).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.parent_rule_time_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Large font scale switches the list from horizontal to vertical.
        linearLayoutManager.setOrientation(CommonUtils.isLargeFontScale() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ruleAdapter = new ParentRuleTimeAdapter(getActivity());
        ruleAdapter.setFromGuide(true);
        recyclerView.setAdapter(ruleAdapter);
        // addRuleText is looked up in onViewCreated before this method runs; initViews relies on
        // that order.
        addRuleText.setOnClickListener(view1 -> onAddClick(view1));
    }

    private void onAddClick(View view) {
        openRuleDetail();
    }

    private void showRules(List<DailyTimeRule> rules) {
        ruleAdapter.setRules(rules);
    }

    /**
     * Runs on the pool thread. If the activity is not a ContractGuideActivity, including null
     * after detach, the list is dropped. Otherwise the adapter update is posted to the UI thread.
     */
    private void loadRules() {
        List<DailyTimeRule> rules = ContractManager.getInstance().getDailyTimeRules();
        FragmentActivity activity = getActivity();
        if(!(activity instanceof ContractGuideActivity)){
            return;
        }
        activity.runOnUiThread(() -> showRules(rules));
    }

    /**
     * Confirm sets the time flag true. Skip sets it false and clears the daily rules. Both then
     * step back with navigateBackStep(2, ...).
     */
    private void onButtonClick(View view) {
        if (view == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        switch (view.getId()) {
            case R.id.step_right: {
                ContractFlagUtils.setContractAvailableTimeSetFlag(getContext(), selectedAccount, true);
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateBackStep(2, false, true, false);
                }
                break;
            }
            case R.id.step_left: {
                ContractFlagUtils.setContractAvailableTimeSetFlag(getContext(), selectedAccount, false);
                finishStep();
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateBackStep(2, false, true, false);
                }
                break;
            }
            default:
                break;
        }
    }

    private View.OnClickListener clickListener = view -> onButtonClick(view);

    /**
     * Started from every onResume, so a rule added in the detail activity appears when the user
     * returns.
     */
    private void fetchRulesAsync() {
        MyThreadPool.getInstance().submit(() -> loadRules());
    }

    private void finishStep() {
        ContractManager.getInstance().clearDailyTimeRules();
        ParentControlLogger.logInfo(TAG, "notSet");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegistrationRequestClient registrationRequestClient = RegistrationRequestClient.getInstance();
        // Needed before restoreRule on the next line.
        userId = registrationRequestClient.getPhoneEnvironmentInfo().getUserId();
        selectedAccount = SharedPreferencesUtils.getStringValue(getContext(), "my_last_selected_account");
        restoreRule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        return inflater.inflate(R.layout.guide_available_time_step, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shared header views are reset on each resume because other steps change them.
        if (iconImage != null) {
            iconImage.setBackground(SafeResource.getDrawable(getContext(), R.drawable.ic_contract_available_time));
        }
        if (titleText != null) {
            titleText.setText(R.string.main_setting_time_title);
        }
        if (subTitleText != null) {
            subTitleText.setText(R.string.total_time);
            subTitleText.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setText(R.string.not_set_temp);
        }
        if (nextButton != null) {
            // Overrides the confirm text set in onViewCreated.
            nextButton.setText(R.string.lockpassword_continue_label);
        }
        fetchRulesAsync();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All of these belong to the host activity layout and are shared with the other guide
        // steps.
        addRuleText = getActivity().findViewById(R.id.tv_add_rule_time);
        iconImage = getActivity().findViewById(R.id.ic_guide);
        titleText = getActivity().findViewById(R.id.tv_title_step);
        subTitleText = getActivity().findViewById(R.id.tv_sub_title_step);
        titleText.setText(R.string.main_setting_time_title);
        prevButton = getActivity().findViewById(R.id.step_left);
        prevButton.setVisibility(View.VISIBLE);
        prevButton.setOnClickListener(clickListener);
        nextButton = getActivity().findViewById(R.id.step_right);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(clickListener);
        initViews(view);
    }
}
