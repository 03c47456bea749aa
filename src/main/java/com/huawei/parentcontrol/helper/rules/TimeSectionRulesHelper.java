package com.huawei.parentcontrol.helper.rules;

import android.content.Context;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.utils.FormatTime;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.ArrayList;

/**
 * time section helper.
 *
 */
public class TimeSectionRulesHelper {
    
    /**
     * Gets the time section limit time.
     *
     * @param startTimePoint not used, the current minute of the day is used instead
     * @return the time section limit time in seconds.
     */
    public static int getTimeSectionLimitTime(long startTimePoint) {
        // MAX_VALUE when there are no rules, no section rule for today, or now lies in no section.
        int retVal = Integer.MAX_VALUE;
        ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
        if (rules.size() > 0) {
            int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
            int targetRuleIndex = getTimeSectionRestrictRulesIndex(rules, dayOfWeek);
            if (-1 != targetRuleIndex) {
                // The minute of the day is used, not startTimePoint.
                int sTimePoint = TimeUtils.getCurrentTimeMin();
                int timeSectionIndex = getTimeSectionByGivingTime(rules, targetRuleIndex, sTimePoint); 
                if (-1 != timeSectionIndex) {
                    ControlRules.TimeSections todaysRule = rules.get(targetRuleIndex).getTimeSections();
                    ArrayList<ControlRules.TimeSection> todaysTimeSections = todaysRule.getTimeSections();
                    int timeSectionSize = todaysTimeSections.size();
                    if (timeSectionIndex < timeSectionSize) {
                        int end = todaysTimeSections.get(timeSectionIndex).getEnd();
                        int start = todaysTimeSections.get(timeSectionIndex).getStart();
                        if (sTimePoint >= start && sTimePoint <= end) {
                            // Seconds until the section ends; end 720 with now at 700 gives 1200.
                            // At the end minute itself the result is 0.
                            retVal = (end - sTimePoint) * 60;
                        }                        
                    }
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * Gets the time section index by giving time.
     * 
     * @param rules
     * @param targetRuleIndex
     * @param startTimeMin the time in minute
     * @return the time section index that the giving time is between the section start time and
     *         section end time.
     */
    public static int getTimeSectionByGivingTime(ArrayList<ControlRules> rules, int targetRuleIndex, int startTimeMin) {
        // The first section containing the minute wins, with both bounds inclusive. The result is
        // -1 when none matches or when targetRuleIndex is at or beyond the list size.
        int retVal = -1;
        int rulesSize = rules.size();
        if (targetRuleIndex < rulesSize) {
            ControlRules.TimeSections todaysRule = rules.get(targetRuleIndex).getTimeSections();
            ArrayList<ControlRules.TimeSection> todaysTimeSections = todaysRule.getTimeSections();
            int timeSectionSize = todaysTimeSections.size();
            for (int j = 0; j < timeSectionSize; j++) {
                if (startTimeMin >= todaysTimeSections.get(j).getStart()
                        && startTimeMin <= todaysTimeSections.get(j).getEnd()) {
                    retVal = j;
                    break;
                }
            }
        } else {
            Logger.e("TimeSectionRulesHelper", "getTimeSectionByGivingTime ->> get bad targetRuleIndex = " + targetRuleIndex);
        }
        
        return retVal;
    }
      
    /**
     * Whether the start time is in the allow time section.
     * 
     * @param rules the rules.
     * @param ruleIdx the index of the rule
     * @param targetIdx the index of the time section
     * @param startTimeMin the start time in minute
     * @return true, is in the allow time section; false, isn't in the allow time section.
     */
    public static boolean isStartTimeInAlowSection(ArrayList<ControlRules> rules, int ruleIdx, int targetIdx, int startTimeMin) {
        // Only the section end is compared, not its start. End 720 with start 720 gives false. Bad
        // indices are logged and give true.
        boolean retVal = true;
        int rulesSize = rules.size();
        if (ruleIdx < rulesSize) {
            ControlRules.TimeSections todaysRule = rules.get(ruleIdx).getTimeSections();
            ArrayList<ControlRules.TimeSection> todaysTimeSections = todaysRule.getTimeSections();
            int timeSectionSize = todaysTimeSections.size();
            if (targetIdx < timeSectionSize) {
                int maxLeftTime = todaysTimeSections.get(targetIdx).getEnd() - startTimeMin; 
                if (maxLeftTime <= 0) {
                    retVal = false;
                }
            } else {
                Logger.e("TimeSectionRulesHelper", "isStartTimeInAlowSection ->> get bad targetIndex = " + targetIdx);
            }
        } else {
            Logger.e("TimeSectionRulesHelper", "isStartTimeInAlowSection ->> get bad ruleIdx = " + ruleIdx);
        }
        
        return retVal;
    }

    /**
     * Gets the time section rules index.
     *
     * @param rules the statistics rules
     * @param dayOfWeek
     *@return the rules index that has time section, otherwise return -1        
     */
    public static int getTimeSectionRestrictRulesIndex(ArrayList<ControlRules> rules, int dayOfWeek) {
        // Only the first rule covering the day counts. If that rule has no sections, the search
        // stops with -1, even when a later rule for the same day has sections.
        int retVal = -1;
        int rulesSize = rules.size();
        for (int i = 0; i < rulesSize; i++) {

            boolean containDay = rules.get(i).containDay(dayOfWeek);
            if (!containDay) { continue; }
            
            ControlRules.TimeSections tsRules = rules.get(i).getTimeSections();
            if (tsRules == null || tsRules.getTimeSections().size() == 0) { break; }
            retVal = i;
            break;

        }
        
        return retVal;
    }
    
    /**
     * Get the time section with the format like 11:00 - 12:00, 13:00 - 18:00.
     *
     * @param context the context.
     * @param rules the control rules.
     * @param dayOfWeek
     * @return the time sections
     */
    public static String getTimeSectionsByDay(Context context, ArrayList<ControlRules> rules, int dayOfWeek) {
        // Empty when today has no section rule.
        String retVal = "";
        
        int targetRuleIndex = getTimeSectionRestrictRulesIndex(rules, dayOfWeek);
        if (targetRuleIndex != -1) {
            retVal = getTimeSectionsByIndex(context, rules, targetRuleIndex);
        }
        Logger.i("TimeSectionRulesHelper", "getTimeSectionsByDay ->> time sections: " + retVal);
        return retVal;
    }

    /**
     * Gets the time sections by index in the rules
     *
     * @param context the context
     * @param rules the statistics rules
     * @param index the index in rules
     * @return time sections
     */
    public static String getTimeSectionsByIndex(Context context,
            ArrayList<ControlRules> rules, int index) {
        // index must be a valid position in rules.
        ArrayList<ControlRules.TimeSection> data = rules.get(index).getTimeSections().getTimeSections();
        int timeSectionSize = data.size();
        StringBuffer timeSectionsBuf = new StringBuffer();
        String retVal;
        for (int i = 0; i < timeSectionSize; i++) {
            retVal = getTimeSectionString(context, data.get(i).getStart(), data.get(i).getEnd());
            // Sections are joined with ", " and no separator follows the last one, e.g. "11:00 -
            // 12:00, 13:00 - 18:00".
            if (i != timeSectionSize - 1) {
                timeSectionsBuf.append(retVal);
                timeSectionsBuf.append(", ");
            } else {
                timeSectionsBuf.append(retVal);
            }
        }
        return timeSectionsBuf.toString();
    }
    
    /**
     * Get the time section string with the format 
     * 
     * @param context the context.
     * @param startTime start time
     * @param endTime end time
     * @return the time section string with the format like 11:00 - 12:00
     */
    private static String getTimeSectionString(Context context, int startTime, int endTime) {
        // The resource string is formatted with the start time first and then the end time.
        String timeSection = context.getResources().getString(R.string.time_section_tip);
        return String.format(timeSection,
                getTimeString(context, startTime),
                getTimeString(context, endTime));
    }
    
    private static String getTimeString(Context context, int timeInMins) {
        String retVal = "";
        // A null context or a negative minute count gives an empty string.
        if (context == null || timeInMins < 0) {
            Logger.e("TimeSectionRulesHelper", "getTimeString ->> get invalid parameter.");
            return retVal;
        }

        // Minutes to milliseconds, e.g. 630 minutes gives 37,800,000 ms.
        FormatTime formatTime = new FormatTime(context, TimeUtils.getCalendarByGivingTime(timeInMins * 60L * 1000L));
        return formatTime.getTimeString(8);
    }

    /**
     * Get today's the time sections when now, with the format like 11:00 - 12:00, 13:00 - 18:00.
     *
     * @param context the context
     * @param rules the control rules.
     * @return the time sections
     */
    public static String getAvailableTimeSectionsNow(Context context, ArrayList<ControlRules> rules) {
        String retVal = "";
        int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
        int targetRuleIndex = getTimeSectionRestrictRulesIndex(rules, dayOfWeek);
        if (targetRuleIndex != -1) { 
            ArrayList<ControlRules.TimeSection> data = rules.get(targetRuleIndex).getTimeSections().getTimeSections();
            int timeSectionSize = data.size();
            StringBuffer timeSectionsBuf = new StringBuffer();
            int curTimeInMin = TimeUtils.getCurrentTimeMin();
            for (int i = 0; i < timeSectionSize; i++) {
                int startTime = data.get(i).getStart();
                int endTime = data.get(i).getEnd();
                // Keeps the current section and every later one; a section that ends at this very
                // minute still counts.
                if (curTimeInMin <= endTime) {
                    retVal = getTimeSectionString(context, startTime, endTime);
                    if (i != timeSectionSize - 1) {
                        timeSectionsBuf.append(retVal);
                        timeSectionsBuf.append(", ");
                    } else {
                        timeSectionsBuf.append(retVal);
                    }
                }
            }
            retVal = timeSectionsBuf.toString();
        } 
        Logger.i("TimeSectionRulesHelper", "getAvailableTimeSectionsNow ->> time sections: " + retVal);
        return retVal;
    }

    /**
     * Has next avaliable time section today or not
     *
     * @param context the context
     * @return true, has next time section; false, has no next time section
     */
    public static boolean hasNextAvailableTimeSectionToday(Context context) {
        ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
        // No rules at all means no section is left today.
        if (rules.size() == 0) {
            return false;
        }
        
        String timeSections = getAvailableTimeSectionsNow(context, rules);
        // Also empty, and so false, when today has no section rule.
        if (!"".equalsIgnoreCase(timeSections)) {
            return true;            
        } else {
            return false;
        }
    }
    
    /**
     * Whether there has time section rule of today.
     *
     * @return true, there has time section rule of today; false, there is no time section rule of today.
     */
    public static boolean hasTimeSectionsRuleToday() {
        ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
        if (rules.size() == 0) {
            return false;
        } else {
            int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
            int targetRuleIndex = getTimeSectionRestrictRulesIndex(rules, dayOfWeek);
            if (-1 != targetRuleIndex) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Whether now is out the time section
     *
     * @return true, is out time section; false, is in time section
     */
    public static boolean isOutTimeSecitonsNow() {
        // False when today has no section rule, since nothing restricts the time then.
        boolean retVal = false;
        if (hasTimeSectionsRuleToday()) {
            ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
            int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
            int targetRuleIndex = getTimeSectionRestrictRulesIndex(rules, dayOfWeek);
            {
                int startTimePoint = TimeUtils.getCurrentTimeMin();
                int targetTimeSectionIdx = getTimeSectionByGivingTime(rules, targetRuleIndex, startTimePoint);
                // True only when a section rule exists and now lies inside none of its sections.
                if (-1 == targetTimeSectionIdx) {
                    retVal = true;
                }
            }
        }

        Logger.i("TimeSectionRulesHelper", "isOutTimeSecitonsNow ->> return : " + retVal);
        return retVal;
    }

    /**
     * Gets the end time of the time section that contains now
     *
     * @return the end time in minute, otherwise return -1
     */
    public static int getCurrentTimeSelectionEndTime() {
        // -1 when there is no section rule today or now lies in no section.
        int result = -1;

        if (hasTimeSectionsRuleToday()) {
            ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
            int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
            int startTimeMin = TimeUtils.getCurrentTimeMin();

            int rulesSize = rules.size();
            int targetRuleIndex = TimeSectionRulesHelper.getTimeSectionRestrictRulesIndex(rules,
                    dayOfWeek);
            if (targetRuleIndex < 0 || targetRuleIndex >= rulesSize)
                return result;

            ControlRules.TimeSections todaysRule = rules.get(targetRuleIndex).getTimeSections();
            ArrayList<ControlRules.TimeSection> todaysTimeSections = todaysRule.getTimeSections();
            int timeSectionSize = todaysTimeSections.size();
            // Uses the same inclusive match as getTimeSectionByGivingTime, and the first matching
            // section wins.
            for (int j = 0; j < timeSectionSize; j++) {
                if (startTimeMin >= todaysTimeSections.get(j).getStart()
                        && startTimeMin <= todaysTimeSections.get(j).getEnd()) {
                    result = todaysTimeSections.get(j).getEnd();
                    break;
                }
            }
        }

        return result;
    }
}
