/*
 * Edits one of two paired rules, picked by setRule as index 1 or 2, shown as three tappable rows
 * for name, repeat days and total time. The rows are built only when setRule ran before
 * onActivityCreated. Each row opens a dialog whose confirm writes into the in-memory rule: a name
 * editor, a multi-choice day picker, or a 24-hour time picker used as a duration in minutes.
 * Choosing days for this rule removes them from the other rule, so onOK writes the name, day and
 * total_time keys of both rules through RulesPoviderHelper, while onCancel only reports. Each
 * confirm also sends a report whose event code depends on the rule index.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.helper.provider.RulesPoviderHelper;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.ArrayList;

/**
 * Fragment Display DayAndTime Rules
 */
public class DayAndTimeFragment extends Fragment {

    /**
     * Display name shown in the name row; getName fills it with a fallback, and it is the name
     * dialog's starting text.
     */
    private String mName;

    /**
     * Allowed total time in minutes, copied from the rule in setRule and replaced by the time
     * picker.
     */
    private int mTotalTime;

    /**
     * Seven flags, one per position of the week_hobby list; set by initWeekSelected and replaced
     * only when the day dialog is confirmed.
     */
    private boolean[] mSelected;

    private String[] mWeekDays;

    private ControlRules mRule;

    /**
     * The second rule of the pair; it loses any day chosen for mRule and is saved alongside it in
     * onOK.
     */
    private ControlRules mRuleAnother;

    private TimePickerDialog mTimePickerDlog;

    /**
     * Stays -1 until setRule is called, and while it is -1 onActivityCreated builds no views.
     */
    private int mRuleIndex = -1;

    View mViewName;

    View mViewRepeat;

