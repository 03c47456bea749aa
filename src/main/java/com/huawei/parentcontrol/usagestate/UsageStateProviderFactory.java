package com.huawei.parentcontrol.usagestate;

import android.util.SparseLongArray;

import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;

/**
 * Gives the usage figures of the statistics pages, read through UsageStatsFacade. A statType of 1
 * means the last seven days, any other value today.
 */
public class UsageStateProviderFactory {
    private static final UsageStateProviderFactory INSTANCE = new UsageStateProviderFactory();

    private UsageStateProviderFactory() {
    }

    public static UsageStateProviderFactory getInstance() {
        return INSTANCE;
    }

    public static UsageStateProviderFactory getUsageStateProvider() {
        return INSTANCE;
    }

    public long getAppUsageTime(int statType, UsageStatsInfo info) {
        if (info == null) {
            return 0L;
        }
        return statType == 1 ? info.getSevenDayTotalUsed() : info.getTodayTotalUsed();
    }

    public long getDeviceUsageTime(int statType) {
        return statType == 1 ? UsageStatsFacade.getInstance().getWeeklyTotal()
                : UsageStatsFacade.getInstance().queryTodayTotal();
    }

    public UsageStatsInfo getUsageStatsInfo(String packageName, int day) {
        return UsageStatsFacade.getInstance().querySingleAppUsage(packageName, day);
    }

    public SparseLongArray queryDailyUsageArray() {
        return UsageStatsFacade.getInstance().querySummaryArray();
    }

    public long getTodayTotalUsage() {
        return UsageStatsFacade.getInstance().getLatestUsageTime();
    }

    public SparseLongArray getWeekTotalUsage() {
        return UsageStatsFacade.getInstance().getCachedUsageArray();
    }
}
