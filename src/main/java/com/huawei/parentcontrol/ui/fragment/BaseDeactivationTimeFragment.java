/*
 * Provides the shared page for editing one deactivation time rule. onCreate takes the rule from
 * the fragment arguments under "mRule", or starts from an empty rule, and onCreateView inflates a
 * normal or large-font layout and fills the begin, end and repeat summaries. Row clicks open a
 * time picker or a weekday dialog, and each one writes straight into mRule. Start and end are held
 * as minutes from midnight, and every picker change runs adjustEndTime so the end stays within the
 * 24 hours after the start. save() checks the edited rule against the stored rules, then either
 * shows a conflict toast or calls the subclass's persistRule and closes the activity.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.WeekOrderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.List;
import java.util.Map;

/**
 * A base or super class to define some common behav for manipulating deactivation time.
 */
public abstract class BaseDeactivationTimeFragment extends Fragment implements OnClickListener {
    /**
     * Rule being edited; every dialog callback changes it in place and the summaries are re-read
     * from it, so it has to be set in onCreate before any view is built.
     */
    protected DeactivationTimeRule mRule;
    protected Context mActivity;
    protected Button mDeleteButton;
    /**
     * Most recent dialog opened by this page or a subclass; each new dialog replaces it, and
     * onDestroy dismisses it if it is still showing.
     */
    protected AlertDialog mDialog;

    private TextView mBeginTimeText;
    private TextView mEndTimeText;
    private TextView mRepeatText;

    /**
     * Builds a TimePickerDialog whose content is a separately created TimePicker, seeded with the
     * same hour, minute and 24-hour mode. The dialog's callback reads the values from that
     * replacement picker rather than from its own parameters, then passes them to the caller's
     * listener if one was given.
     */
    private TimePickerDialog createTimePicker(Context context, final OnTimeSetListener onTimeSetListener,
        int hourOfDay, int minuteOfHour, boolean is24Hour) {
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minuteOfHour);
        timePicker.setIs24HourView(is24Hour);

