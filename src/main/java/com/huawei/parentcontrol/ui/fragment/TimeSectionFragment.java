/*
 * Lets the user edit up to five time sections of one control rule, each a start and end in minutes
 * since midnight, and saves them when the host calls onOK. The host must call setRule before
 * onActivityCreated, or no views are built. initViews puts a category row at list child 0 and one
 * row per section after it, so child i+1 shows mTimeSections entry i; add, delete and time edits
 * change both together to keep that pairing. Picked times are checked in verifyNewTime, and onOK
 * drops invalid sections, sorts them, clamps the rule's total time and writes the rule.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.helper.provider.RulesPoviderHelper;
import com.huawei.parentcontrol.utils.FormatTime;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.ArrayList;

/**
 * TimeSectionFragment
 *
 */

public class TimeSectionFragment extends Fragment {

    private static final String TAG = "TimeSectionFragment";

    /**
     * Child 0 is the category header; children from 1 on are section rows in the same order as
     * mTimeSections.
     */
    private LinearLayout mMainView;

    private TextView mTvAdd;

    private TimePickerDialog mTimePickerDlog;

    /**
     * Working list of sections that every edit, sort and filter changes in place; it comes from
     * the rule given to setRule.
     */
    private ArrayList<ControlRules.TimeSection> mTimeSections;

    private ControlRules mRule;

    /**
     * Stays -1 until setRule runs; the value 1 selects a different set of report codes from every
     * other index.
     */
    private int mRuleIndex = -1;

    /**
     * Shared by the add button and by the begin, end and delete controls of every row, so it
     * dispatches on the clicked view.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_item_add) {
                addSection();
                updateAddButtonStatus();
                if (mRuleIndex == 1) {
                    ReporterUtils.report(TimeSectionFragment.this.getActivity(), 231);
                } else {
                    ReporterUtils.report(TimeSectionFragment.this.getActivity(), 131);
                }
            } else {
                int child = mMainView.getChildCount();
                // Starts at 1 to skip the category header; the row whose child with the clicked id
                // is the clicked view gives section index i - 1.
                for (int i = 1; i < child; i++) {
                    View itemView = mMainView.getChildAt(i);
                    if (view == itemView.findViewById(view.getId())) {
                        invokeClick(view, i - 1);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate ->> begin. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView ->> begin. savedInstanceState : " + savedInstanceState);

        // Attaching to the container puts the layout into the activity's view tree, which lets
        // initViews find its views through the activity.
        return inflater.inflate(R.layout.time_section_fragment, container, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a prior setRule there are no sections, so the views are left unbuilt.
        if (mRuleIndex != -1) {
            initViews();
        }
    }

    private void addSectionView() {
        int childCount = mTimeSections.size();
        for (int i = 0; i < childCount; i++) {
            ControlRules.TimeSection timeSection = mTimeSections.get(i);

            View view = View.inflate(getActivity(), R.layout.time_section_rule_list_item, null);

            updateView(view, timeSection);
            mMainView.addView(view);

            addSectionListener(view);
        }
    }

    /**
     * Converts minutes since midnight to milliseconds for the calendar helper, using long
     * arithmetic.
     */
    private String getSectionTimeString(int timeInMins) {
        return new FormatTime(getActivity(),
                TimeUtils.getCalendarByGivingTime(timeInMins * 60l * 1000l)).getTimeString(8);
    }

    private void updateView(View view, ControlRules.TimeSection timeSection) {
        TextView startBegin = (TextView) view.findViewById(R.id.begin_time_show);
        startBegin.setText(getSectionTimeString(timeSection.getStart()));

        TextView endBegin = (TextView) view.findViewById(R.id.end_time_show);
        endBegin.setText(getSectionTimeString(timeSection.getEnd()));
    }

    private void initViews() {

        mMainView = (LinearLayout) getActivity().findViewById(R.id.time_section_list);

        mTvAdd = (TextView) getActivity().findViewById(R.id.tv_item_add);

        // for category
        View view = View.inflate(getActivity(), R.layout.rule_category_item, null);
        // The header is added before any section row so that row indexes are offset by exactly
        // one.
        mMainView.addView(view);

        // add child views
        addSectionView();

        // update "add" button status
        updateAddButtonStatus();

        // add button listener
        mTvAdd.setOnClickListener(onClickListener);
    }

