/*
 * A guide step that lets the user set deactivation time rules, held in ContractManager and shown
 * in a card list. onViewCreated binds the activity's shared header, stepper buttons, sub-header
 * and RecyclerView. It then calls loadRules on the main thread, which fills the manager from the
 * database for the selected account only if the manager has no list yet. Each onResume reapplies
 * the header and fetches the manager's list on a thread pool. onRulesLoaded posts the list to
 * showRules, which hides the card when the list is empty. The add row opens the detail screen;
 * both stepper buttons set a flag and call navigateBackStep(1, ...), and skip also clears the
 * rules.
 */
package com.huawei.remoteguard.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.ContractFlagUtils;

import c.d.j.strategy.ContractManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.view.decoration.DividerItemDecoration;
import com.huawei.remoteguard.ui.activity.ContractGuideActivity;
import com.huawei.remoteguard.ui.activity.ParentDeactivationTimeDetailActivity;
import com.huawei.remoteguard.ui.adapter.DeactivationTimeAdapter;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.List;

/**
 * 设备引导：首次设置禁用时间
 *
 */
public class ContractDeactivateTimeStepFragment extends Fragment {
    private View subHeaderView;
    private ImageView iconImage;
    private TextView titleText;
    private HwButton prevButton;
    private HwButton nextButton;
    private RecyclerView recyclerView;
    private DeactivationTimeAdapter ruleAdapter;
    /**
     * Add row; its clicks go through onButtonClick under the tv_add id.
     */
    private LinearLayout addLayout;
    /**
     * Both extra dividers are shown only at large font scale.
     */
    private View dividerPre;
    private View dividerNext;

    /**
     * Set in loadRules rather than onCreate, so the flag setters depend on onViewCreated having
     * run.
     */
    private String selectedAccount;

    /**
     * Used only on the skip path, before stepping back.
     */
    private void finishStep() {
        ContractManager.getInstance().clearDeactivationRules();
    }

    /**
     * Called from onViewCreated. Reads the database only when the manager holds no list, so rules
     * edited earlier in the session are kept.
     */
    private void loadRules() {
        RegistrationRequestClient registrationRequestClient = RegistrationRequestClient.getInstance();
        registrationRequestClient.getPhoneEnvironmentInfo().getUserId();
        selectedAccount = SharedPreferencesUtils.getStringValue(getActivity(), "my_last_selected_account");
        ParentDeactivationTimeDbHelper deactivationTimeDbHelper = ParentDeactivationTimeDbHelper.getInstance();
        if (ContractManager.getInstance().getDeactivationRules() == null) {
            ContractManager.getInstance().setDeactivationTimeRules(deactivationTimeDbHelper.getRules(selectedAccount));
        }
    }

    private void updateRulesOnUi(List<DeactivationTimeRule> rules) {
        showRules(rules);
    }