    View mViewTotalTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i("DayAndTimeFragment", "onCreate ->> begin. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.day_time_fragment, container, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mRuleIndex != -1) {
            initWeekSelected();
            //View UI
            initViews();
        }
    }

    public void setRule (int ruleIndex, ArrayList<ControlRules> rulesArray) {
        mRuleIndex = ruleIndex;
        // rule index is 1 (weekday) or 2 (weekend); the other rule is the remaining one
        mRule = rulesArray.get(mRuleIndex - 1);
        // For index 1 this gives mRule = list[0] and mRuleAnother = list[1]; for index 2 it gives
        // list[1] and list[0].
        mRuleAnother = rulesArray.get(2 - mRuleIndex);
        mTotalTime = mRule.getTotalTime();
    }

    public void onOK() {
        // Reports the current rule's settings, under an event code chosen by rule index, before
        // saving.
        if (mRuleIndex == 1) {
            ReporterUtils.report(getActivity(), 111, getDayAndTimeSettings(mRule));

        } else {
            ReporterUtils.report(getActivity(), 114, getDayAndTimeSettings(mRule));
        }

        ArrayList<String> keys = new ArrayList<>();
        keys.add("name");
        keys.add("day");
        keys.add("total_time");
        RulesPoviderHelper.getInstance().updateRules(getActivity(), mRule, keys);
        // The other rule is saved too because dayListHandle may have removed days from it.
        RulesPoviderHelper.getInstance().updateRules(getActivity(), mRuleAnother, keys);
    }


    private void initViewPrefs(View view, String title, String summay) {
        TextView titleView = (TextView) view.findViewById(R.id.rule_title);
        TextView summaryView = (TextView) view.findViewById(R.id.rule_summary);
        titleView.setText(title);
        summaryView.setText(summay);
    }

    private void setSummary(View view, String summay) {
        TextView summaryView = (TextView) view.findViewById(R.id.rule_summary);
        summaryView.setText(summay);
    }

    private void initViews() {
        // Rows are added to the activity's day_time_fragment layout; each row gets a string
        // resource id as its view id so mOnClickListener can tell them apart.
        LinearLayout mMainView = (LinearLayout) getActivity().findViewById(R.id.day_time_fragment);
        mViewName = View.inflate(getActivity(), R.layout.rule_preference_item, null);
        mViewName.setId(R.string.preference_name);
        mViewRepeat = View.inflate(getActivity(), R.layout.rule_preference_item, null);
        mViewRepeat.setId(R.string.preference_repeat);
        mViewTotalTime = View.inflate(getActivity(), R.layout.rule_preference_nobash_item, null);
        mViewTotalTime.setId(R.string.text_rule_note);

        mViewName.setOnClickListener(mOnClickListener);
        mViewRepeat.setOnClickListener(mOnClickListener);
        mViewTotalTime.setOnClickListener(mOnClickListener);

        mMainView.addView(mViewName);
        mMainView.addView(mViewRepeat);
        mMainView.addView(mViewTotalTime);

        initViewPrefs(mViewName, getString(R.string.preference_name), getName());
        initViewPrefs(mViewRepeat, getString(R.string.preference_repeat), getReptSummary(mSelected));
        initViewPrefs(mViewTotalTime, getString(R.string.text_rule_note),
                TimeUtils.formatMinsToHourandMin(getActivity(), mTotalTime));
    }

    /**
     * An empty stored name falls back to the weekday or weekend label by rule index; the result is
     * cached in mName.
     */
    private String getName() {

        if (mRule.getName().equals("")) {
            if (mRuleIndex == 1) {
                mName = getString(R.string.weekday);
            } else {
                mName = getString(R.string.weekend);
            }
        } else {
            mName = mRule.getName();
        }
        return mName;

    }

    private void initWeekSelected() {
        // Leaves mSelected and mWeekDays unset when the rule has no day list.
        if (mRule == null || mRule.getDaySection() == null || mRule.getDaySection().getDays() == null) {
            return;
        }
        ArrayList<Integer> daysList = mRule.getDaySection().getDays();
        mSelected = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // Position i is mapped to a day id through CommonUtils.option2DayID and checked
            // against the rule's stored days.
            if (daysList.contains(CommonUtils.option2DayID(i))) {
                mSelected[i] = true;

            } else {
                mSelected[i] = false;
            }
            Logger.d("DayAndTimeFragment", "i= "+ i + " mSelected[i]= " + mSelected[i]);
        }
        // Labels come from the same array the day dialog lists, so mWeekDays[i] names the day
        // flagged by mSelected[i].
        mWeekDays = getActivity().getResources().getStringArray(R.array.week_hobby);
    }

    private void showMultiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title));

        // The dialog ticks and unticks entries in this copy, so Cancel leaves mSelected untouched
        // and only Confirm copies it back.
        final boolean[] selected = mSelected.clone();
        builder.setMultiChoiceItems(R.array.week_hobby, selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                Logger.d("DayAndTimeFragment", "showMultiDialog() which is " + which);
            }
        });
        builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelected = selected.clone();

                // dayListHandle reads the new mSelected, so it must run after the copy above.
                dayListHandle();
                setSummary(mViewRepeat, getReptSummary(mSelected));
                if (mRuleIndex == 1) {
                    ReporterUtils.report(getActivity(), 213, getReptSummary(mSelected));
                } else {
                    ReporterUtils.report(getActivity(), 217, getReptSummary(mSelected));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), null);
        builder.create().show();
    }

    private void showNameEditDialog() {

        View editView = View.inflate(getActivity(), R.layout.dialog_edit_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText edit = (EditText) editView.findViewById(R.id.input);
        edit.setText(mName);
        edit.requestFocus();
        builder.setTitle(getString(R.string.preference_name));
        builder.setView(editView);
        builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only changes the in-memory rule; it is written to storage in onOK.
                mName = edit.getText().toString();
                setSummary(mViewName, mName);
                mRule.setName(mName);
                Logger.d("DayAndTimeFragment", "showNameEditDialog() mName " + mName);
                if (mRuleIndex == 1) {
                    ReporterUtils.report(getActivity(), 211, mName);
                } else {
                    ReporterUtils.report(getActivity(), 215, mName);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton is read after show(), because the dialog creates its buttons only when shown.
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The confirm button is re-evaluated on each text change, disabling it for empty or
        // space-only names.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = edit.getText().toString();
                updateButtonState(input, button);
                Logger.d("DayAndTimeFragment", "afterTextChanged input:"+input);
            }
        });
    }

    private void updateTimeSummery() {
        TextView summaryView = (TextView) mViewTotalTime.findViewById(R.id.rule_summary);
        summaryView.setText(TimeUtils.formatMinsToHourandMin(getActivity(), mTotalTime));
    }

    private void showTimeSetDialog() {
        TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Logger.d("DayAndTimeFragment", "onTimeChanged HOUR is: " + hourOfDay + " MIN is: " + minute);
                // The picked hour and minute become a duration in minutes, e.g. 1:45 gives 105.
                mTotalTime = (hourOfDay * 60 + minute);
                mRule.setTotalTime(mTotalTime);
                updateTimeSummery();
                mTimePickerDlog.dismiss();
                if (mRuleIndex == 1) {
                    ReporterUtils.report(getActivity(), 212,
                            "onTimeChanged HOUR is: " + mTotalTime / 60 + " MIN is: " + mTotalTime % 60);
                } else {
                    ReporterUtils.report(getActivity(), 216,
                            "onTimeChanged HOUR is: " + mTotalTime / 60 + " MIN is: " + mTotalTime % 60);
                }
            }
        };

        // Opens at the current total in 24-hour mode, e.g. 150 minutes shows as 2:30.
        mTimePickerDlog = new TimePickerDialog(getActivity(), otsl, mTotalTime / 60, mTotalTime % 60, true);
        mTimePickerDlog.setTitle(R.string.text_rule_note);
        mTimePickerDlog.show();
    }

    /**
     * update Confirm button State
     *
     * @param input , user's input
     * @param btnConfirm , confirm button
     */
    private void updateButtonState(String input, Button btnConfirm) {
        if (TextUtils.isEmpty(input) || isInputEmpty(input)) {
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Check whether the input is empty
     *
     * @param input , user's input
     * @return true , it is all empty. false, it is not all empty.
     */
    private boolean isInputEmpty(String input) {
        // Only the space character counts as blank: "   " returns true, while " a" or a tab
        // returns false.
        boolean isEmpty = true;
        char[] inputChar = input.toCharArray();
        for (int i = 0; i < inputChar.length; i++) {
            if (inputChar[i] != ' ') {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Builds a space-prefixed list of selected day labels, visiting positions 1 to 6 first and
     * position 0 last.
     */
    private String getReptSummary(boolean[] weekSelected) {
        StringBuffer summary = new StringBuffer();
        // Each selected position i adds i to total and position 0 adds 7, so the sum together with
        // the count identifies the set.
        int total = 0;
        int size = 0;
        for (int i = 1; i < weekSelected.length; i++) {
            if (weekSelected[i]) {
                summary.append(" ").append(mWeekDays[i]);
                size++;
                total += i;
            }
        }
        if (weekSelected[0]) {
            summary.append(" ").append(mWeekDays[0]);
            size++;
            total += 7;
        }
        // Five distinct weights from 1 to 7 sum to 15 only for positions 1 to 5, so that set
        // returns the mon_to_fri string; all seven return the everyday string; no selection
        // returns an empty string.
        if (size == 5 && total == 15) {
            return getString(R.string.mon_to_fri);
        } else if (size == 7) {
            return getString(R.string.everyday);
        }
        return summary.toString();
    }

    private void dayListHandle() {
        // Rebuilds this rule's day list in place from mSelected; the lists are mutated directly,
        // so both rules hold the change without setters.
        ArrayList<Integer> daysList = mRule.getDaySection().getDays();
        ArrayList<Integer> daysListAnother = mRuleAnother.getDaySection().getDays();
        int day = 0;
        daysList.clear();
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                day = CommonUtils.option2DayID(i);
                daysList.add(day);
                Logger.d("DayAndTimeFragment", "dayListHandle day: " + day);
                // Each day chosen here is taken out of the other rule, so after a confirm the two
                // rules share no days; days unticked here are not handed to the other rule.
                anotherDayListHandle(daysListAnother, day);
            }
        }
    }

    private void anotherDayListHandle(ArrayList<Integer> daysListAnother, int day) {
        if (daysListAnother.contains(day)) {
            // Integer.valueOf makes remove drop the matching value rather than the element at
            // index day.
            daysListAnother.remove(Integer.valueOf(day));
        }
    }

    /**
     * Switches on the string resource ids assigned as view ids in initViews.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.string.preference_repeat:
                    showMultiDialog();
                    break;
                case R.string.text_rule_note:
                    showTimeSetDialog();
                    break;
                case R.string.preference_name:
                    showNameEditDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only reports, under a code chosen by rule index; edits already made to the in-memory rules
     * are not reverted here.
     */
    public void onCancel() {
        if (mRuleIndex == 1) {
            ReporterUtils.report(getActivity(), 132);
        } else {
            ReporterUtils.report(getActivity(), 135);
        }
    }

    private String getDayAndTimeSettings(ControlRules mRule) {
        // Needs both day and time sections; otherwise it logs a warning and returns only the
        // formatted total time.
        if (mRule != null && mRule.getDaySection() != null && mRule.getTimeSections() != null) {
            String timeSelections = mRule.getTimeSections().toString();
            String daySelections = mRule.getDaySection().toString();
            String totalTime = String.valueOf(mRule.getTotalTime());
            // Produces text such as time:<sections>,total:105,day:<days>, using each section's
            // toString.
            return String.format("time:%s,total:%s,day:%s", timeSelections, totalTime, daySelections);
        }
        Logger.w("DayAndTimeFragment", "reportDayAndTimeSettings but rule is invalid");
        return TimeUtils.formatMinsToHourandMin(getActivity(), mTotalTime);
    }
}
