package com.huawei.parentcontrol.helper.rules;

import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.ArrayList;

/**
 * total time helper.
 *
 */
public class TotalTimeRulesHelper {
    
    /**
     * Gets the total time restrict limit time.
     *
     * @return the total time rules last time in seconds.
     */
    public static int getTotalTimeRestrictLimitTime() {
        // MAX_VALUE means no total-time rule applies today.
        int retVal = Integer.MAX_VALUE;
        ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
        if (rules.size() > 0) {
            int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
            int targetRuleIndex = getTotalTimeRestrictRulesIndex(rules, dayOfWeek);
            if (-1 != targetRuleIndex) {
                int todaysTotalTime = rules.get(targetRuleIndex).getTotalTime();
                // Total time is stored in minutes and compared in seconds; 90 minutes becomes
                // 5400, and with 1200 used the result is 4200.
                todaysTotalTime *= 60;               
                int timeConsumed = DataManager.getInstance().getTimeUsage();
                if (todaysTotalTime >= timeConsumed) {
                    retVal = todaysTotalTime - timeConsumed;
                } else {
                    // Usage above the budget is clamped to 0 rather than going negative.
                    retVal = 0;
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * Gets the today total time in minute.
     *
     * @return today total time in minute.
     */
    public static int getTodayTotalTimeInMin() {
        return getTodayTotalTimeInMin(DataManager.getInstance().getControlRules());
    }

    /**
     * Gets the today total time in minute.
     *
     * @return today total time in minute.
     */
    public static int getTodayTotalTimeInMin(ArrayList<ControlRules> rules) {
        // 0 for null or empty rules and when no rule covers today, the same value as a zero
        // budget.
        int retVal = 0;
        if (rules != null && rules.size() > 0) {
            int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
            int targetRuleIndex = getTotalTimeRestrictRulesIndex(rules, dayOfWeek);
            if (-1 != targetRuleIndex) {
                retVal = rules.get(targetRuleIndex).getTotalTime();
            }
        }

        return retVal;
    }

    /**
     * Gets the total time restrict rules index.
     *
     * @param rules the statistics rules.
     * @return rules index that has total time restrict.
     */
    public static int getTotalTimeRestrictRulesIndex(ArrayList<ControlRules> rules, int dayOfWeek) {
        // The first rule covering the day decides. A negative total time ends the search with -1
        // even if a later rule covers that day; zero is accepted.
        int retVal = -1;
        int rulesSize = rules.size();
        for (int i = 0; i < rulesSize; i++) {

            boolean containDay = rules.get(i).containDay(dayOfWeek);
            if (!containDay) {
                continue;
            }

            int totalTime = rules.get(i).getTotalTime();
            if (totalTime < 0) {
                break;
            }

            retVal = i;
            break;
        }

        return retVal;
    }

}
