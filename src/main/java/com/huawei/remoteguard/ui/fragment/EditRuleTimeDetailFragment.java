/*
 * Edits an existing daily available-time rule on top of BaseRuleTimeDetailFragment. onCreate
 * clones the loaded rule as a baseline; leaving compares name, total time and days against it and
 * offers to save before exit. Saving resolves conflicting days unless older mode is on and then
 * updates the store with both versions. Deleting asks for confirmation, removes the rule, records
 * tracking and reports the rule count.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.parentcontrol.store.RuleStoreFactory;
import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

public class EditRuleTimeDetailFragment extends BaseRuleTimeDetailFragment {

    /**
     * Baseline clone used both for change detection and for the store update.
     */
    private DailyTimeRule originalRule;

    private void deleteRule() {
        RuleStoreFactory.getRuleStore().removeAvailableTime(parentId, studentId, rule);
    }

    /**
     * Checks the name first, then total time, then days; a missing baseline counts as unchanged.
     */
    private boolean isRuleChanged() {
        if (originalRule == null) {
            ParentControlLogger.logError("ParentEditRuleTimeDetailFragment", "isRuleChanged -> get null original rule");
            return false;
        }
        if (!rule.getRuleName().equals(originalRule.getRuleName())) {
            return true;
        }

        if (rule.getTotalTime() != originalRule.getTotalTime()) {
            return true;
        }
        return !rule.getDays().equals(originalRule.getDays());
    }

    private void updateButtonColor(AlertDialog alertDialog, int buttonIndex, DialogInterface dialogInterface) {
        Button button = alertDialog.getButton(buttonIndex);
        if (button == null || !isAdded()) {
            return;
        }

        int textColor = CommonUtils.getThemeDimenResId(R.color.android_attr_color_error,
                getContext(), android.R.attr.colorError);
        if (textColor == 0) {
            textColor = R.color.emui_functional_red;
        }
        // getResources needs the fragment to be added, which the isAdded check above ensures.
        button.setTextColor(getResources().getColor(textColor));
    }

    private void onSaveConfirm(DialogInterface dialogInterface, int which) {
        saveAndExit();
    }

    private void onExitCancel(DialogInterface dialogInterface, int which) {
        finishIfAttached();
    }

    private void onDeleteConfirm(DialogInterface dialogInterface, int which) {
        deleteRule();
        TrackHelper.recordTrack(context, "ACTION_04",
                String.valueOf(R.string.main_setting_time_title), null);
        reportRuleCount();
        finishIfAttached();
    }

    /**
     * Packs the rule and both ids into arguments so they survive fragment recreation.
     */
    public static EditRuleTimeDetailFragment newInstance(DailyTimeRule dailyTimeRule, String parentId, String studentId) {
        EditRuleTimeDetailFragment editRuleTimeDetailFragment = new EditRuleTimeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("mRule", dailyTimeRule);
        args.putString("mParentId", parentId);
        args.putString("mStudentId", studentId);
        editRuleTimeDetailFragment.setArguments(args);
        return editRuleTimeDetailFragment;
    }

    private void setButtonColorOnShow(AlertDialog alertDialog, int buttonIndex) {
        alertDialog.setOnShowListener((dialogInterface)
                -> updateButtonColor(alertDialog, buttonIndex, dialogInterface));
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.new_edit_exit_alert_msg);
        builder.setPositiveButton(R.string.new_edit_exit_alert_save, (dialogInterface, which)
                -> onSaveConfirm(dialogInterface, which));
        builder.setNegativeButton(R.string.new_edit_exit_alert_cancel, (dialogInterface, which)
                -> onExitCancel(dialogInterface, which));

        AlertDialog dialog = builder.create();
        dialog.show();
        this.dialog = dialog;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(R.string.new_delete_available_time_alert_msg);
        builder.setPositiveButton(R.string.new_group_delete_btn, (dialogInterface, which)
                -> onDeleteConfirm(dialogInterface, which));
        builder.setNegativeButton(R.string.btn_cancel, (dialogInterface, which)
                -> ParentControlLogger.logError("ParentEditRuleTimeDetailFragment",
                        "showDeleteDialog -> onClick cancel"));

        // The delete button is drawn in the error color.
        int dialogBtnColor = DialogInterface.BUTTON_POSITIVE;
        AlertDialog dialog = builder.create();
        setButtonColorOnShow(dialog, dialogBtnColor);
        dialog.show();
        this.dialog = dialog;
    }

    @Override
    protected void saveRule() {
        // 如果老年模式不处理冲突
        if (!ContractFlagUtils.getOlderMode()) {
            // 保存前处理冲突
            boolean isExitListDayConflict = resolveConflictDays();
            if (isExitListDayConflict) {
                ParentControlLogger.logInfo("ParentEditRuleTimeDetailFragment", "saveRule exit conflict: " + rule);
            }
        }

        RuleStoreFactory.getRuleStore().updateAvailableTime(context, parentId, studentId,
                this.originalRule, this.rule);
        // 如果老年模式不上报规则
        if (!ContractFlagUtils.getOlderMode()) {
            // Reports whether anything differs from the baseline, and this is worked out after the
            // store update.
            reportRuleChange(isRuleChanged(), "modify");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.originalRule = this.rule.clone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRuleSaved() {
        if (isRuleChanged()) {
            showExitDialog();
        } else {
            finishIfAttached();
        }
    }

    @Override
    protected void onDeleteClick() {
        // No network check runs before this delete prompt.
        super.onDeleteClick();
        showDeleteDialog();
    }
}
