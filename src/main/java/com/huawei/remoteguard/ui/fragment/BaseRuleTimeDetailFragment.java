/*
 * Edits one daily screen-time rule (name, repeat days, minutes per day) for a student, using
 * arguments that carry the rule, the parent id and the student id. onCreate loads the rule, and
 * onCreateView binds the three summary rows. Tapping a row opens a rename, weekday or time-picker
 * dialog; its confirm button writes into the shared rule field and refreshes that row's text.
 * Nothing is persisted here: subclasses implement saveRule, which saveAndExit calls before
 * recording a track and finishing the activity. resolveConflictDays and the report helpers support
 * those subclasses, and the dialog references let onDestroy close open dialogs.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.helper.WeekOrderHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import huawei.widget.HwErrorTipTextLayout;

import java.util.List;
import java.util.Map;

public abstract class BaseRuleTimeDetailFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ParentRuleTimeDetailFragment";

    /**
     * Maximum rule-name length in chars; longer input is cut back to this many.
     */
    private static final int QUE_MAXLEN_LIMIT = 26;

    private static final int MAX_DAYS = 7;

    private static final int MINUTES_PER_HOUR = 60;

    protected String parentId;
    protected String studentId;
    protected DailyTimeRule rule;
    protected List<DailyTimeRule> rules;
    protected Context context;
    protected Button deleteButton;
    /**
     * Most recently opened rename or repeat dialog; onDestroy dismisses it if it is still showing.
     */
    protected AlertDialog dialog;
    private TextView nameView;
    private TextView repeatView;
    private TextView totalTimeView;
    private TimePickerDialog timePickerDialog;

    private TimePicker timePicker;

    /**
     * Keeps the rename dialog's confirm button in step with the typed name: disabled while the
     * trimmed text is empty, otherwise decided by limitRuleNameLength.
     */
    private class RuleNameWatcher implements TextWatcher {
        private EditText nameField;

        private AlertDialog dialog;

        private RuleNameWatcher(AlertDialog dialog, EditText nameField) {
            this.dialog = dialog;
            this.nameField = nameField;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable == null) {
                ParentControlLogger.logWarn(TAG, "OnEditRuleNameTextWatcher -> afterTextChanged: string is null.");
                return;
            }
            String inputString = editable.toString().trim();

            if (dialog != null && nameField != null) {
                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn == null) {
                    ParentControlLogger.logWarn(TAG, "OnEditRuleNameTextWatcher -> afterTextChanged: btn is null.");
                    return;
                }
                // Only whitespace counts as empty here, but the length limit below measures the
                // untrimmed text.
                if (inputString.isEmpty()) {
                    btn.setEnabled(false);
                } else {
                    limitRuleNameLength(nameField, btn, editable);
                }
            }
        }
    }

    /**
     * Example: a 30-char paste is cut to its first 26 chars, the caret goes to the end and a toast
     * explains the limit. setText re-enters the watcher with the 26-char text, which enables the
     * button; the disable that follows then leaves it off until the next edit.
     */
    private void limitRuleNameLength(EditText customQuest, Button btn, Editable editable) {
        if (editable.length() > QUE_MAXLEN_LIMIT) {
            customQuest.setText(editable.subSequence(0, QUE_MAXLEN_LIMIT));
            Selection.setSelection(customQuest.getText(), QUE_MAXLEN_LIMIT);
            btn.setEnabled(false);
            Toast.makeText(context, context.getResources().getString(R.string.time_rule_name_tips),
                Toast.LENGTH_LONG).show();
        } else {
            btn.setEnabled(true);
        }
    }

    private void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.preference_repeat);
        String[] weekList = context.getResources().getStringArray(R.array.week_hobby);
        weekList = WeekOrderHelper.shiftWeekLabels(weekList);
        // Stored day numbers run 1 to 7 and map to index day-1, so day 3 sets index 2; null or
        // out-of-range entries are skipped.
        boolean[] selectDays = new boolean[MAX_DAYS];
        for (Integer day : rule.getDayList()) {
            if (day == null || day <= 0 || day > MAX_DAYS) {
                continue;
            }
            selectDays[day - 1] = true;
        }
        // The dialog shows labels and flags in the order given by WeekOrderHelper; the confirm
        // handler converts the flags back with unshiftWeekFlags before storing them.
        boolean[] displaySelectDays = WeekOrderHelper.shiftWeekFlags(selectDays);
        // AlertDialog writes each tick into displaySelectDays in place, so this array holds the
        // live selection that both the button check and the confirm handler read.
        DialogInterface.OnMultiChoiceClickListener listener = (dialog, which, isChecked) -> {
            ParentControlLogger.logInfo(TAG, "showRepeatSetDialog -> which=" + which + ", isChecked=" + isChecked);
            updateConfirmButton(this.dialog, displaySelectDays);
        };
        builder.setMultiChoiceItems(weekList, displaySelectDays, listener);
        // The rule changes only on confirm; cancel leaves its days as they were.
        builder.setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
            boolean[] selectedDays = WeekOrderHelper.unshiftWeekFlags(displaySelectDays);
            rule.setSelectDays(selectedDays);
            repeatView.setText(rule.getRepeatString(context));
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener((dialog) -> {
            updateConfirmButton(this.dialog, selectDays);
        });
        alertDialog.show();
        ListView listView = alertDialog.getListView();
        listView.setFocusable(false);
        alertDialog.setView(listView);
        // Kept so that onDestroy can dismiss it and the item listener above can reach this
        // dialog's confirm button.
        this.dialog = alertDialog;
    }

    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.new_edit_available_time_name);
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout root = new LinearLayout(getContext());
        View view = layoutInflater.inflate(R.layout.add_ques_dialog, root, false);

        HwErrorTipTextLayout customQuest = view.findViewById(R.id.cust_quest);
        EditText editText = customQuest.getEditText();
        editText.setHint("");
        // Stores the text exactly as typed, untrimmed; the watcher only disables confirm for blank
        // or over-long input.
        builder.setView(view).setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
            rule.setRuleName(editText.getText().toString());
            nameView.setText(rule.getRuleName());
        });
        builder.setNegativeButton(R.string.btn_cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener((dialog) -> {
            // getString inside formatRuleName needs the fragment attached, hence the guard; the
            // stored keys workday and weekend are shown under their localized names.
            if (isAdded()) {
                editText.setText(formatRuleName(rule.getRuleName()));
                editText.setSelection(editText.getText().length());
            }
        });
        alertDialog.show();
        editText.addTextChangedListener(new RuleNameWatcher(alertDialog, editText));
        editText.requestFocus();
        this.dialog = alertDialog;
    }

    private void showTimeDialog() {
        if (context == null) {
            ParentControlLogger.logError(TAG, "showTimeSetDialog context null");
            return;
        }

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The values come from the custom TimePicker set as the dialog's view below, not
                // from the listener's hour and minute arguments.
                int hours = timePicker.getHour();
                int minutes = timePicker.getMinute();
                ParentControlLogger.logInfo(TAG, "onTimeChanged HOUR is: " + hours + " MIN is: " + minutes);
                // Example: 2 h 30 min gives 2 * 60 + 30 = 150 minutes, stored as the rule's daily
                // total.
                int totalTime = hours * MINUTES_PER_HOUR + minutes;
                rule.setTotalTime(totalTime);
                totalTimeView.setText(TimeUtils.formatMinutesText(context, totalTime));
                timePickerDialog.dismiss();
            }
        };
        // The dialog and its 24-hour picker are built once and reused on later taps, so the picker
        // keeps its last value between openings.
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(context, onTimeSetListener, 0, 0, false);
            timePickerDialog.setTitle(R.string.per_day_time);
            timePicker = new TimePicker(context);
            boolean is24HourView = true;
            timePicker.setIs24HourView(is24HourView);
            int paddingHorizontal = CommonUtils.dip2px(context, 24.0F);
            int paddingVertical = 0;
            timePickerDialog.setView(timePicker, paddingHorizontal, paddingVertical, paddingHorizontal,
                paddingVertical);
        }
        // Only a rule with id 0 or above preloads its total, e.g. 150 minutes sets 2 h and 30 min;
        // otherwise the picker keeps whatever value it already holds.
        if (rule.getId() >= 0) {
            int totalTime = rule.getTotalTime();

            timePicker.setHour(totalTime / MINUTES_PER_HOUR);
            timePicker.setMinute(totalTime % MINUTES_PER_HOUR);
        }
        timePickerDialog.show();
    }

    /**
     * Maps the stored keys workday and weekend to localized names, turns null into the workday
     * name and returns any other name unchanged.
     */
    private String formatRuleName(String ruleName) {
        if ("workday".equals(ruleName)) {
            ruleName = getString(R.string.work_day);
        } else if ("weekend".equals(ruleName)) {
            ruleName = getString(R.string.rest_day);
        } else if (ruleName == null) {
            ParentControlLogger.logError(TAG, "formateRuleName error");
            ruleName = getString(R.string.work_day);
        }
        return ruleName;
    }

    /**
     * Appends each id followed by the separator, then drops the last char to remove the trailing
     * one-char separator, e.g. [3, 5] with "," gives "3,5". The only caller passes a non-empty
     * list.
     */
    private String joinDays(List<Integer> daysList, String seperator) {
        StringBuilder daysBuilder = new StringBuilder();
        for (int i = 0, size = daysList.size(); i < size; i++) {
            daysBuilder.append(daysList.get(i)).append(seperator);
        }
        return daysBuilder.toString().substring(0, daysBuilder.toString().length() - 1);
    }

    /**
     * Enables confirm only when at least one day is ticked, so seven false flags disable it; does
     * nothing when the dialog is missing, not showing or has no button yet.
     */
    private void updateConfirmButton(AlertDialog ad, boolean[] itemsCheckState) {
        if (ad == null || !ad.isShowing() || itemsCheckState == null) {
            return;
        }
        Button positiveButton = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton == null) {
            return;
        }
        boolean isAny = false;
        for (boolean bChecked : itemsCheckState) {
            if (bChecked) {
                isAny = true;
                break;
            }
        }
        if (isAny) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
    }

    /**
     * All four rows report to onClick, which dispatches on the view id.
     */
    private void bindViews(View view) {
        nameView = view.findViewById(R.id.summary_rule_name);
        repeatView = view.findViewById(R.id.summary_rule_time_repeat);
        totalTimeView = view.findViewById(R.id.summary_rule_time_totaltime);
        deleteButton = view.findViewById(R.id.btn_delete);
        view.findViewById(R.id.row_rule_name).setOnClickListener(this);
        view.findViewById(R.id.row_rule_repeat).setOnClickListener(this);
        view.findViewById(R.id.row_time_totaltime).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    private void refreshViews() {
        nameView.setText(formatRuleName(rule.getRuleName()));
        repeatView.setText(rule.getRepeatString(context));
        totalTimeView.setText(TimeUtils.formatMinutesText(context, rule.getTotalTime()));
        // The delete button always starts hidden here.
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Sends event 2837 with the rule's name, total minutes, day string, change flag, the type
     * given by the caller and the anonymized student id; nothing is sent while rule is null.
     */
    protected void reportRuleChange(boolean isChanged, String type) {
        DailyTimeRule mRule = rule;
        if (mRule == null) {
            return;
        }
        String ruleName = mRule.getRuleName();
        int totalTime = mRule.getTotalTime();
        String day = mRule.getDays();
        Map<String, Object> map = ReporterUtils.buildParam("NAME", ruleName);
        map.put("TOTALTIME", totalTime);
        map.put("DAILY", day);
        map.put("ISCHANGED", String.valueOf(isChanged));
        map.put("TYPE", type);
        map.put("USERID", ReporterUtils.anonymizeId(studentId));
        ReporterUtils.reportEventWithContent(2837, map);
    }

    /**
     * Finishes the host activity unless the fragment is detached or the activity is already
     * finishing.
     */
    protected void finishIfAttached() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Removes this rule's days from the other stored rules; a rule left without days is deleted.
     *
     * @return true if another rule was updated
     */
    protected boolean resolveConflictDays() {
        boolean isConflict = false;
        // Every stored rule for this parent and student, possibly including this rule itself,
        // which the id check below skips.
        List<DailyTimeRule> timeRules = ParentDailyTimeRuleDbHelper.getInstance().getRuleTime(parentId, studentId);
        if (timeRules.isEmpty()) {
            return false;
        }

        for (DailyTimeRule item : timeRules) {
            // removeAll returns true only when the other rule shared a day with this one. Example:
            // this rule has days 1,2 and another has 2,3, so the other keeps 3 and is saved with
            // days "3". Had the other held only 1,2, it would be deleted, and deletion does not
            // set the return flag.
            if (rule.getId() != item.getId() && item.getDayList().removeAll(rule.getDayList())) {
                    if (item.getDayList().isEmpty()) {
                        ParentDailyTimeRuleDbHelper.getInstance().deleteRuleTime(parentId, studentId, item);
                        ParentControlLogger.logInfo(TAG, "handleConflictDays : deleteRuleTime");
                        continue;
                    }
                    item.setDays(joinDays(item.getDayList(), ","));
                    ParentDailyTimeRuleDbHelper.getInstance().updateRulesTime(context, parentId, studentId, item);
                    isConflict = true;
            }
        }
        return isConflict;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.row_rule_name:
                showRenameDialog();
                break;
            case R.id.row_rule_repeat:
                showRepeatDialog();
                // The repeat and time rows also report a click event after opening their dialog.
                ReporterUtils.reportEvent(1211);
                break;
            case R.id.row_time_totaltime:
                showTimeDialog();
                ReporterUtils.reportEvent(1213);
                break;
            case R.id.btn_delete:
                onDeleteClick();
                break;
            default:
                ParentControlLogger.logError(TAG, "onItemClick -> unkown view clicked");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ParentControlLogger.logInfo(TAG, "step into onCreate");
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for every dialog, toast and resource lookup.
        this.context = getActivity();
        if (getArguments() != null) {
            rule = (DailyTimeRule)SafeIntent.getFromBundle(getArguments(), "mRule");
            parentId = getArguments().getString("mParentId");
            studentId = getArguments().getString("mStudentId");
            // The student's full rule list, used only by reportRuleCount.
            rules = ParentDailyTimeRuleDbHelper.getInstance().getRuleTimeByStudentId(studentId);
        } else {
            // Without arguments, a default rule carrying the localized workday name is used, and
            // the parent and student ids stay null.
            rule = DailyTimeRule.getDefaultRule();
            rule.setRuleName(getString(R.string.work_day));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View view;
        // Large font scale picks a separate layout whose dividers are adjusted one by one.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.fragment_rule_time_detail_older, null);
            CommonUtils.setTwoOlderDivider(view);
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_totaltime_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_totaltime_next));
        } else {
            view = inflater.inflate(R.layout.fragment_rule_time_detail, null);
        }
        bindViews(view);
        // refreshViews needs the views from bindViews and the rule from onCreate, so this order
        // must hold.
        refreshViews();

        return view;
    }

    public abstract void onRuleSaved();

    @Override
    public void onDestroy() {
        // Dismisses any dialog still on screen before the fragment is destroyed, so no dialog
        // window outlives it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Only logs; subclasses may override it to handle the delete button.
     */
    protected void onDeleteClick() {
        ParentControlLogger.logInfo(TAG, "onDeleteClick()");
    }

    protected abstract void saveRule();

    /**
     * saveRule runs first so the rule is stored before the activity finishes.
     */
    public void saveAndExit() {
        saveRule();
        TrackHelper.recordTrack(
            context, "ACTION_04", String.valueOf(R.string.main_setting_time_title), null);
        finishIfAttached();
    }

    /**
     * Sends event 2838 with the number of rules loaded in onCreate and this rule's string form;
     * skipped when either is missing or the list is empty.
     */
    protected void reportRuleCount() {
        if (rule != null && rules != null && !rules.isEmpty()) {
            Map<String, Object> map = ReporterUtils.buildParam("RULECOUNT", rules.size());
            map.put("NOWRULES", rule.toString());
            map.put("USERID", ReporterUtils.anonymizeId(studentId));
            ReporterUtils.reportEventWithContent(2838, map);
        }
    }
}