    /**
     * Called with the fetched list. It is ignored unless the activity is a ContractGuideActivity,
     * which also covers a detached fragment; otherwise the update is posted to the UI thread.
     */
    private void onRulesLoaded(List<DeactivationTimeRule> rules) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ContractGuideActivity)) {
            return;
        }
        activity.runOnUiThread(() -> updateRulesOnUi(rules));
    }

    /**
     * tv_add opens the detail screen. Confirm sets the flag true; skip sets it false and clears
     * the rules. Both then step back one step, using the application context for the flag.
     */
    private void onButtonClick(View view) {
        FragmentActivity activity = getActivity();
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_add: {
                openRuleDetail();
                break;
            }
            case R.id.step_right: {
                ContractFlagUtils.setContractDeactivateTimeSetFlag(GlobalContextHelper.getAppContext(), selectedAccount, true);
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateBackStep(1, false, true, false);
                }
                break;
            }
            case R.id.step_left: {
                ContractFlagUtils.setContractDeactivateTimeSetFlag(GlobalContextHelper.getAppContext(), selectedAccount, false);
                finishStep();
                if (activity instanceof ContractGuideActivity) {
                    ((ContractGuideActivity) activity).navigateBackStep(1, false, true, false);
                }
                break;
            }
            default:
                break;
        }
    }

    private View.OnClickListener clickListener = view -> onButtonClick(view);

    /**
     * The first lambda reads the list on the pool; the second argument, onRulesLoaded, receives
     * that list.
     */
    private void fetchRulesAsync() {
        MyThreadPool.getInstance().submit(() ->
                ContractManager.getInstance().getDeactivationRules(), this::onRulesLoaded);
    }

    /**
     * Opens the detail screen for a new rule with the default rule and the current rule count as
     * "length".
     */
    private void openRuleDetail() {
        Intent intent = new Intent(getActivity(), ParentDeactivationTimeDetailActivity.class);
        intent.putExtra("isModify", false);
        intent.putExtra("mRule", DeactivationTimeRule.getDefaultRule());
        int length = ContractManager.getInstance().getDeactivationRuleCount();
        intent.putExtra("length", length);
        SafeContext.startActivitySafely(getActivity(), intent, "ContractDeactivateTimeFragment");
    }

    /**
     * A null or empty list hides the whole card. A non-empty list shows the card, fills the
     * adapter, and creates a BedTimeRule(1, 0) if the manager has none.
     */
    private void showRules(List<DeactivationTimeRule> rules) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (rules == null || rules.isEmpty()) {
            activity.findViewById(R.id.contract_deactivation_list_card).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.contract_deactivation_list_card).setVisibility(View.VISIBLE);
            ruleAdapter.setRules(rules);
            if (ContractManager.getInstance().getBedTimeRule() == null) {
                ContractManager.getInstance().setBedTimeRule(new BedTimeRule(1, 0));
            }
            showRecyclerView();
        }
    }

    /**
     * Null-safe because it can run from a posted callback.
     */
    private void showRecyclerView() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }
        return inflater.inflate(R.layout.guide_deactivation_step, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shared header views are reset on each resume because other steps change them.
        if (iconImage != null) {
            iconImage.setBackground(getActivity().getDrawable(R.drawable.ic_contract_deactivation));
        }
        if (titleText != null) {
            titleText.setText(R.string.new_deactivation_time_title);
        }
        if (prevButton != null) {
            prevButton.setText(R.string.not_set_temp);
        }
        fetchRulesAsync();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().findViewById(R.id.stepper).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.one_stepper).setVisibility(View.GONE);
        iconImage = getActivity().findViewById(R.id.ic_guide);
        titleText = getActivity().findViewById(R.id.tv_title_step);
        subHeaderView = getActivity().findViewById(R.id.tv_sub_title_step);
        // This step has no subtitle, so the shared subtitle view is hidden.
        subHeaderView.setVisibility(View.GONE);
        prevButton = getActivity().findViewById(R.id.step_left);
        prevButton.setVisibility(View.VISIBLE);
        prevButton.setOnClickListener(clickListener);
        nextButton = getActivity().findViewById(R.id.step_right);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(clickListener);
        View subHeaderDeactivation = getActivity().findViewById(R.id.sub_header_deactivation);
        subHeaderDeactivation.setBackgroundColor(SafeResource.getColor(getContext(), R.color.emui_color_subbg));
        TextView subHeadTitleLeft = subHeaderDeactivation.findViewById(R.id.hwsubheader_title_left);
        subHeadTitleLeft.setText(R.string.parent_deactivation_time_title);
        subHeadTitleLeft.setTextColor(SafeResource.getColor(getContext(), R.color.text_color_secondary));
        // The sub-header's right-side action is not used here.
        View subHeaderRight = subHeaderDeactivation.findViewById(R.id.hwsubheader_action_right_container);
        subHeaderRight.setVisibility(View.GONE);
        titleText.setText(R.string.new_deactivation_time_title);
        recyclerView = getActivity().findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        ruleAdapter = new DeactivationTimeAdapter();
        recyclerView.setAdapter(ruleAdapter);
        addLayout = getActivity().findViewById(R.id.tv_add);
        addLayout.setOnClickListener(clickListener);
        // At large font scale, two extra dividers are shown around the add row.
        if(CommonUtils.isLargeFontScale()){
            dividerPre = getActivity().findViewById(R.id.older_divider_deactivation_add_pre);
            dividerNext = getActivity().findViewById(R.id.older_divider_deactivation_add_next);
            dividerPre.setVisibility(View.VISIBLE);
            dividerNext.setVisibility(View.VISIBLE);
            CommonUtils.setTwoOlderDivider(dividerPre);
            CommonUtils.setTwoOlderDivider(dividerNext);
        }
        // Fills the manager synchronously, before the fetch started by the following onResume
        // reads it.
        loadRules();
    }
}