        TimePickerDialog picker = new TimePickerDialog(context, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // Values are read from the custom picker because setView below makes it the picker
                // shown in the dialog.
                int pickedHour = timePicker.getHour();
                int pickedMinute = timePicker.getMinute();
                if (onTimeSetListener != null) {
                    onTimeSetListener.onTimeSet(timePicker, pickedHour, pickedMinute);
                }
            }
        }, hourOfDay, minuteOfHour, is24Hour);

        // Start and end padding are resolved through CommonUtils from the given attribute id and
        // dimen resource; vertical padding is zero.
        int paddingStart = CommonUtils.getHwAttrDimenValue(context,
                33620168, R.dimen.androidhwext_attr_max_padding_start);
        int paddingEnd = CommonUtils.getHwAttrDimenValue(context,
                33620170, R.dimen.androidhwext_attr_max_padding_end);
        picker.setView(timePicker, paddingStart, 0, paddingEnd, 0);
        return picker;
    }

    /**
     * Turns the rule's day list into seven flags where a day value d from 1 to 7 sets index d-1.
     * Null and out-of-range values are skipped, so [1, 3, 9] gives true at indexes 0 and 2 only,
     * and duplicates set the same flag again.
     */
    private boolean[] buildDayFlags() {
        boolean[] flags = new boolean[7];
        for (Integer day : mRule.getDayList()) {
            if (day != null && day > 0 && day <= flags.length) {
                flags[day - 1] = true;
            }
        }
        return flags;
    }

    /**
     * Subclass hook that stores mRule; save() calls it only after hasConflict() returns false.
     */
    protected abstract void persistRule();

    /* init: */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached activity, used as the Context for every dialog, string lookup and helper call
        // below.
        mActivity = getActivity();
        if (getArguments() != null) {
            // Edit pages pass the rule through newInstance under "mRule"; with no arguments the
            // page starts from an empty rule.
            mRule = (DeactivationTimeRule) SafeIntent.getParcelable(getArguments(), "mRule");
        } else {
            mRule = DeactivationTimeRule.getEmptyRule();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, and bindViews and the summary update
        // are skipped.
        if (inflater == null) {
            ParentControlLogger.logWarn("DeactivationTimeDetailFragment", "onCreateView -> inflater is null");
            return null;
        }
        View view;
        // Large font scale switches to a layout with extra dividers around each row; both layouts
        // must provide the same row, summary and delete ids, since bindViews looks them up without
        // null checks.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.fragment_deactivation_time_detail_older, null);
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_begin_time_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_begin_time_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_end_time_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_end_time_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_next));
        } else {
            view = inflater.inflate(R.layout.fragment_deactivation_time_detail, null);
        }

        // Binding has to come first, because updateSummaryViews writes into the fields set here.
        bindViews(view);
        updateSummaryViews();
        return view;
    }

    @Override
    public void onDestroy() {
        // The open dialog is dismissed before the fragment is destroyed, so it is not left
        // attached to a finishing activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    private void bindViews(View view) {
        mBeginTimeText = view.findViewById(R.id.tv_summary_begin_time);
        mEndTimeText = view.findViewById(R.id.tv_summary_end_time);
        mRepeatText = view.findViewById(R.id.tv_summary_repeat);
        mDeleteButton = view.findViewById(R.id.btn_delete);

        // Locale text direction keeps the time and day summaries laid out correctly for
        // right-to-left languages.
        mBeginTimeText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        mEndTimeText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        mRepeatText.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        // The fragment handles all four clicks itself, and onClick routes them by view id.
        view.findViewById(R.id.row_begin_time).setOnClickListener(this);
        view.findViewById(R.id.row_end_time).setOnClickListener(this);
        view.findViewById(R.id.row_repeat).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    private void updateSummaryViews() {
        mBeginTimeText.setText(mRule.getStartTimeString());
        mEndTimeText.setText(mRule.getEndTimeString(mActivity));
        mRepeatText.setText(mRule.getRepeatString(mActivity));
        // The delete button starts hidden; edit subclasses show it again in onViewCreated, which
        // runs after onCreateView.
        mDeleteButton.setVisibility(View.GONE);
    }

    /* implement interface OnClickListener */
    @Override
    public void onClick(View v) {
        if (v == null) {
            ParentControlLogger.logWarn("DeactivationTimeDetailFragment", "onClick -> view is null");
            return;
        }
        switch (v.getId()) {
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
                ParentControlLogger.logError("DeactivationTimeDetailFragment", "onItemClick -> unkown view clicked");
                break;
        }
    }

    /**
     * The base version only logs; subclasses override it to confirm and delete, and call super
     * first.
     */
    protected void onDeleteClick() {
        ParentControlLogger.logDebug("DeactivationTimeDetailFragment", "onDeleteClick -> ");
    }

    /**
     * Enables the confirm button only while at least one flag is set, so it is disabled when no
     * weekday is checked. Nothing happens if the dialog is null or hidden, if the flags are null
     * or if the button is missing.
     */
    private void updateConfirmEnabled(AlertDialog dialog, boolean[] checkedFlags) {
        if (dialog == null || !dialog.isShowing() || checkedFlags == null) {
            return;
        }
        Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (confirmButton == null) {
            return;
        }
        boolean enabled = false;
        for (boolean checked : checkedFlags) {
            if (checked) {
                enabled = true;
                break;
            }
        }
        if (enabled) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Start is minutes from midnight, so 1290 splits into 21:30.
     */
    private void showBeginTimePicker() {
        int hourOfDay = mRule.getStart() / 60;
        int minuteOfHour = mRule.getStart() % 60;
        TimePickerDialog picker = createTimePicker(mActivity, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // The picked time becomes minutes again, so 7:15 gives 435; the end is then
                // re-checked against the new start.
                mRule.setStart(hourOfDay * 60 + minuteOfHour);
                mBeginTimeText.setText(mRule.getStartTimeString());
                adjustEndTime();
            }
            // true means that using 24 hour format.
        }, hourOfDay, minuteOfHour, true);
        picker.setTitle(R.string.time_section_begin_time);
        picker.show();
        mDialog = picker;
    }

    private void showEndTimePicker() {
        // The end may be stored past midnight, so it is folded back into one day first; an end of
        // 1890 opens the picker at 07:30.
        int minutes = mRule.getEnd() % (24 * 60);
        int hourOfDay = minutes / 60;
        int minuteOfHour = minutes % 60;
        TimePickerDialog picker = createTimePicker(mActivity, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // The picked end is at most 1439 here; adjustEndTime adds a day if it is not after
                // the start.
                mRule.setEnd(hourOfDay * 60 + minuteOfHour);
                mEndTimeText.setText(mRule.getEndTimeString(mActivity));
                adjustEndTime();
            }
            // true means that using 24 hour format.
        }, hourOfDay, minuteOfHour, true);
        picker.setTitle(R.string.time_section_end_time);
        picker.show();
        mDialog = picker;
    }

    /**
     * Keeps the end within the 24 hours after the start. An end at or before the start moves to
     * the next day: start 1320 (22:00) and end 420 (07:00) become end 1860. An end more than a day
     * after the start is pulled back by 1440: start 60 and end 1560 become end 120. The end
     * summary is refreshed only when the end changes.
     */
    private void adjustEndTime() {
        if (mRule.getEnd() <= mRule.getStart()) {
            mRule.setEnd(mRule.getEnd() + 24 * 60);
            mEndTimeText.setText(mRule.getEndTimeString(mActivity));
        } else if (mRule.getEnd() - mRule.getStart() > 24 * 60) {
            mRule.setEnd(mRule.getEnd() - 24 * 60);
            mEndTimeText.setText(mRule.getEndTimeString(mActivity));
        }
    }

    private void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.preference_repeat);
        String[] weekHobbyArray = mActivity.getResources().getStringArray(R.array.week_hobby);
        // Labels and flags are both shifted by WeekOrderHelper so that the list order matches the
        // checked states; the confirm handler unshifts the flags before storing them.
        weekHobbyArray = WeekOrderHelper.shiftWeekLabels(weekHobbyArray);
        boolean[] flags = buildDayFlags();
        final boolean[] checkedFlags = WeekOrderHelper.shiftWeekFlags(flags);
        // The dialog writes each toggle into checkedFlags in place, so the confirm-button check
        // and the confirm handler both read the user's current choices.
        builder.setMultiChoiceItems(weekHobbyArray, checkedFlags, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                ParentControlLogger.logDebug("DeactivationTimeDetailFragment", "showRepeatSetDialog -> which=" + which
                        + ", isChecked=" + isChecked);
                updateConfirmEnabled(mDialog, checkedFlags);
            }
        });
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flags return to the rule's own day order before they are stored; cancel leaves
                // mRule unchanged.
                boolean[] selectDays = WeekOrderHelper.unshiftWeekFlags(checkedFlags);
                mRule.setSelectDays(selectDays);
                mRepeatText.setText(mRule.getRepeatString(mActivity));
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        AlertDialog dialog = builder.create();
        // Applies the days check when the dialog first appears, setting the confirm button's
        // starting state.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                updateConfirmEnabled(mDialog, flags);
            }
        });
        dialog.show();
        ListView listView = dialog.getListView();
        listView.setFocusable(false);
        dialog.setView(listView);
        mDialog = dialog;
    }

    /* save-exit: */
    public void save() { // save to database, or show conflict toast.
        if (hasConflict()) {
            Toast.makeText(mActivity, R.string.new_deactivation_time_conflict_toast, Toast.LENGTH_LONG).show();
        } else {
            persistRule();
            TrackHelper.recordTrack(mActivity, "ACTION_04", String.valueOf(R.string.new_deactivation_time_title),
                    null);
            finishPage();
        }
    }

    /**
     * Each subclass decides what leaving the page does, such as asking whether to save edits.
     */
    public abstract void handleExit();

    /**
     * Finishes the host activity unless the fragment is detached or the activity is already
     * finishing.
     */
    protected void finishPage() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Normalizes mRule's time sections first, then compares it with every stored rule except the
     * one with the same id, so an edited rule is not compared with its own saved copy. Returns
     * false when no rules are stored.
     */
    protected boolean hasConflict() {
        mRule.refreshTimeSectionsAfterModified();
        List<DeactivationTimeRule> rules = DeactivationTimeHelper.getRules(mActivity);
        if (rules.isEmpty()) {
            return false;
        }
        for (DeactivationTimeRule r : rules) {
            if (mRule.getId() != r.getId()) {
                if (mRule.isConflict(r)) {
                    return true;
                }
            }
        }
        return false;
    }

    /* report */
    protected final void reportEvent(int reportId) {
        Map<String, Object> params = ReporterUtils.buildParam("start", mRule.getStart());
        params.put("end", mRule.getEnd());
        params.put("repeat", mRule.getDays());
        ReporterUtils.reportEventWithMap(reportId, params);
    }
}
