package com.huawei.parentcontrol.helper.rules;

import android.content.Context;

import com.huawei.parentcontrol.utils.Logger;

/**
 * Rules helper, to get the statistics data or rules data.
 *
 */
public class RulesHelper {

	private static final String TAG = RulesHelper.class.getSimpleName();
	
	/**
	 * Get today's remaining time by rules. 
	 * 
	 * @param startTime the current time in milliseconds
	 * @return the remaining time in milliseconds.
	 */
	public static long getTodayRemainingTime(long startTime) {
		// Both limits are in seconds, and Integer.MAX_VALUE means no such rule applies today. The
		// smaller one wins, e.g. 1800 total and 600 section gives 600.
		int totalLimit = TotalTimeRulesHelper.getTotalTimeRestrictLimitTime();
		int timeSectionLimit = TimeSectionRulesHelper.getTimeSectionLimitTime(startTime);
		int result;
		
		if (totalLimit < timeSectionLimit) {
			result = totalLimit;
		} else {
			result = timeSectionLimit;
		}
		
		Logger.d(TAG, "getTodayRemainingTime ->> totalTimeLimit = " + totalLimit
				+ ", timeSectionLimit = " + timeSectionLimit);
		
		// A temporary window covering startTime replaces the rule result, unless its end lands
		// inside a time section; then the larger of the two is kept.
		if (TemporaryTimeRulesHelper.hasTemporaryTimeRule() && 
				TemporaryTimeRulesHelper.isInTemporaryTimeSection(startTime)) {
			
			if (TemporaryTimeRulesHelper.isTemporaryTimeCrossTimeSection()) {
				int temporaryTime = TemporaryTimeRulesHelper.getTemporaryTimeLimitTime(startTime);
				// If neither rule limits today, the larger value would stay MAX_VALUE, so the
				// temporary limit is used instead.
				if (Integer.MAX_VALUE != result) {
					result = temporaryTime > result ? temporaryTime : result;
				} else {
					result = temporaryTime;
				}

			} else {
				result = TemporaryTimeRulesHelper.getTemporaryTimeLimitTime(startTime);
			}
		}
		
		// Seconds to milliseconds. The 1000L widens to long, so even MAX_VALUE does not overflow.
		return result * 1000L;
	}

	/**
	 * Whether the today has available time by today's rules.
	 *
	 * @param context the context
	 * @param remainTime the remain time, if less than zero. must inquery rules to decide if there
	 *        has available time.
	 * @return true, there is available time today; false, there is none.
	 */
	public static boolean hasAvailableTimeToday(Context context, long remainTime) {
		boolean retVal = true;
		
		// Also false when no rule sets a total time for today, because that case yields 0 as well.
		if (TotalTimeRulesHelper.getTodayTotalTimeInMin() <= 0) {
			return false;
		}
		
		// Without a positive remainTime the rules decide: the total budget first, then the current
		// section, then any later section today.
		if (remainTime <= 0) {
			int totalTimeRemainTime = TotalTimeRulesHelper.getTotalTimeRestrictLimitTime();
			if (totalTimeRemainTime <= 0) {
				return false;
			} else {
				int timeSectionRemainTime = TimeSectionRulesHelper.getTimeSectionLimitTime(System.currentTimeMillis());
				if (timeSectionRemainTime <= 0) {
					retVal = TimeSectionRulesHelper.hasNextAvailableTimeSectionToday(context);
				} else {
					retVal = true;
				}
			}
		} else {
			// With time remaining, the only block is a section rule for today that has no section
			// ending at or after now.
			if (TimeSectionRulesHelper.hasTimeSectionsRuleToday() &&
					!TimeSectionRulesHelper.hasNextAvailableTimeSectionToday(context)) { 
				retVal = false;
			}
		}
		
		return retVal;
	}

		
}
