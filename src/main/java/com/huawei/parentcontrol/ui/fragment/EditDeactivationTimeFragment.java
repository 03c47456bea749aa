/*
 * Edits a stored deactivation time rule on top of the base page. newInstance passes the rule as an
 * argument, onCreate keeps a clone as the baseline, and onViewCreated shows the delete button that
 * the base hides. handleExit compares start, end and days with that clone and either closes or
 * offers save or discard; save runs the base conflict check before persistRule updates the row.
 * Delete asks for confirmation, with the positive button in the theme's error color, then removes
 * the rule by id. Each choice reports its own event id.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

/**
 * A page to allow user to edit-modify someone deactivation time rule.
 */
public class EditDeactivationTimeFragment extends BaseDeactivationTimeFragment {
    private DeactivationTimeRule mOriginalRule; // for compare to changed information.

    private void deleteRule() {
        DeactivationTimeHelper.deleteRule(mActivity, mRule.getId());
    }

    /**
     * A difference in start minutes, end minutes or days counts as a change, and edits to other
     * fields do not. A null baseline counts as unchanged.
     */
    private boolean isRuleChanged() {
        if (mOriginalRule == null) {
            ParentControlLogger.logError("EditDeactivationTimeFragment", "isRuleChanged -> get null original rule");
            return false;
        }

        if (mRule.getStart() != mOriginalRule.getStart()) {
            return true;
        }

        if (mRule.getEnd() != mOriginalRule.getEnd()) {
            return true;
        }

        if (!mRule.getDays().equals(mOriginalRule.getDays())) {
            return true;
        }
        return false;
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.new_edit_exit_alert_msg);
        builder.setPositiveButton(R.string.new_edit_exit_alert_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the current values before saving; if save finds a conflict, the toast
                // appears and the page stays open.
                reportEvent(1366);
                save();
            }
        });
        builder.setNegativeButton(R.string.new_edit_exit_alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReporterUtils.reportEventWithUser(1365);
                finishPage();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        mDialog = dialog;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.new_delete_deactivation_time_msg);
        builder.setPositiveButton(R.string.new_group_delete_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete runs before the report, which still reads the values held in mRule.
                deleteRule();
                reportEvent(1369);
                TrackHelper.recordTrack(mActivity, "ACTION_04", String.valueOf(R.string.new_deactivation_time_title),
                        null);
                finishPage();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReporterUtils.reportEventWithUser(1368);
            }
        });
        AlertDialog dialog = builder.create();
        // The listener is set before show, so the color is applied once the button exists.
        applyErrorColorOnShow(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog.show();
        mDialog = dialog;
    }

    public static EditDeactivationTimeFragment newInstance(DeactivationTimeRule rule) {
        EditDeactivationTimeFragment fragment = new EditDeactivationTimeFragment();
        Bundle args = new Bundle();
        args.putParcelable("mRule", rule);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the theme's error color and uses emui_functional_red when the lookup gives 0; the
     * isAdded check keeps getResources from being called on a detached fragment.
     */
    private void applyErrorColorOnShow(final AlertDialog alertDialog, final int buttonID) {
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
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
        });
    }

    @Override
    public void handleExit() {
        // 1364 is reported on every exit attempt, whether or not the rule changed.
        ReporterUtils.reportEventWithUser(1364);
        if (isRuleChanged()) {
            showExitDialog();
        } else {
            finishPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to follow super.onCreate, which sets mRule from the arguments.
        mOriginalRule = mRule.clone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base's onCreateView has hidden the button, so edit pages show delete.
        mDeleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDeleteClick() {
        super.onDeleteClick();
        ReporterUtils.reportEventWithUser(1367);
        showDeleteDialog();
    }

    @Override
    protected void persistRule() {
        // Updates the existing row; the base save calls this only when no conflict was found.
        DeactivationTimeHelper.updateRule(mActivity, mRule);
        reportEvent(1363);
    }
}
