/*
 * Edits an existing deactivation time rule. A clone of the rule, taken in onCreate, is the
 * baseline for spotting unsaved changes when the user goes back, and it is passed with the edited
 * rule to the store on save. Deleting needs a network connection and a confirmation dialog. When
 * older mode is off, both save and delete refresh the student's sleepTimes version timestamp and
 * report the change.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.parentcontrol.store.RuleStoreFactory;
import app.strategy.request.StrategyRequestClient;
import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

public class EditDeactivationTimeFragment extends DeactivationTimeDetailFragment
{
    /**
     * Snapshot of the rule as loaded; the code here never modifies it after it is created.
     */
    private DeactivationTimeRule originalRule;

    /**
     * Colors the given button with the theme's error color and falls back to a fixed red resource
     * when the theme lookup gives 0; it does nothing when the button is missing or the fragment is
     * no longer added.
     */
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
        button.setTextColor(SafeResource.getColor(context,
                textColor));
    }

    /**
     * Saving from the exit prompt goes through onSaveClick, so the network and conflict checks
     * still apply, and a conflict leaves the screen open.
     */
    private void onSaveConfirm(DialogInterface dialogInterface, int which) {
        onSaveClick();
    }

    private void onExitCancel(DialogInterface dialogInterface, int which) {
        finishActivity();
    }

    private void onDeleteConfirm(DialogInterface dialogInterface, int which) {
        deleteRule();
        TrackHelper.recordTrack(EditDeactivationTimeFragment.this.context, "ACTION_04", String.valueOf(R.string.new_deactivation_time_title), null);
        finishActivity();
    }

    /**
     * These argument keys match the ones read by the parent's onCreate.
     */
    public static EditDeactivationTimeFragment newInstance(
            DeactivationTimeRule deactivationTimeRule, String parentId,
            String studentId) {
        EditDeactivationTimeFragment fragment = new EditDeactivationTimeFragment();
        Bundle args = new Bundle();
        args.putParcelable("mRule", deactivationTimeRule);
        args.putString("parentId", parentId);
        args.putString("studentId", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports start and end in minutes, the operation name and an anonymized student id.
     */
    private void reportRuleChange(DeactivationTimeRule rule, String operate) {
        Map<String, Object> contentMap = ReporterUtils.buildParam("START", rule.getStart());
        contentMap.put("END", rule.getEnd());
        contentMap.put("OPERATE", operate);
        contentMap.put("USERID", ReporterUtils.anonymizeId(studentId));
        ReporterUtils.reportEventWithContent(2844, contentMap);
    }

    private void setButtonColorOnShow(AlertDialog alertDialog, int buttonIndex) {
        alertDialog.setOnShowListener(dialogInterface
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
        builder.setMessage(R.string.new_delete_deactivation_time_msg);
        builder.setPositiveButton(R.string.new_group_delete_btn, (dialogInterface, which)
                -> onDeleteConfirm(dialogInterface, which));
        builder.setNegativeButton(R.string.btn_cancel, (dialogInterface, which) ->
                ParentControlLogger.logInfo("ParentEditDeactivationTimeFragment", "showDeleteDialog -> onclick cancle"));

        // The delete button is drawn in the error color.
        int dialogBtnColor = DialogInterface.BUTTON_POSITIVE;
        AlertDialog dialog = builder.create();
        setButtonColorOnShow(dialog, dialogBtnColor);
        dialog.show();
        this.dialog = dialog;
    }

    private void deleteRule() {
        RuleStoreFactory.getRuleStore().removeDeactivationTime(rule);
        if (!ContractFlagUtils.getOlderMode()) {
            // 直接删除后就更新时间戳
            StrategyRequestClient.getInstance().saveVersionCache(studentId, "sleepTimes",
                    TimeUtils.getCurrentTimestamp());

            reportRuleChange(this.rule, "delete");
        }
    }

    /**
     * Compares start, end and days with the snapshot; without a snapshot it reports no change, so
     * going back simply closes the screen.
     */
    private boolean isRuleChanged() {
        if (originalRule == null) {
            ParentControlLogger.logError("ParentEditDeactivationTimeFragment", "isRuleChanged -> get null original rule");
            return false;
        }
        return rule.getStart() != originalRule.getStart()
                || rule.getEnd() != originalRule.getEnd()
                || !rule.getDays().equals(originalRule.getDays());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The snapshot is taken only after super.onCreate has filled rule from the arguments.
        this.originalRule = this.rule.clone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, where refreshSummary hid this button.
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackClick() {
        if (isRuleChanged()) {
            showExitDialog();
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onDeleteClick() {
        // Without a connection only the network toast is shown and no delete prompt opens.
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(getContext())) {
            ParentControlLogger.logWarn("ParentEditDeactivationTimeFragment", "onDeleteClick network is not Connect");
            return;
        }
        super.onDeleteClick();
        showDeleteDialog();
    }

    @Override
    protected void saveRule() {
        // The store receives both the snapshot and the edited rule.
        RuleStoreFactory.getRuleStore().updateDeactivationTime(parentId, studentId, this.originalRule, this.rule);
        // In older mode the version timestamp and the report are both skipped.
        if (!ContractFlagUtils.getOlderMode()) {
            StrategyRequestClient.getInstance().saveVersionCache(studentId, "sleepTimes",
                    TimeUtils.getCurrentTimestamp());
            reportRuleChange(this.rule, "modify");
        }
    }
}
