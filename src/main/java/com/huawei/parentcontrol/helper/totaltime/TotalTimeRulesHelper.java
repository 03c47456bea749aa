/*
 * Resolves the total-time allowance for the current weekday from the daily rules and compares it
 * with the recorded usage. getTotalTimeRuleIndex picks the rule for a weekday, and getTotalTime
 * maps that rule to an allowance, with 1440 as the fallback. isOverTotalTimeLimit combines the
 * allowance with the usage value read through ProviderSettingsHelper.
 */
package com.huawei.parentcontrol.helper.totaltime;

import android.content.Context;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.List;

public class TotalTimeRulesHelper {
    /**
     * 获取当前总时长限制所允许的总时间
     *
     * @param dailyTimeRules 总时长限制配置
     * @return 允许的时间。若当前时间未设置总时长限制，则返回1440
     */
    public static int getTotalTime(List<DailyTimeRule> dailyTimeRules) {
        if (dailyTimeRules != null && dailyTimeRules.size() > 0) {
            int dayIndex = TimeUtils.getWeekDayIndex();
            int index = getTotalTimeRuleIndex(dailyTimeRules, dayIndex);
            if (index != -1) {
                return dailyTimeRules.get(index).getTotalTime();
            }
        }

        return 1440;
    }

    /**
     * 查询当前周几对应的总时长限制规则, 可能不存在
     *
     * @param dailyTimeRules 配置
     * @param dayIndex 周几规则
     * @return 规则下标，不存在时返回-1
     */
    public static int getTotalTimeRuleIndex(List<DailyTimeRule> dailyTimeRules, int dayIndex) {
        if (dailyTimeRules == null) {
            ParentControlLogger.logWarn("TotalTimeRulesHelper",
                "getTotalTimeRestrictRulesIndex -> get null params");
            return -1;
        }

        int index = -1;
        int size = dailyTimeRules.size();
        for (int i = 0; i < size; i++) {
            // The first rule that contains the day decides: if its total time is negative the
            // result is -1, even when a later rule also contains that day.
            if (!dailyTimeRules.get(i).containDay(dayIndex)) {
                continue;
            }

            index = dailyTimeRules.get(i).getTotalTime() >= 0 ? i : -1;
            break;
        }
        return index;
    }

    /**
     * 判断今日总使用时长是否仍在总时长限制内
     *
     * @param context Context
     * @return 若未超过总限制，则返回true,否则返回false.
     */
    public static boolean isOverTotalTimeLimit(Context context) {
        ProviderSettingsHelper pSettingsHelper = new ProviderSettingsHelper();
        int usedTotalTime = pSettingsHelper.getTodayRealTimeUsage(context);

        List<DailyTimeRule> dailyTimeRules = RulesDbHelper.getDailyRules(context);
        int allowTotalTime = getTotalTime(dailyTimeRules);
        // The allowance is multiplied by 60 before the comparison, and the result is true while
        // usage is still below it; an allowance of 120 gives 7200, so usage 7000 returns true and
        // usage 7200 returns false.
        return allowTotalTime * 60  > usedTotalTime;
    }
}
