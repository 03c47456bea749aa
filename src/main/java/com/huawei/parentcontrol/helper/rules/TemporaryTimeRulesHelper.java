package com.huawei.parentcontrol.helper.rules;

import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.TimeUtils;

import java.util.ArrayList;

/**
 * temporary time rules helper.
 *
 */
public class TemporaryTimeRulesHelper {

    /**
     * Whether a temporary time rule is set
     *
     * @return true, no value of the temporary time is zero; false, otherwise.
     */
    public static boolean hasTemporaryTimeRule() {
        // True only if every element is non-zero; an empty array also gives true.
        boolean retVal = true;

        long[] temporaryTime = DataManager.getInstance().getExtraTime();
        for (int i = 0; i < temporaryTime.length; i++) {
            if (0 == temporaryTime[i]) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Whether is in the temporary time section 
     * 
     * @param currentTime the time in milliseconds
     * @return true, is in the temporary time section.
     */
    public static boolean isInTemporaryTimeSection(long currentTime) {

        long[] temporaryTime = DataManager.getInstance().getExtraTime();
        // Layout used here and below: [0] is the start in milliseconds, comparable with
        // currentTime, and [1] is the length in minutes. Fewer than two elements means no window.
        if (temporaryTime.length >= 2) {
            long startTime = temporaryTime[0];
            long extraTotalTime = temporaryTime[1];
            // Minutes to milliseconds; 30 minutes adds 1,800,000 ms. Both ends of the window count
            // as inside.
            long endTime = startTime + extraTotalTime * 60L * 1000L;
            if (currentTime >= startTime && currentTime <= endTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * if the start time is later than the temporary time section.
     *
     * @param startTime the start time of the statistics
     * @return true, later than the temporary time section; false, otherwise.
     */
    public static boolean startTimeLaterTemporaryTimeSection(long startTime) {
        long[] temporaryTime = DataManager.getInstance().getExtraTime();
        if (temporaryTime.length >= 2) {
            long time = startTime;
            long endTime = temporaryTime[0] + temporaryTime[1] * 60L * 1000L;
            // Strictly after the end; a start exactly at the end gives false.
            if (time > endTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * If the statistics start time is earlier than the temporary time.
     *
     * @param startTime the start time of the statistics
     * @return true, earlier than the temporary section.
     */
    public static boolean startTimeEarlierTemporaryTimeSection(long startTime) {
        long[] temporaryTime = DataManager.getInstance().getExtraTime();
        if (temporaryTime.length >= 2) {
            // Strictly before the start; a start exactly at [0] gives false.
            if (startTime < temporaryTime[0]) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Gets the temporary time start time.
     *
     * @return temporary time start time, otherwise return 0
     */
    public static long getTemporaryTimeStartTime() {
        // 0 when no window is stored.
        long startTime = 0;
        long[] temporaryTime = DataManager.getInstance().getExtraTime();
        if (temporaryTime.length >= 2) {
            startTime = temporaryTime[0];
        }

        return startTime;
    }

    /**
     * Gets the temporary time end time.
     *
     * @return temporary time end time, otherwise return 0
     */
    public static long getTemporaryTimeEndTime() {
        long endTime = 0;
        long[] temporaryTime = DataManager.getInstance().getExtraTime();
        if (temporaryTime.length >= 2) {
            // Same end as isInTemporaryTimeSection, e.g. start + 45 minutes = start + 2,700,000
            // ms.
            endTime = temporaryTime[0] + temporaryTime[1] * 60L * 1000L;
        }

        return endTime;
    }

    /**
     * Gets the temporary rule total time milliseconds.
     *
     * @return temporary rule total time milliseconds.
     */
    public static long getTemporaryRuleTotalTimeInMillis() {
        long timeInMills = 0;
        long[] temporaryTime = DataManager.getInstance().getExtraTime();
        if (temporaryTime.length >= 2) {
            long extraTimeTmp = temporaryTime[1];
            timeInMills = extraTimeTmp * 60L * 1000L;
        }

        return timeInMills;
    }
    
    /**
     * Whether the end of the temporary time falls into one of today's time sections
     */
    public static boolean isTemporaryTimeCrossTimeSection() {
        // True when the end of the temporary window falls inside one of today's sections, with
        // both bounds inclusive.
        boolean retVal = false;
        
        ArrayList<ControlRules> rules = DataManager.getInstance().getControlRules();
        int rulesSize = rules.size();
        if (rulesSize > 0) {

            int dayOfWeek = TimeUtils.getCurrentDayOfWeek();
            int targetRuleIndex = TimeSectionRulesHelper.getTimeSectionRestrictRulesIndex(rules,
                    dayOfWeek);
            // No temporary rule, or no section rule for today, gives false.
            if (!hasTemporaryTimeRule() || -1 == targetRuleIndex) {
                return retVal;
            }

            ControlRules.TimeSections todaysRule = rules.get(targetRuleIndex).getTimeSections();
            ArrayList<ControlRules.TimeSection> todaysTimeSections = todaysRule.getTimeSections();
            rulesSize = todaysTimeSections.size();

            long tempEndTime = getTemporaryTimeEndTime();
            long baseTime = TimeUtils.startOfToday();
            // Minute of today at which the window ends; integer division drops the seconds. An end
            // at 10:30 gives 630, which lies inside a 600–720 section.
            long timeIndurationInMinutes = (tempEndTime - baseTime) / 60L / 1000L;
            for (int i = 0; i < rulesSize; i++) {
                if (timeIndurationInMinutes >= todaysTimeSections.get(i).getStart()
                        && timeIndurationInMinutes <= todaysTimeSections.get(i).getEnd()) {
                    retVal = true;
                    break;
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * Gets the temporary time limit time
     * 
     * @param currentTime the time in milliseconds
     * @return temporary time limit time in seconds
     */
    public static int getTemporaryTimeLimitTime(long currentTime) {

        // MAX_VALUE when the window has already ended, which callers taking a minimum read as no
        // limit.
        int retVal = Integer.MAX_VALUE;
        long endTime = getTemporaryTimeEndTime();
        if (endTime >= currentTime) {
            // Result in seconds, e.g. 90,000 ms left gives 90.
            retVal = (int) (endTime - currentTime) / 1000;
        } else {
            Logger.e("StatisticTimerHelper", "getTemporaryTimeLimitTime ->> " +
                    "some error ocoured. endTime : " + endTime
                    + " earlier than currentTime : " + currentTime);
        }

        return retVal;
    }
}
