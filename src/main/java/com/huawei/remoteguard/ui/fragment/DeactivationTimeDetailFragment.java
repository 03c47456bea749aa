/*
 * Edits a deactivation time rule held in the shared rule field. onCreate reads the rule and the
 * parent and student ids from the fragment arguments, and onCreateView inflates one of two layouts
 * and fills the begin, end and repeat summaries. Row clicks open time pickers or a weekday dialog,
 * and these write straight into the rule. Times are minutes from midnight, and the end may run
 * past 1440 into the next day. onSaveClick checks the network and conflicts with the student's
 * other stored rules before handing off to the subclass's saveRule, and the newest dialog is kept
 * so onDestroy can dismiss it.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.parentcontrol.store.RuleStoreFactory;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.WeekOrderHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.network.NetworkState;

import java.util.List;

/**
 * Subclasses supply saveRule and onBackClick and may override onDeleteClick; the delete button
 * starts hidden, so subclasses that need it must show it themselves.
 */
public abstract class DeactivationTimeDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * The rule being edited: every picker and dialog mutates it in place, and it is only persisted
     * when saveRule runs.
     */
    protected DeactivationTimeRule rule;

    protected String parentId;

    protected String studentId;

    protected Context context;

    /**
     * Only the most recently shown dialog is kept here, so an earlier dialog is not reached by
     * onDestroy.
     */
    protected AlertDialog dialog;

    protected Button deleteButton;

    private TextView beginTimeView;

    private TextView endTimeView;

    private TextView repeatView;

    /**
     * Maps the rule's day numbers 1 to 7 onto indexes 0 to 6 and skips null or out-of-range
     * entries, so a list of [1, 3, 9] gives true at indexes 0 and 2 only.
     */
    private boolean[] buildDayFlags() {
        boolean[] result = new boolean[7];
        for (Integer date : rule.getDayList()) {
            if (date != null && date >= 1 && date <= 7) {
                result[date - 1] = true;
            }
        }
        return result;
    }

    /**
     * Builds a TimePickerDialog whose visible content is a separately created TimePicker, set up
     * with the given hour, minute and clock mode.
     */
    private TimePickerDialog createTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callback,
            int hour, int minute, boolean is24Hour) {
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        timePicker.setIs24HourView(is24Hour);
        TimePickerDialog dialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timepicker,
                            int hourOfDay, int minute) {
                        // The picker on screen is timePicker, which is set as the dialog view
                        // below, so its hour and minute are read instead of the values passed in.
                        hourOfDay = timePicker.getHour();
                        minute = timePicker.getMinute();

                        if (callback != null) {
                            callback.onTimeSet(timePicker,
                                    hourOfDay, minute);
                        }
                    }
                }, hour, minute, is24Hour);

        // theme attribute ids for the start and end padding of the picker
        int maxPaddingLeftSpace = CommonUtils.getHwAttrDimenValue(
                context,
                33620168,
                R.dimen.androidhwext_attr_max_padding_start);
        int maxPaddingRightSpace = CommonUtils.getHwAttrDimenValue(
                context, 33620170,
                R.dimen.androidhwext_attr_max_padding_end);
        // Replaces the dialog's content with timePicker, padded at start and end from the theme
        // values and with no top or bottom padding.
        dialog.setView(timePicker, maxPaddingLeftSpace, 0, maxPaddingRightSpace, 0);

        return dialog;
    }

    // keeps the end after the start and at most one day later
    private void clampEndTime() {
        // With start 1320 (22:00) and a picked end of 420 (07:00), end becomes 1860, meaning 07:00
        // the next day; an end equal to the start becomes a full 24-hour span.
        if (rule.getEnd() <= rule.getStart()) {
            rule.setEnd(rule.getEnd() + 1440);
            endTimeView.setText(rule.getEndTimeString(context));
        } else if (rule.getEnd() - rule.getStart() > 1440) {
            // If start later moves to 60 (01:00) while end is 1860, the 1800-minute gap exceeds a
            // day, so end drops back to 420.
            rule.setEnd(rule.getEnd() - 1440);
            endTimeView.setText(rule.getEndTimeString(context));
        }
    }

    /**
     * Writes all three summaries from the rule and hides the delete button; it runs from
     * onCreateView, so subclasses that show the button do it afterwards in onViewCreated.
     */
    private void refreshSummary() {
        beginTimeView.setText(rule.getStartTimeString());
        endTimeView.setText(rule.getEndTimeString(context));
        repeatView.setText(rule.getRepeatString(context));
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Finishes the host activity only when the fragment is attached and the activity is not
     * already finishing.
     */
    protected void finishActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Recomputes the edited rule's time sections first so the comparison uses its current start,
     * end and days, then checks the rule against each stored rule for the student. A stored rule
     * with the same id is skipped, so an edited rule never conflicts with its own saved copy; an
     * empty list means no conflict.
     */
    protected boolean hasConflict() {
        rule.refreshTimeSectionsAfterModified();
        List<DeactivationTimeRule> rules = RuleStoreFactory.getRuleStore().getDeactivationTimeList(studentId);
        if (rules.isEmpty()) {
            return false;
        }

        for (DeactivationTimeRule timeRule : rules) {
            if (rule.getId() != timeRule.getId() && rule.isConflict(timeRule)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            ParentControlLogger.logWarn("ParentDeactivationTimeDetailFragment", "onClick -> view is null");
            return;
        }
        // Each row id here is one of the views registered with this listener in bindViews.
        switch (view.getId()) {
            case R.id.row_begin_time:
                showBeginTimePicker();
                break;
            case R.id.row_end_time:
                showEndTimePicker();
                break;
            case R.id.row_repeat:
                showRepeatDialog();
                break;
            case R.id.btn_delete:
                onDeleteClick();
                break;
            default:
                ParentControlLogger.logError("ParentDeactivationTimeDetailFragment", "onItemClick -> unkown view clicked");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for the dialogs, toasts and string lookups
        // below.
        context = getActivity();
        if (getArguments() != null) {
            rule = (DeactivationTimeRule) SafeIntent
                    .getFromBundle(getArguments(), "mRule");
            parentId = getArguments().getString("parentId");
            studentId = getArguments().getString("studentId");
        } else {
            // Without arguments a blank rule is used, and parentId and studentId stay null.
            rule = DeactivationTimeRule.getEmptyRule();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn("ParentDeactivationTimeDetailFragment", "onCreateView -> inflater is null");
            return null;
        }
        View view = null;
        // A large font scale selects the alternate layout, whose extra dividers before and after
        // each row are styled here.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.fragment_parent_deactivation_time_detail_older, null);
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_begin_time_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_begin_time_next));

            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_end_time_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_end_time_next));

            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_next));
        } else {
            view = inflater.inflate(R.layout.fragment_parent_deactivation_time_detail, null);
        }
        bindViews(view);
        refreshSummary();
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismissing a still-showing dialog here keeps it from outliving the activity window it
        // was attached to.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    protected void onDeleteClick() {
        ParentControlLogger.logInfo("ParentDeactivationTimeDetailFragment", "delete button Click");
    }

    public abstract void onBackClick();

    /**
     * Does nothing without a network connection. On a conflict it only shows a toast and keeps the
     * screen open; otherwise it saves through the subclass, records the tracking event and closes
     * the activity.
     */
    public void onSaveClick() {
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(getContext())) {
            ParentControlLogger.logWarn("ParentDeactivationTimeDetailFragment", "onSaveClick network is not Connect");
            return;
        }
        if (hasConflict()) {
            Toast.makeText(context, R.string.new_deactivation_time_conflict_toast, Toast.LENGTH_LONG)
                    .show();
        } else {
            saveRule();
            TrackHelper.recordTrack(context, "ACTION_04",
                    String.valueOf(R.string.new_deactivation_time_title), null);
            finishActivity();
        }
    }

    private void bindViews(View view) {
        beginTimeView = (TextView) view.findViewById(R.id.tv_summary_begin_time);
        endTimeView = (TextView) view.findViewById(R.id.tv_summary_end_time);
        repeatView = (TextView) view.findViewById(R.id.tv_summary_repeat);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);

        // Locale text direction lets the time and day summaries follow the reading direction of
        // the current locale.
        beginTimeView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        endTimeView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        repeatView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        view.findViewById(R.id.row_begin_time).setOnClickListener(this);
        view.findViewById(R.id.row_end_time).setOnClickListener(this);
        view.findViewById(R.id.row_repeat).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    // 保存新建或编辑的规则，子类实现
    protected abstract void saveRule();

    /**
     * AlertDialog writes each toggle into the checked-items array before calling this listener, so
     * the confirm button state follows the current choices.
     */
    private void onRepeatItemChanged(boolean[] selectedDays, DialogInterface dialogInterface, int which, boolean isChecked) {
        ParentControlLogger.logInfo("ParentDeactivationTimeDetailFragment", "showRepeatSetDialog -> which=" + which + ", isChecked=" + isChecked);
        updateConfirmButton(dialog, selectedDays);
    }

    private void onRepeatConfirmed(boolean[] selectedDays, DialogInterface dialogInterface, int which) {
        // The dialog shows days in shifted order, so the flags are turned back into stored order
        // before they are written to the rule.
        boolean[] result = WeekOrderHelper.unshiftWeekFlags(selectedDays);
        rule.setSelectDays(result);
        repeatView.setText(rule.getRepeatString(context));
    }

    private void onRepeatDialogShown(boolean[] selectedDays, DialogInterface dialogInterface) {
        updateConfirmButton(dialog, selectedDays);
    }

    /**
     * Enables the positive button only while at least one day is checked, so a rule cannot be
     * confirmed with no repeat days; it returns early if the dialog is gone or not showing, or if
     * there are no flags.
     */
    private void updateConfirmButton(AlertDialog alertDialog, boolean[] selectedDays) {
        if (alertDialog == null || !alertDialog.isShowing() || selectedDays == null) {
            return;
        }
        Button confirmBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (confirmBtn == null) {
            return;
        }

        boolean isAllFalse = true;
        for (boolean flag : selectedDays) {
            if (flag) {
                isAllFalse = false;
                break;
            }
        }
        confirmBtn.setEnabled(!isAllFalse);
    }

    private void showBeginTimePicker() {
        if (rule == null) {
            return;
        }
        // Start is minutes from midnight, so a start of 570 opens the picker at 9:30.
        int startHour = rule.getStart() / 60;
        int startMinute = rule.getStart() % 60;

        TimePickerDialog timePickerDialog = createTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                rule.setStart(hourOfDay * 60 + minute);
                beginTimeView.setText(rule.getStartTimeString());
                // A new start can leave the end before it or more than a day after it, so the end
                // is adjusted.
                clampEndTime();
            }
        }, startHour, startMinute, true);
        timePickerDialog.setTitle(R.string.time_section_begin_time);
        timePickerDialog.show();
        dialog = timePickerDialog;
    }

    private void showEndTimePicker() {
        // The stored end may carry a next-day offset, and taking it modulo 1440 gives the
        // wall-clock time, so an end of 1860 opens the picker at 07:00.
        int limitTime = rule.getEnd() % 1440;
        int limitHour = limitTime / 60;
        int limitMinute = limitTime % 60;

        TimePickerDialog timePickerDialog = createTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picked value always lies within one day, and clampEndTime then decides
                // whether it belongs to the next day.
                rule.setEnd(hourOfDay * 60 + minute);
                endTimeView.setText(rule.getEndTimeString(context));
                clampEndTime();
            }
        }, limitHour, limitMinute, true);
        timePickerDialog.setTitle(R.string.time_section_end_time);
        timePickerDialog.show();
        dialog = timePickerDialog;
    }

    private void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.preference_repeat);
        String[] dayArray = context.getResources()
                .getStringArray(R.array.week_hobby);
        // Labels and flags are shifted the same way so each checkbox lines up with its day;
        // onRepeatConfirmed reverses the shift.
        dayArray = WeekOrderHelper.shiftWeekLabels(dayArray);

        boolean[] selectedDays = buildDayFlags();
        // This array is passed to the dialog as its checked items, and the change and confirm
        // listeners read it again.
        final boolean[] finalSelectedDays = WeekOrderHelper.shiftWeekFlags(selectedDays);
        DialogInterface.OnMultiChoiceClickListener listener = (dialogInterface, which, isChecked)
                -> onRepeatItemChanged(finalSelectedDays, dialogInterface, which, isChecked);
        builder.setMultiChoiceItems(dayArray, finalSelectedDays, listener);
        DialogInterface.OnClickListener positiveListener = (dialogInterface, which)
                -> onRepeatConfirmed(finalSelectedDays, dialogInterface, which);
        builder.setPositiveButton(R.string.btn_confirm, positiveListener);
        builder.setNegativeButton(R.string.btn_cancel, null);
        final boolean[] unshiftSelectedDays = selectedDays;
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> onRepeatDialogShown(unshiftSelectedDays, dialogInterface));
        dialog.show();
        final ListView selectListView = dialog.getListView();
        selectListView.setFocusable(false);
        dialog.setView(selectListView);
        // Storing it lets onRepeatItemChanged reach the dialog's confirm button and lets onDestroy
        // dismiss it.
        this.dialog = dialog;
    }
}