    /**
     * When the number is greater than or equals to 5 ,the add button will be hidden.
     *
     */
    private void updateAddButtonStatus() {
        // Caps the list at five sections by hiding the add button; deleting one shows it again.
        if (mTimeSections.size() >= 5) {
            mTvAdd.setVisibility(View.GONE);
        } else {
            mTvAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set rules for time sections.
     *
     * @param index Rule index
     * @param rules Rules
     */
    public void setRule(int index, ControlRules rules) {

        // Only stores state; the views are built later in onActivityCreated.
        mRule = rules;
        mTimeSections = mRule.getTimeSections().getTimeSections();
        mRuleIndex = index;
    }

    /**
     * When the OK button is clicked.
     */
    public void onOK() {

        // Filtering must come first so placeholder and inverted sections are neither sorted nor
        // counted in the total below.
        filterInvalidSection();

        sortSections();

        // report for time sections
        if (mRuleIndex == 1) {
            ReporterUtils.report(getActivity(), 123, "" + mTimeSections.size());
        } else {
            ReporterUtils.report(getActivity(), 124, "" + mTimeSections.size());
        }

        // Despite its name, false here means the total time was lowered and must also be saved.
        boolean chanegTotalTime = true;

        if (mTimeSections.size() > 0) { // if there is no time section, not need
                                        // to check;
            int secTotal = this.getTotalSectionTime();

            // The allowed total can't exceed the time the sections cover: sections 480-540 and
            // 1080-1110 give 60 + 30 = 90, so a total of 120 becomes 90, while a total of 60 is
            // kept.
            if (mRule.getTotalTime() > secTotal) {
                Logger.i(TAG, "onOK() totalTime: " + mRule.getTotalTime() + " => secTotal: " + secTotal);
                chanegTotalTime = false;
                mRule.setTotalTime(secTotal);
            }
        }

        // Names the fields passed to updateRules: time_section always, and total_time only when it
        // was clamped above.
        ArrayList<String> filterList = new ArrayList<String>();
        filterList.add("time_section");
        if (!chanegTotalTime) {
            filterList.add("total_time");
        }
        RulesPoviderHelper.getInstance().updateRules(getActivity(), mRule, filterList);

    }

    private void sortSections() {

        // bubble the sections sort
        for (int i = mTimeSections.size(); i > 0; i--) {
            // Each outer pass moves the largest start among the first i sections to position i -
            // 1, giving ascending order by start; an empty list skips both loops.
            for (int j = 0; j < i - 1; j++) {
                if (mTimeSections.get(j).getStart() > mTimeSections.get(j + 1).getStart()) {
                    ControlRules.TimeSection timeSection = mTimeSections.get(j);
                    mTimeSections.set(j, mTimeSections.get(j + 1));
                    mTimeSections.set(j + 1, timeSection);
                }
            }
        }
    }

    private boolean isSectionValid(ControlRules.TimeSection section) {
        // A 0-0 section is the placeholder left by addSection when no time was picked; it is split
        // out only to log a warning instead of an error.
        if (section.getStart() == section.getEnd() && section.getStart() == 0) {
            Logger.w(TAG, "isSectionValid() error: " + section);
            return false;
        }
        // Zero-length and inverted ranges are invalid, for example start 600 and end 540.
        if (section.getStart() >= section.getEnd()) {
            Logger.e(TAG, "isSectionValid() : " + section);
            return false;
        }
        return true;
    }

    private void filterInvalidSection() {
        ControlRules.TimeSection section;
        // The index advances only when nothing was removed, because remove shifts the next section
        // into slot i.
        for (int i = 0; i < mTimeSections.size();) {
            section = mTimeSections.get(i);
            if (!isSectionValid(section)) {
                mTimeSections.remove(i);
                continue;
            }
            i++;
        }
    }

    /**
     * Sums end minus start over all sections; after filterInvalidSection every term is positive.
     */
    private int getTotalSectionTime() {
        int totalTime = 0;
        int sectionCount = mTimeSections.size();
        ControlRules.TimeSection section;
        for (int i = 0; i < sectionCount; i++) {
            section = mTimeSections.get(i);
            totalTime += (section.getEnd() - section.getStart());
        }

        return totalTime;
    }

    private boolean hasOverlap(ControlRules.TimeSection timeSection, int indexOfSection) {

        int length = mTimeSections.size();
        for (int i = 0; i < length; i++) {

            // Skips the section being edited so it isn't compared with its own old values.
            if (i != indexOfSection) {
                ControlRules.TimeSection temp = mTimeSections.get(i);
                if (isSectionOverlap(temp, timeSection)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSectionOverlap(ControlRules.TimeSection sec1, ControlRules.TimeSection sec2) {
        // Treats sections as closed ranges, so touching ends count as overlap: 480-540 and 540-600
        // conflict. The third check catches sec1 lying wholly inside sec2, which the first two
        // can't see.
        if (sec2.getStart() >= sec1.getStart() && sec2.getStart() <= sec1.getEnd()) {
            return true;
        } else if (sec2.getEnd() >= sec1.getStart() && sec2.getEnd() <= sec1.getEnd()) {
            return true;
        } else if (sec1.getStart() >= sec2.getStart() && sec1.getStart() <= sec2.getEnd()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the TimeSectionFragment has been cancel.
     */
    public void onCancel() {
        // Cancelling only reports the section count; nothing is written to the rule.
        if (mRuleIndex == 1) {
            ReporterUtils.report(getActivity(), 133, "" + mTimeSections.size());
        } else {
            ReporterUtils.report(getActivity(), 134, "" + mTimeSections.size());
        }
    }

    private void addSectionListener(View view) {
        view.findViewById(R.id.begin_time_setting_container).setOnClickListener(onClickListener);

        view.findViewById(R.id.end_time_setting_container).setOnClickListener(onClickListener);

        view.findViewById(R.id.btn_item_del).setOnClickListener(onClickListener);
    }

    /**
     * Returns false only when the picked point itself falls in another section, leaving the
     * section unchanged; every other path writes the section and returns true so the row is
     * redrawn.
     */
    private boolean verifyNewTime(boolean isStart, int index, int time) {

        int beginTime = mTimeSections.get(index).getStart();
        int endTime = mTimeSections.get(index).getEnd();
        if (isStart) {
            beginTime = time;
        } else {
            endTime = time;
        }

        // verify the time that whether it has overlap with other time.
        if (hasOverlap(new ControlRules.TimeSection(time, time), index)) {
            // The picked minute alone, as a zero-length range, hit another section, so the pick is
            // rejected.
            Toast.makeText(getActivity(), getString(R.string.toast_time_section_out_conflict), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        if (beginTime >= endTime) {
            // An end of 0 means the end is still unset, as after addSection, so setting only a
            // start shows no toast.
            if (endTime != 0) {
                Toast.makeText(getActivity(), getString(R.string.toast_time_section_inner_conflict), Toast.LENGTH_LONG)
                        .show();
            }
            // Collapses the section to a zero-length range at the picked time; for example start
            // 480 on a new 0-0 row gives 480-480, and picking end 540 next yields 480-540. A
            // still-collapsed section is dropped by onOK.
            mTimeSections.get(index).setStart(time);
            mTimeSections.get(index).setEnd(time);
            return true;
        }

        ControlRules.TimeSection temp = new ControlRules.TimeSection(beginTime, endTime);
        // The whole new range may enclose another section even though neither end lies inside it;
        // the section is then collapsed to the picked point as well.
        if (hasOverlap(temp, index)) {
            Toast.makeText(getActivity(), getString(R.string.toast_time_section_out_conflict), Toast.LENGTH_LONG)
                    .show();
            mTimeSections.get(index).setStart(time);
            mTimeSections.get(index).setEnd(time);
            return true;
        }

        mTimeSections.get(index).setStart(beginTime);
        mTimeSections.get(index).setEnd(endTime);
        return true;
    }

    private void showTimeSetDialog(final boolean isStart, final int index) {

        // Callback
        TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {

            // Time set callback
            @Override
            public void onTimeSet(TimePicker tp, int hourOfDay, int mintFrom) {

                Logger.i(TAG, "onTimeChanged HOUR is: " + hourOfDay + " MIN is: " + mintFrom);
                // Converts the picker's hour and minute back to minutes since midnight, for
                // example 9:05 gives 545.
                int time = 60 * (hourOfDay) + (mintFrom);
                if (verifyNewTime(isStart, index, time)) {
                    // Adds one to skip the category header row.
                    updateView(mMainView.getChildAt(index + 1), mTimeSections.get(index));
                }

                mTimePickerDlog.dismiss();
            }
        };

        // Opens the picker at the stored value split into hours and minutes, so 545 shows as 9:05.
        int curTime = isStart ? mTimeSections.get(index).getStart() : mTimeSections.get(index).getEnd();
        mTimePickerDlog = new TimePickerDialog(getActivity(), otsl, curTime / 60, curTime % 60,
                DateFormat.is24HourFormat(getActivity()));

        mTimePickerDlog.show();
    }

    /**
     * The new row and its 0-0 placeholder section are both appended last, which keeps row index
     * and section index paired.
     */
    private void addSection() {

        View view = View.inflate(getActivity(), R.layout.time_section_rule_list_item, null);

        TextView tvBeginTime = (TextView) view.findViewById(R.id.begin_time_show);
        tvBeginTime.setHint("00:00");
        TextView tvEndTime = (TextView) view.findViewById(R.id.end_time_show);
        tvEndTime.setHint("00:00");

        addSectionListener(view);
        mMainView.addView(view);
        mTimeSections.add(new ControlRules.TimeSection(0,0));

    }

    private void deleteSection(int index) {

        // Removes the row at index + 1 because of the header, then the section at index, so the
        // pairing stays intact.
        mMainView.removeViewAt(index + 1);
        if (mRuleIndex == 1) {
            ReporterUtils.report(getActivity(), 219);
        } else {
            ReporterUtils.report(getActivity(), 220);
        }
        // Logged before the remove below, which would shift a different section into this index.
        Logger.i(TAG, "delete beginTime is: " + mTimeSections.get(index).getStart() + " endTime is: "
                + mTimeSections.get(index).getEnd());
        mTimeSections.remove(index);
    }

    private void invokeClick(View view, int index) {

        // The index was already mapped from row position to section position by the click
        // listener.
        if (view.getId() == R.id.begin_time_setting_container) {
            showTimeSetDialog(true, index);
        } else if (view.getId() == R.id.end_time_setting_container) {
            showTimeSetDialog(false, index);
        } else if (view.getId() == R.id.btn_item_del) {
            deleteSection(index);
            updateAddButtonStatus();
        }
    }
}
