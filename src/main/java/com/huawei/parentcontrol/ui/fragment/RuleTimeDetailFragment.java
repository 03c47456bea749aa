/*
 * Backs an abstract screen for adding or editing one daily usable-time rule, covering its name,
 * repeat weekdays and total minutes per day. onCreate loads the rule from arguments or builds a
 * default, onCreateView inflates a layout picked by font scale, binds the rows and fills their
 * summaries from the rule. Each row click opens a dialog whose confirm writes into the shared rule
 * and refreshes that row's text. Subclasses implement saveRule and onRuleChanged, may override
 * onDeleteClick, and call saveAndClose, removeOverlappingDays and the report helpers. The field
 * dialog keeps the last alert dialog opened so onDestroy can dismiss it.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.WeekOrderHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import huawei.widget.HwErrorTipTextLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加/编辑可用时长规则
 */
public abstract class RuleTimeDetailFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = "RuleTimeDetailFragment";

    /**
     * Set from getActivity() in onCreate; it is null before that and when the fragment is
     * detached, which is why showTimeSetDialog checks it.
     */
    protected Context context;
    private TextView ruleNameView;
    private TextView repeatView;
    private TextView totalTimeView;
    protected Button deleteButton;
    /**
     * The single rule instance every dialog edits in place; subclasses read it when saving.
     */
    protected DailyTimeRule rule;

    /**
     * 时间滚轮
     */
    private TimePickerDialog timePickerDialog;

    /**
     * 时间滚轮中间部分
     */
    private TimePicker timePicker;

    /**
     * 弹出框
     */
    protected AlertDialog dialog;

    public abstract void onRuleChanged();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ParentControlLogger.logInfo(LOG_TAG, "step into onCreate");
        super.onCreate(savedInstanceState);
        context = getActivity();
        // With no arguments a new rule is being added, so it starts from the default rule named
        // with the localized work-day label; otherwise the rule passed under the key "mRule" is
        // edited.
        if (getArguments() == null) {
            rule = DailyTimeRule.getDefaultRule();
            rule.setRuleName(getString(R.string.work_day));
        } else {
            rule = (DailyTimeRule) SafeIntent.getFromBundle(getArguments(), "mRule");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onCreateView -> inflater is null");
            return null;
        }
        View view;
        // Large font scale swaps in the "older" layout, whose root and four extra dividers around
        // the repeat and total-time rows get the two-line divider styling.
        if(!CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.fragment_rule_time_detail, null);
        }else {
            view = inflater.inflate(R.layout.fragment_rule_time_detail_older, null);
            CommonUtils.setTwoOlderDivider(view);
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_repeat_next));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_totaltime_pre));
            CommonUtils.setTwoOlderDivider(view.findViewById(R.id.older_divider_totaltime_next));
        }
        // Listeners and view fields must be bound before updateSummary, which writes into those
        // fields.
        bindViews(view);
        updateSummary();
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismissing still-showing dialogs before the host goes away avoids leaking their windows;
        // nulling timePickerDialog makes a later showTimeSetDialog build a fresh one.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * 重命名/重复设置/总时长
     *
     * @param view 当前点击view
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onClick -> view is null");
            return;
        }

        // Dispatches on the ids registered in bindViews; the repeat and total-time rows also send
        // their numbered usage events after opening the dialog.
        switch (view.getId()) {
            case R.id.row_rule_name:
                showRuleNameDialog();
                break;
            case R.id.row_rule_repeat:
                showRepeatDialog();
                ReporterUtils.reportEvent(1211);
                break;
            case R.id.row_time_totaltime:
                showTimeSetDialog();
                ReporterUtils.reportEvent(1213);
                break;
            case R.id.btn_delete:
                onDeleteClick();
                break;
            default:
                ParentControlLogger.logError(LOG_TAG, "onItemClick -> unkown view clicked");
        }
    }

    /**
     * 设置每日可用总时长
     */
    private void showTimeSetDialog() {
        if (context == null) {
            ParentControlLogger.logError(LOG_TAG, "showTimeSetDialog context null");
            return;
        }
        TimedPickedLister timedPickedLister = new TimedPickedLister();
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(context, timedPickedLister, 0, 0, false);
            timePickerDialog.setTitle(R.string.per_day_time);
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(Boolean.TRUE);
            int dialogPadding = CommonUtils.dip2px(context, 24.0f);
            timePickerDialog.setView(timePicker, dialogPadding, 0, dialogPadding, 0);
        }
        // Only a stored rule (id zero or more) preloads its minutes, e.g. 90 gives hour 1 and
        // minute 30; for a new rule the picker keeps whatever it last showed.
        if (rule.getId() >= 0) {
            int minute = rule.getTotalTime();
            timePicker.setHour(minute / 60);
            timePicker.setMinute(minute % 60);
        }
        timePickerDialog.show();
    }

    private void showRuleNameDialog() {
        AlertDialog.Builder ruleNameDialogBuilder = new AlertDialog.Builder(context);
        ruleNameDialogBuilder.setTitle(R.string.new_edit_available_time_name);
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.add_ques_dialog, new LinearLayout(getContext()), false);
        HwErrorTipTextLayout textLayout = view.findViewById(R.id.cust_quest);
        // The input comes from the error-tip layout in the inflated view; the hint is cleared so
        // the field shows only the rule name.
        EditText ruleNameView = textLayout.getEditText();
        ruleNameView.setHint("");
        ruleNameDialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        ruleNameDialogBuilder.setView(view).setPositiveButton(R.string.btn_confirm, (dialog, which) ->
                onRuleNameConfirmed(ruleNameView, dialog, which));
        AlertDialog ruleNameDialog = ruleNameDialogBuilder.create();
        // The current name is filled in when the dialog is shown, not at build time, and only
        // while the fragment is still added.
        ruleNameDialog.setOnShowListener(dialog -> onRuleNameDialogShown(ruleNameView, dialog));
        ruleNameDialog.show();
        // The watcher disables confirm for blank text and trims names over 26 characters.
        ruleNameView.addTextChangedListener(new OnEditRuleNameTextWatcher(ruleNameDialog, ruleNameView));
        ruleNameView.requestFocus();
        // Stored so onDestroy can dismiss it; this replaces any earlier dialog reference.
        dialog = ruleNameDialog;
    }

    private void onRuleNameConfirmed(EditText ruleNameView, DialogInterface dialog, int which) {
        // Saves the raw typed text, so a name shown as the localized work-day label is stored as
        // that label text, not as "workday".
        rule.setRuleName(ruleNameView.getText().toString());
        this.ruleNameView.setText(rule.getRuleName());
    }

    private void onRuleNameDialogShown(EditText ruleNameView, DialogInterface dialog) {
        if (!isAdded()) {
            return;
        }
        // Cursor goes to the end so the user can append or delete straight away.
        ruleNameView.setText(formatRuleName(rule.getRuleName()));
        ruleNameView.setSelection(ruleNameView.getText().length());
    }

    /**
     * Maps the stored keys "workday" and "weekend" to localized labels and falls back to the
     * work-day label for null; any other name is shown unchanged.
     */
    private String formatRuleName(String src) {
        if ("workday".equals(src)) {
            return getString(R.string.work_day);
        } else if ("weekend".equals(src)) {
            return getString(R.string.rest_day);
        } else if (src == null) {
            ParentControlLogger.logError(LOG_TAG, "formateRuleName error");
            return getString(R.string.work_day);
        } else  {
            return src;
        }
    }

    /**
     * Tied to one rule-name dialog and its input; it toggles that dialog's positive button on
     * every edit.
     */
    private class OnEditRuleNameTextWatcher implements TextWatcher {

        private AlertDialog dialog;
        private EditText nameInput;

        private OnEditRuleNameTextWatcher(AlertDialog dialog, EditText nameInput) {
            this.dialog = dialog;
            this.nameInput = nameInput;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable string) {
            if (string == null) {
                ParentControlLogger.logWarn(LOG_TAG, "OnEditRuleNameTextWatcher -> afterTextChanged: string is null.");
                return;
            }
            if (((dialog == null) || (nameInput == null))) {
                return;
            }
            final Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (btn == null) {
                ParentControlLogger.logWarn(LOG_TAG, "OnEditRuleNameTextWatcher -> afterTextChanged: btn is null.");
                return;
            }
            // Whitespace-only text counts as empty and keeps confirm disabled.
            if (string.toString().trim().isEmpty()) {
                btn.setEnabled(false);
            } else {
                checkNameLength(nameInput, btn, string);
            }
        }
    }

    /**
     * Caps the name at 26 characters. Longer text is cut to the first 26 and the cursor moved to
     * the end; that setText re-enters the watcher, which enables the button for the 26-character
     * text, then the following setEnabled(false) leaves confirm disabled until the next edit. A
     * toast explains the limit.
     */
    private void checkNameLength(EditText nameInput, Button btn, Editable string) {
        if (string.length() > 26) {
            nameInput.setText(string.subSequence(0, 26));
            Selection.setSelection(nameInput.getText(), 26);
            btn.setEnabled(false);
            Toast.makeText(context, context.getResources().getString(R.string.time_rule_name_tips),
                    Toast.LENGTH_LONG).show();
        } else {
            btn.setEnabled(true);
        }
    }

    /**
     * 计算总时长并刷新视图
     */
    private class TimedPickedLister implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int hourDaily = timePicker.getHour();
            int minuteDaily = timePicker.getMinute();
            ParentControlLogger.logDebug(LOG_TAG, "onTimeChanged HOUR is: " + hourDaily + " MIN is: " + minuteDaily);
            int totaltime = hourDaily * 60 + minuteDaily;
            rule.setTotalTime(totaltime);
            totalTimeView.setText(TimeUtils.formatMinutesText(context, totaltime));
            timePickerDialog.dismiss();
        }
    }


    /**
     * Reports the rule's total split into hours and minutes, e.g. 135 becomes HOUR 2 and MIN 15,
     * under the event id passed in.
     */
    protected void reportTotalTime(int timeRuleTime) {
        if (rule == null) {
            return;
        }
        int totalTime = rule.getTotalTime();
        int hour = totalTime / 60;
        int min = totalTime % 60;
        Map<String, Object> params = ReporterUtils.buildParam("HOUR", hour);
        params.put("MIN", min);
        ReporterUtils.reportEventWithMap(timeRuleTime, params);
    }

    /**
     * 显示重复日期设置弹框
     */
    private void showRepeatDialog() {
        // Labels and flags are both shifted by WeekOrderHelper so the list shows the configured
        // week start; confirm unshifts the flags back to storage order.
        AlertDialog.Builder repeatDialogBuilder = new AlertDialog.Builder(context);
        repeatDialogBuilder.setTitle(R.string.preference_repeat);

        Resources resources = context.getResources();
        boolean[] repeatsBoolean = getSelectedDays();
        String[] repeats = resources.getStringArray(R.array.week_hobby);
        repeats = WeekOrderHelper.shiftWeekLabels(repeats);
        boolean[] shiftRepeatsBoolean = WeekOrderHelper.shiftWeekFlags(repeatsBoolean);
        // The shifted flag array is handed to the multi-choice list, which writes each toggle into
        // it, so the confirm and check handlers see the live selection through the same array.
        repeatDialogBuilder.setMultiChoiceItems(repeats, shiftRepeatsBoolean, (dialog, which, isChecked) ->
                onRepeatDialogMultiChecked(shiftRepeatsBoolean, dialog, which, isChecked));
        repeatDialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        repeatDialogBuilder.setPositiveButton(R.string.btn_confirm, (dialog, which) ->
                onRepeatDialogConfirm(shiftRepeatsBoolean, dialog, which));
        AlertDialog repeatDialog = repeatDialogBuilder.create();
        repeatDialog.setOnShowListener(dialog -> onRepeatDialogShowed(repeatsBoolean, dialog));
        repeatDialog.show();
        // The list view is made non-focusable and set as the dialog's view after showing.
        View listView = repeatDialog.getListView();
        listView.setFocusable(false);
        repeatDialog.setView(listView);
        dialog = repeatDialog;
    }

    private void onRepeatDialogShowed(boolean[] repeatsBoolean, DialogInterface dialog) {
        // Passes the unshifted initial flags; the any-day-checked test does not depend on order,
        // so the result matches the shifted array.
        updateConfirmButton(this.dialog, repeatsBoolean);
    }

    private void onRepeatDialogConfirm(boolean[] repeatsBoolean, DialogInterface dialog, int which) {
        // Converts display order back to storage order before saving to the rule, then refreshes
        // the repeat summary.
        boolean[] unShiftRepeatsBoolean = WeekOrderHelper.unshiftWeekFlags(repeatsBoolean);
        rule.setSelectDays(unShiftRepeatsBoolean);
        repeatView.setText(rule.getRepeatString(context));
    }

    private void onRepeatDialogMultiChecked(boolean[] repeatsBoolean, DialogInterface dialog, int which,
                                            boolean isChecked) {
        ParentControlLogger.logDebug(LOG_TAG, "showRepeatSetDialog -> which=" + which + ", isChecked=" + isChecked);
        // Re-evaluated on each toggle so confirm stays disabled while no day is checked.
        updateConfirmButton(this.dialog, repeatsBoolean);
    }

    /**
     * 获取当前已经选择的重复日期
     * @return 指定日期数组
     */
    private boolean[] getSelectedDays() {
        int dayNum = 7;
        boolean[] booleanArr = new boolean[dayNum];
        for (Integer daily : rule.getDayList()) {
            if ((daily != null) && (daily > 0) && (daily <= dayNum)) {
                booleanArr[daily - 1] = true;
            }
        }
        return booleanArr;
    }

    /**
     * Caches the three summary views and the delete button, and routes all four clickable rows to
     * onClick.
     */
    private void bindViews(View view) {
        totalTimeView = view.findViewById(R.id.summary_rule_time_totaltime);
        deleteButton = view.findViewById(R.id.btn_delete);
        ruleNameView = view.findViewById(R.id.summary_rule_name);
        repeatView = view.findViewById(R.id.summary_rule_time_repeat);
        view.findViewById(R.id.row_rule_name).setOnClickListener(this);
        view.findViewById(R.id.row_rule_repeat).setOnClickListener(this);
        view.findViewById(R.id.row_time_totaltime).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    private void updateSummary() {
        ruleNameView.setText(formatRuleName(rule.getRuleName()));
        repeatView.setText(rule.getRepeatString(context));
        totalTimeView.setText(TimeUtils.formatMinutesText(context, rule.getTotalTime()));
        // Delete starts hidden; subclasses that edit an existing rule can show it through the
        // protected field.
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * 点击删除按钮
     */
    protected  void onDeleteClick() {
        ParentControlLogger.logInfo(LOG_TAG, "onDeleteClick()");
    }


    /**
     * Saves first so the rule is persisted before the track record and before the activity
     * finishes.
     */
    public void saveAndClose() {
        saveRule();
        TrackHelper.recordTrack(context, "ACTION_04", String.valueOf(
                R.string.main_setting_time_title), null);
        finishActivity();
    }


    /**
     * Reports the rule's stored days value as the "repeat" field of the given event.
     */
    protected void reportRepeat(int timeRepeat) {
        if (rule == null) {
            return;
        }
        ReporterUtils.reportEventField(timeRepeat, "repeat", rule.getDays());
    }

    protected void finishActivity() {
        // Skips finish when the fragment is detached or the activity is already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Appends each item followed by the separator and then drops the last character, e.g. [2, 4]
     * with "," gives "2,4," then "2,4"; only a one-character separator is fully trimmed.
     */
    private String joinDays(List<Integer> list, String regex) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = list.size(); i < size; i++) {
            builder.append(list.get(i)).append(regex);
        }

        return builder.toString().substring(0, builder.toString().length() - 1);
    }

    /**
     * Removes this rule's days from every other stored daily rule so no weekday is covered twice.
     * A rule left with no days is deleted; otherwise its days string is rebuilt and only the
     * "days" column is updated, e.g. existing [1, 2, 3] against this rule's [3, 4] is saved as
     * "1,2". Returns true only if at least one rule was updated rather than deleted.
     */
    protected boolean removeOverlappingDays() {
        List<DailyTimeRule> ruleList = RulesDbHelper.getDailyRules(context);
        if (ruleList.isEmpty()) {
            return false;
        }

        boolean isChanged = false;
        for (DailyTimeRule existingRule : ruleList) {
            // Comparing ids skips the rule being edited; removeAll returns true only when some day
            // was actually taken out.
            if ((rule.getId() != existingRule.getId()) && existingRule.getDayList().removeAll(rule.getDayList())) {
                if (existingRule.getDayList().isEmpty()) {
                    RulesDbHelper.getInstance().deleteRule(context, existingRule.getId());
                    continue;
                }
                existingRule.setDays(joinDays(existingRule.getDayList(), ","));
                List<String> changeFields = new ArrayList<>(0);
                changeFields.add("days");
                RulesDbHelper.getInstance().updateDailyRules(context, existingRule, changeFields);
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Enables the positive button when any flag is true and disables it otherwise; it does nothing
     * if the dialog is missing, not showing or has no positive button yet.
     */
    private void updateConfirmButton(AlertDialog dialog, boolean[] repeatsBooleans) {
        if (dialog == null || !dialog.isShowing() || (repeatsBooleans == null)) {
            return;
        }
        Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (confirmButton == null) {
            return;
        }

        boolean enable = false;
        for (boolean bCheck : repeatsBooleans) {
            if (bCheck) {
                enable = true;
                break;
            }
        }

        if (!enable) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    protected abstract void saveRule();

}
