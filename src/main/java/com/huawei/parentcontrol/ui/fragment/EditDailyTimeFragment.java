/*
 * Edits an existing daily time rule passed in through newInstance, using the rule, context, dialog
 * and delete button inherited from RuleTimeDetailFragment. A clone taken in onCreate is the
 * baseline for isRuleChanged. onRuleChanged uses that result to either ask about saving or close
 * the page. saveRule writes the name, total time and days columns, then calls CommonUtils to write
 * the time rules and set the config change flag before reporting. The delete button opens a
 * confirmation dialog whose positive button uses the theme's error color.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment of editing daily time.
 */
public class EditDailyTimeFragment extends RuleTimeDetailFragment {
    /**
     * Snapshot of the rule as loaded; it is compared field by field to detect edits.
     */
    private DailyTimeRule originalDailyRule;

    /**
     * adjust DailyTimeRule instance to fragment.
     *
     * @param dailyTimeRule instance of DailyTimeRule
     * @return instance of EditDailyTimeFragment
     */
    public static EditDailyTimeFragment newInstance(DailyTimeRule dailyTimeRule) {
        EditDailyTimeFragment fragment = new EditDailyTimeFragment();
        Bundle args = new Bundle();
        // The rule is passed as a parcelable argument, so it is restored together with the
        // fragment.
        args.putParcelable("mRule", dailyTimeRule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to follow super.onCreate, which sets rule; this copy becomes the baseline for
        // isRuleChanged.
        originalDailyRule = rule.clone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown after super.onViewCreated, so the edit page offers delete.
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void saveRule() {
        // Only these three columns are passed to updateDailyRules.
        List<String> keys = new ArrayList<>(0);
        keys.add("rule_name");
        keys.add("total_time");
        keys.add("days");
        // Overlapping days are removed from rule before the write; a true result is only logged,
        // and the save still goes ahead.
        if (removeOverlappingDays()) {
            ParentControlLogger.logDebug("EditDeactivationTimeFragment", "saveRule exit conflict: " + rule);
        }
        RulesDbHelper.getInstance().updateDailyRules(context, rule, keys);
        CommonUtils.setTimeRulesToOeminfo(context.getApplicationContext());
        CommonUtils.setConfigChangeFlag(context, true);
        // 212 and 213 are the report ids for total time and repeat.
        reportTotalTime(212);
        reportRepeat(213);
    }

    private void deleteDailyRule() {
        RulesDbHelper.getInstance();
        RulesDbHelper.deleteRule(context, rule.getId());
    }

    /**
     * A missing snapshot counts as unchanged; otherwise name, total time and days are compared in
     * that order, stopping at the first difference.
     */
    private boolean isRuleChanged() {
        if (originalDailyRule == null) {
            ParentControlLogger.logError("EditDeactivationTimeFragment", "isRuleChanged -> get null original rule");
            return false;
        }

        if (!rule.getRuleName().equals(originalDailyRule.getRuleName())) {
            return true;
        }
        if (rule.getTotalTime() != originalDailyRule.getTotalTime()) {
            return true;
        }
        return !rule.getDays().equals(originalDailyRule.getDays());
    }

    /**
     * Uses emui_functional_red when the theme lookup returns 0. Nothing is done if the button is
     * missing or the fragment is no longer added, because getResources needs an attached fragment.
     */
    private void applyErrorColor(final AlertDialog alertDialog, final int buttonID, DialogInterface dialogInterface) {
        Button button = alertDialog.getButton(buttonID);
        if (button == null || !isAdded()) {
            return;
        }
        int color = CommonUtils.getThemeDimenResId(R.color.android_attr_color_error, getContext(),
            android.R.attr.colorError);
        if (color == 0) {
            color = R.color.emui_functional_red;
        }
        button.setTextColor(getResources().getColor(color));
    }

    private void onExitSave(DialogInterface dialogInterface, int whichButton) {
        saveAndClose();
    }

    private void onExitCancel(DialogInterface dialogInterface, int whichButton) {
        finishActivity();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int whichButton) {
        deleteDailyRule();
        TrackHelper.recordTrack(context, "ACTION_04", String.valueOf(R.string.main_setting_time_title), null);
        finishActivity();
    }

    private void setErrorColorOnShow(final AlertDialog alertDialog, final int buttonID) {
        alertDialog.setOnShowListener((dialogInterface) -> {
            applyErrorColor(alertDialog, buttonID, dialogInterface);
        });
    }

    /**
     * Save goes through saveAndClose and discard closes without saving; the dialog is stored in
     * dialog so it can be dismissed later.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.new_edit_exit_alert_msg);
        builder.setPositiveButton(R.string.new_edit_exit_alert_save,
            (dialogInterface,whichButton) -> onExitSave(dialogInterface,whichButton));
        builder.setNegativeButton(R.string.new_edit_exit_alert_cancel,
            ((dialogInterface, whichButton) -> onExitCancel(dialogInterface, whichButton)));
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
        dialog = exitDialog;
    }

    @Override
    protected void onDeleteClick() {
        super.onDeleteClick();
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.new_delete_available_time_alert_msg);
        builder.setNegativeButton(R.string.btn_cancel, (dialogInterface, which) -> ParentControlLogger
            .logError("EditDeactivationTimeFragment", "showDeleteDialog -> onClick cancel"));
        // Confirming deletes the rule by id, records a track entry and closes the page; cancel
        // only logs.
        builder.setPositiveButton(R.string.new_group_delete_btn,
            (dialogInterface, whichButton) -> onDeleteConfirmed(dialogInterface, whichButton));

        AlertDialog deleteDialog = builder.create();
        setErrorColorOnShow(deleteDialog, AlertDialog.BUTTON_POSITIVE);
        deleteDialog.show();
        dialog = deleteDialog;
    }

    @Override
    public void onRuleChanged() {
        if (isRuleChanged()) {
            showExitDialog();
        } else {
            finishActivity();
        }
    }
}
