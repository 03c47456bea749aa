package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.helper.provider.RulesPoviderHelper;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.FormatTime;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.ArrayList;

/**
 * TimeRulesBasePreferences.
 *
 */

public class TimeRulesBasePreferences extends PreferenceCategory implements ICustomPreferences {

    /**
     * Index 0 is handled apart from the rest in getDays: it is always listed last and weighted as
     * 7 there.
     */
    protected String[] mWeekDays = getContext().getResources().getStringArray(R.array.week_hobby);

    protected ArrayList<ControlRules> mRulesArray;

    /**
     * Constructor.
     * @param context Context
     */
    public TimeRulesBasePreferences(Context context) {
        super(context);
    }

    /**
     * Consturctor.
     * @param context Context
     * @param attrs attributions
     */
    public TimeRulesBasePreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Consturctor.
     * @param context Context
     * @param attrs attributions
     * @param defStyle style
     */
    public TimeRulesBasePreferences(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(PreferenceScreen mAppPrefScreen) {
    }

    @Override
    public void update(boolean childmodeEnabled) {
        // The rules are reloaded from the provider on every update, so the display helpers below
        // read the latest stored rules.
        mRulesArray = RulesPoviderHelper.getInstance().getRules(getContext());
    }

    @Override
    public boolean onClick(Preference preference, Fragment f) {
        return false;
    }

    /**
     * get rule summary.
     * @param ruleIndex rule
     * @return rule String
     */
    protected String getRuleSummary(int ruleIndex) {
        // An empty day string means no day is selected, and the summary then shows the empty-rule
        // text.
        String daysRuleDisplay = getDaysRuleDisplay(ruleIndex);
        String summaryTips = "";
        if ("".equals(daysRuleDisplay)) {
            summaryTips = getContext().getString(R.string.rule_summary_empty);
        } else {
            Logger.i("TimeRulesBasePreferences", "getRuleSummary ->> getTimeRuleDisplay: "
                    + getTimeRuleDisplay(ruleIndex, true));
            summaryTips = String.format(
                    getContext().getString(R.string.rule_one_setting_summary), daysRuleDisplay,
                    getTimeRuleDisplay(ruleIndex, true));
        }

        return summaryTips;
    }

    /**
     * get time section string.
     * @param context context
     * @param startMins  the start time
     * @param endMins the endtime
     * @return "[begintime] to [endtime]"String
     */
    protected static String getTimeSectionString(Context context, int startMins, int endMins) {
        String timeSection = context.getResources().getString(R.string.time_section_tip);
        return String.format(timeSection, getTimeString(context, startMins),
                getTimeString(context, endMins));
    }

    /**
     * get hour and minutes unit time string.
     * @param context context
     * @param minutes time unit miniutes
     * @return hh:mm string
     */
    protected static String getTimeString(Context context, int minutes) {
        String retVal = "";
        // A null context or negative minutes gives an empty string.
        if (context != null && minutes >= 0) {
            // The minutes become milliseconds as a long so the product cannot overflow int; for
            // example 90 min gives 5,400,000 ms.
            retVal = new FormatTime(context, TimeUtils
                    .getCalendarByGivingTime(minutes * 60l * 1000l)).getTimeString(8);
        }
        return retVal;
    }

    /**
     * get the time sections.
     * @param context context
     * @param sections the timesection string list
     * @param index the special day rule index
     * @return special rules time sections string
     */
    protected String getTimeSectionsDisplay(Context context, ArrayList<ControlRules> sections,
            int index) {
        String retVal = "";
        // Index -1 means no rule, which gives an empty string.
        if (index != -1) {
            ArrayList<ControlRules.TimeSection> secArray = sections.get(index).getTimeSections()
                    .getTimeSections();
            int secSize = secArray.size();
            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < secSize; i++) {
                retVal = getTimeSectionString(context, secArray.get(i).getStart(), secArray.get(i)
                        .getEnd());
                // Sections are joined with ", " and no separator follows the last one.
                if (i != (secSize - 1)) {
                    strBuf.append(retVal).append(", ");
                } else {
                    strBuf.append(retVal);
                }
            }
            retVal = strBuf.toString();
            Logger.i("TimeRulesBasePreferences", "getTimeSectionsDisplay ->> retVal: " + retVal
                    + " ->>section size:" + secSize);
        }
        return retVal;
    }

    /**
     * get the rules for days.
     * @param index rule index
     * @return the string for days rule in main preference
     */
    protected String getDaysRuleDisplay(int index) {
        // At least two rules are required, and anything less gives an empty string.
        if (mRulesArray == null || mRulesArray.size() < 2) {

            Logger.e("TimeRulesBasePreferences",
                    "getDaysRuleDisplay -> rules size error, size < 2.or null of mRulesArray :"
                            + mRulesArray);
            return "";
        }

        ArrayList<Integer> daySection = mRulesArray.get(index).getDaySection().getDays();
        return getDays(daySection);
    }

    /**
     * get the rules for time.
     * @param index rule index
     * @param secNecessary whether the section is necessary
     * @return the string for time rule in main preference
     */
    protected String getTimeRuleDisplay(int index, boolean secNecessary) {
        if (mRulesArray == null || mRulesArray.size() < 2) {
            Logger.e("TimeRulesBasePreferences",
                    "getTimeRuleDisplay -> rules size error, size < 2.or null of mRulesArray :"
                            + mRulesArray);
            return "";
        }

        // The total time always comes first, and sections follow only when there are any and
        // secNecessary is true.
        int totalTime = mRulesArray.get(index).getTotalTime();

        StringBuffer all = new StringBuffer();
        all.append(TimeUtils.formatMinsToHourandMin(getContext(), totalTime));
        String sectionTemp = getTimeSectionsDisplay(getContext(), mRulesArray, index);
        if (!sectionTemp.equals("") && secNecessary) {
            all.append(", ").append(sectionTemp);
        }
        return all.toString();
    }

    /**
     * get the time range of days.
     * @param array the days array
     * @return specific days string show
     */
    protected String getDays(ArrayList<Integer> array) {
        StringBuffer retStr = new StringBuffer();
        int positionSum = 0;
        int dayCount = array.size();
        // appendedCount counts the days appended so far, so a space follows each one until the
        // count reaches array.size() - 1.
        int appendedCount = 0;

        for  (int i = 1; i < mWeekDays.length; i++) {

            if (array.contains(CommonUtils.option2DayID(i))) {
                retStr.append(mWeekDays[i]);
                appendedCount++;

                if (appendedCount <= dayCount - 1) {
                    retStr.append(" ");
                }
                positionSum += i;
            }
        }

        // Index 0 is appended last with no trailing space and adds 7 to positionSum.
        if (array.contains(CommonUtils.option2DayID(0))) {
            retStr.append(mWeekDays[0]);
            positionSum += 7;
        }
        // Five distinct positions from 1 to 7 can only sum to 15 as 1+2+3+4+5, so this matches
        // exactly the first five options.
        if (array.size() == 5 && positionSum == 15) {
            return getContext().getString(R.string.mon_to_fri);
        }
        if (array.size() == 7) {
            return getContext().getString(R.string.everyday);
        }

        return retStr.toString();
    }

}
