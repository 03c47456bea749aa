/*
 * Gathers per-app and whole-device usage times from UsageStatsFacade and the usage-state provider
 * and shapes them into lists and maps for display. initAppStatData fills a caller-owned list of
 * AppUsageInfo, sorts it and stores an AppUsageSummary in statHolder. getTopAppStatData then reads
 * that summary to turn each app's time into a percentage, so it must run after initAppStatData.
 * The map and list getters pick a weekly (statType 1) or daily (statType 0) source and flatten
 * SparseLongArray buckets into fixed-length lists of 24 hourly or 8 weekly slots.
 * getForegroundTimeOfDay is a separate static query against the system UsageStatsManager.
 */
package com.huawei.parentcontrol.helper;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseLongArray;

import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.usagestate.UsageStateProviderFactory;
import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;
import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUsageStatHelper {
    /**
     * Replaced by a new holder on each successful initAppStatData call. It stays null until the
     * first one, and getTopAppStatData reads it.
     */
    private StatSummaryHolder statHolder;

    /**
     * Sums elapsed time over every entry in the list into appTotalTime and takes deviceTime
     * separately from the usage-state provider, so the two values come from different sources and
     * need not match. An empty list gives an appTotalTime of 0.
     */
    private AppUsageSummary buildSummary(List<AppUsageInfo> allTotalTimes, int dayOffset) {
        Logger.debug("AppUsageStatHelper", "calcAllAppTimeUsed -> start");
        long appTotalTime = 0L;
        for (AppUsageInfo appUsageInfo : allTotalTimes) {
            appTotalTime += appUsageInfo.getElapsedTime();
        }
        AppUsageSummary summary = new AppUsageSummary();
        summary.appTotalTime = appTotalTime;
        summary.deviceTime = UsageStateProviderFactory.getUsageStateProvider().getDeviceUsageTime(dayOffset);
        return summary;
    }

    /**
     * Reads keys 0 to size-1 in order and writes 0 for any key missing from the sparse array, so
     * the list has exactly size entries. For example, an array holding only key 3 with value 900
     * and a size of 24 yields 24 values that are 0 except index 3.
     */
    private List<Long> toLongList(SparseLongArray sparseArray, int size) {
        List<Long> times = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            times.add(sparseArray.get(index, 0L));
        }
        return times;
    }

    /**
     * Sums the foreground time of restricted-app-map packages only, over the window from
     * timeMillis to timeMillis plus one day. Passing local midnight therefore covers that calendar
     * day.
     */
    public static long getForegroundTimeOfDay(long timeMillis) {
        long foregroundTimeOfDay = 0L;
        Map<String, Integer> restrictedPkgs = AppTypeProviderHelper.getInstance()
                .getRestrictedAppMap(GlobalContextHelper.getAppContext());
        UsageStatsManager usageManager = (UsageStatsManager) GlobalContextHelper.getAppContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long startTime = timeMillis;
        long endTime = timeMillis + DateUtils.DAY_IN_MILLIS;
        List<UsageStats> statsList = usageManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
        for (UsageStats stats : statsList) {
            // Entries whose last use is not after startTime are skipped, along with zero-time and
            // unrestricted packages, so buckets last touched before the window add nothing.
            if (stats != null && restrictedPkgs.containsKey(stats.getPackageName())
                    && stats.getTotalTimeInForeground() > 0 && stats.getLastTimeStamp() > startTime) {
                foregroundTimeOfDay += stats.getTotalTimeInForeground();
            }
        }
        return foregroundTimeOfDay;
    }

    /**
     * Builds a fresh holder each time, so a holder object returned earlier by getStatHolder keeps
     * the old summary.
     */
    private void setStatSummary(AppUsageSummary appUsageSummary) {
        statHolder = new StatSummaryHolder();
        statHolder.summary = appUsageSummary;
    }

    /**
     * Maps each package to a 24-slot list of background usage for the day chosen by dayOffset.
     * Packages whose day total is zero or negative are logged and left out, and a repeated package
     * name overwrites the earlier entry.
     */
    private Map<String, List<Long>> parseAppBackgroundUsageByDay(int dayOffset) {
        Map<String, List<Long>> appUsageTimes = new HashMap<>();
        Logger.info("AppUsageStatHelper", "parseAppBackgroundUsageTimeMapByDay -> start parse");
        List<UsageStatsInfo> usageByDay = UsageStatsFacade.getInstance().queryUsageList(dayOffset);
        for (UsageStatsInfo entity : usageByDay) {
            if (entity != null && !TextUtils.isEmpty(entity.getPkgName())) {
                if (entity.getTodayTotalUsed() <= 0L) {
                    Logger.info("AppUsageStatHelper", "getTodayTotalUsed invalid");
                } else {
                    SparseLongArray todayHoursDataArray = entity.getTodayHoursBackgroundDataArray();
                    List<Long> dayUsageInfo = this.toLongList(todayHoursDataArray, 24);
                    appUsageTimes.put(entity.getPkgName(), dayUsageInfo);
                }
            }
        }
        return appUsageTimes;
    }

    /**
     * Same shape as the daily background parser but over the week query. Each kept package maps to
     * 8 slots from its seven-day background array, and packages with no positive seven-day total
     * are skipped without logging.
     */
    private Map<String, List<Long>> parseAppBackgroundUsageByWeek() {
        Map<String, List<Long>> appUsageTimes = new HashMap<>();
        Logger.info("AppUsageStatHelper", "parseAppBackgroundUsageTimeMapByWeek -> start parse");
        List<UsageStatsInfo> weekHourlyInfo = UsageStatsFacade.getInstance().queryUsageByWeek();
        for (UsageStatsInfo entity : weekHourlyInfo) {
            if (entity != null && !TextUtils.isEmpty(entity.getPkgName())) {
                if (entity.getSevenDayTotalUsed() <= 0L) {
                    continue;
                }
                SparseLongArray dailyDataArray = entity.getSevenDayBackgroundDataArray();
                List<Long> weekUsageInfo = this.toLongList(dailyDataArray, 8);
                appUsageTimes.put(entity.getPkgName(), weekUsageInfo);
            }
        }
        Logger.info("AppUsageStatHelper", "parseAppBackgroundUsageTimeMapByWeek -> appUsageTimes.size:"
                + appUsageTimes.size());
        return appUsageTimes;
    }

    /**
     * Foreground counterpart of parseAppBackgroundUsageByDay. It uses queryUsageByDay and the
     * hourly foreground array, with the same skip rule for non-positive day totals.
     */
    private Map<String, List<Long>> parseAppUsageByDay(int dayOffset) {
        Map<String, List<Long>> appUsageTimes = new HashMap<>();
        Logger.info("AppUsageStatHelper", "parseAppUsageTimeMapByWeek -> start parse");
        List<UsageStatsInfo> usageByDay = UsageStatsFacade.getInstance().queryUsageByDay(dayOffset);
        for (UsageStatsInfo entity : usageByDay) {
            if (entity != null && !TextUtils.isEmpty(entity.getPkgName())) {
                if (entity.getTodayTotalUsed() <= 0L) {
                    Logger.info("AppUsageStatHelper", "getTodayTotalUsed invalid");
                } else {
                    SparseLongArray hoursDataArray = entity.getTodayHoursDataArray();
                    List<Long> dayUsageInfo = this.toLongList(hoursDataArray, 24);
                    appUsageTimes.put(entity.getPkgName(), dayUsageInfo);
                }
            }
        }
        return appUsageTimes;
    }

    /**
     * Weekly foreground map with 8 slots per package, taken from each entity's seven-day array.
     */
    private Map<String, List<Long>> parseAppUsageByWeek() {
        Map<String, List<Long>> appUsageTimes = new HashMap<>();
        Logger.info("AppUsageStatHelper", "parseAppUsageTimeMapByWeek -> start parse");
        List<UsageStatsInfo> weekHourlyInfo = UsageStatsFacade.getInstance().queryUsageByWeek();
        for (UsageStatsInfo entity : weekHourlyInfo) {
            if (entity != null && !TextUtils.isEmpty(entity.getPkgName())) {
                if (entity.getSevenDayTotalUsed() <= 0L) {
                    continue;
                }
                SparseLongArray dailyDataArray = entity.getSevenDayDataArray();
                List<Long> weekUsageInfo = this.toLongList(dailyDataArray, 8);
                appUsageTimes.put(entity.getPkgName(), weekUsageInfo);
            }
        }
        Logger.debug("AppUsageStatHelper", "parseAppUsageTimeMapByWeek -> appUsageTimes.size:"
                + appUsageTimes.size());
        return appUsageTimes;
    }

    /**
     * Flattens the device-wide hourly array for the given day into 24 values, with 0 wherever an
     * hour has no entry.
     */
    private List<Long> parsePhoneUsageByDay(int dayOffset) {
        List<Long> phoneTimes = new ArrayList<>(24);
        SparseLongArray hourlyDataArray = UsageStatsFacade.getInstance().queryHourlyArrayByDay(dayOffset);
        for (int i = 0; i < 24; i++) {
            phoneTimes.add(hourlyDataArray.get(i, 0L));
        }
        Logger.info("AppUsageStatHelper",
                "parsePhoneUsageTimeListForPerDay -> phoneTimes = " + Arrays.toString(phoneTimes.toArray()));
        return phoneTimes;
    }

    /**
     * Device-wide weekly background values: 8 slots from the facade's summary array, with 0 for
     * missing keys.
     */
    private List<Long> parsePhoneBackgroundUsageByWeek() {
        List<Long> phoneTimes = new ArrayList<>(8);
        SparseLongArray todayHourlyDataArray = UsageStatsFacade.getInstance().querySummaryArray();
        for (int i = 0; i < 8; i++) {
            phoneTimes.add(todayHourlyDataArray.get(i, 0L));
        }
        Logger.info("AppUsageStatHelper", "PhoneUsageBackgroundTimeListForWeek -> phoneTimes" + Arrays.toString(phoneTimes.toArray()));
        return phoneTimes;
    }

    /**
     * Device-wide hourly values for the day from queryHourlyUsage, always 24 slots.
     */
    private List<Long> parsePhoneUsageTimeByDay(int dayOffset) {
        List<Long> phoneTimes = new ArrayList<>(24);
        SparseLongArray hourlyDataArray = UsageStatsFacade.getInstance().queryHourlyUsage(dayOffset);
        for (int i = 0; i < 24; i++) {
            phoneTimes.add(hourlyDataArray.get(i, 0L));
        }
        Logger.info("AppUsageStatHelper", "parsePhoneUsageTimeListForPerDay -> phoneTimes = "
                + Arrays.toString(phoneTimes.toArray()));
        return phoneTimes;
    }

    /**
     * Device-wide weekly values: 8 slots read from queryTodayHourly.
     */
    private List<Long> parsePhoneUsageByWeek() {
        List<Long> phoneTimes = new ArrayList<>(8);
        SparseLongArray todayHourlyDataArray = UsageStatsFacade.getInstance().queryTodayHourly();
        for (int i = 0; i < 8; i++) {
            phoneTimes.add(todayHourlyDataArray.get(i, 0L));
        }
        Logger.info("AppUsageStatHelper", "parsePhoneUsageTimeListForWeek -> phoneTimes = "
                + Arrays.toString(phoneTimes.toArray()));
        return phoneTimes;
    }

    /**
     * Fills allTotalTimes from scratch. It clears the list, then queries the week (statType 1) or
     * the day at dayOffset (any other value), and keeps only entries that have a package name and
     * a positive time from the usage-state provider.
     */
    private void collectAppUsageInfo(Context context, int statType,
                                      List<AppUsageInfo> allTotalTimes,
                                      List<String> restrictPkgsList,
                                      int dayOffset) {
        allTotalTimes.clear();
        List<UsageStatsInfo> rawUsageInfoList = statType == 1
                ? UsageStatsFacade.getInstance().queryUsageByWeek()
                : UsageStatsFacade.getInstance().queryUsageByDay(dayOffset);
        // Both removed-package lists are fetched once before the loop. A package counts as removed
        // if it appears in either list.
        List<String> removedAppPkgs = LaunchAppProviderHelper.queryRemovedAppPkgs(context, false);
        List<String> removedUninstallPkgs = LaunchAppProviderHelper.queryRemovedAppPkgs(context, true);
        for (UsageStatsInfo rawUsageInfo : rawUsageInfoList) {
            if (rawUsageInfo == null || TextUtils.isEmpty(rawUsageInfo.getPkgName())) {
                continue;
            }
            // The stored elapsed time is the provider's figure for statType, not the raw entity
            // total, so the summary built later sums these provider values.
            long realUsageTime = UsageStateProviderFactory.getUsageStateProvider()
                    .getAppUsageTime(statType, rawUsageInfo);
            if (realUsageTime <= 0L) {
                continue;
            }
            String pkgName = rawUsageInfo.getPkgName();
            AppUsageInfo usageInfo = new AppUsageInfo();
            usageInfo.setAppPkgName(pkgName);
            usageInfo.setElapsedTime(realUsageTime);
            usageInfo.setIsRemoved(removedAppPkgs.contains(pkgName)
                    || removedUninstallPkgs.contains(pkgName));
            usageInfo.setRestriction(restrictPkgsList.contains(pkgName));
            // The hourly array is cloned so the AppUsageInfo holds its own copy, separate from the
            // entity's array.
            usageInfo.setUsagePerHour(rawUsageInfo.getTodayHoursDataArray().clone());
            allTotalTimes.add(usageInfo);
        }
    }

    public StatSummaryHolder getStatHolder() {
        return statHolder;
    }

    /**
     * Resolves app details for the first topN entries, in list order, and returns them, so the
     * list should already be sorted by initAppStatData. A topN larger than the list is capped at
     * the list's size. Each returned entry is also updated in place with its percentage.
     */
    public ArrayList<AppUsageInfo> getTopAppStatData(Context context, ArrayList<AppUsageInfo> allTotalTimes,
                                                     int topN) {
        if (context == null || allTotalTimes == null) {
            Logger.error("AppUsageStatHelper", "getTopAppStatData -> get null params");
            return new ArrayList<>(0);
        }
        Logger.debug("AppUsageStatHelper", "getTopAppStatData topN" + topN);
        // Reads the summary from the last initAppStatData call, which must have run first.
        long allTimeUsed = statHolder.summary.getAppTotalTime();
        int size = topN;
        if (topN >= allTotalTimes.size()) {
            size = allTotalTimes.size();
        }
        ArrayList<AppUsageInfo> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            allTotalTimes.get(i).resolveAppInfo(context, allTotalTimes.get(i).getAppPkgName());
            // Integer percentage of the summed app time, truncated. For example, 30 minutes out of
            // 120 gives 30*100/120 = 25. Multiplying by 100 before dividing keeps precision that
            // dividing first would lose.
            int appPercentage = (int) (allTotalTimes.get(i).getElapsedTime() * 100L / allTimeUsed);
            allTotalTimes.get(i).setProcess(appPercentage);
            result.add(allTotalTimes.get(i));
        }
        return result;
    }

    /**
     * The order matters: the list is collected, then sorted so getTopAppStatData can take its
     * head, then summarised. The device time goes to AppUsageCachedHelper before the summary is
     * stored. Null arguments only log and leave both the list and statHolder unchanged.
     */
    public void initAppStatData(Context context, int statType, List<AppUsageInfo> allTotalTimes,
                                List<String> restrictPkgsList, int dayOffset) {
        if (context == null || allTotalTimes == null || restrictPkgsList == null) {
            Logger.error("AppUsageStatHelper", "initAppStatData -> get null params");
            return;
        }
        Logger.info("AppUsageStatHelper", "initAppStatData begin");
        collectAppUsageInfo(context, statType, allTotalTimes, restrictPkgsList, dayOffset);
        allTotalTimes.sort(new AppUsageComparator());
        AppUsageSummary appUsageSummary = buildSummary(allTotalTimes, statType);
        AppUsageCachedHelper.getInstance().setUsageCount(appUsageSummary.getDeviceTime());
        setStatSummary(appUsageSummary);
        Logger.debug("AppUsageStatHelper", "initAppStatData end");
    }

    /**
     * statType 1 selects the week and ignores dayOffset, and 0 selects the day at dayOffset. Any
     * other value returns an empty map.
     */
    public Map<String, List<Long>> getAppBackgroundUsageMap(int statType, int dayOffset) {
        if (statType == 1) {
            return parseAppBackgroundUsageByWeek();
        } else if (statType == 0) {
            return parseAppBackgroundUsageByDay(dayOffset);
        }
        return new HashMap<>();
    }

    /**
     * Uses the same statType dispatch as the background map, but for foreground usage.
     */
    public Map<String, List<Long>> getAppUsageMap(int statType, int dayOffset) {
        if (statType == 1) {
            return parseAppUsageByWeek();
        } else if (statType == 0) {
            return parseAppUsageByDay(dayOffset);
        }
        return new HashMap<>();
    }

    /**
     * statType 1 gives 8 values from the facade's cached usage array, and 0 gives 24 hourly values
     * for dayOffset. Any other value logs and returns an empty list.
     */
    public List<Long> getDeviceUsageTimeList(int statType, int dayOffset) {
        List<Long> phoneTimes;
        int size = statType == 1 ? 7 : 24;
        phoneTimes = new ArrayList<>(size);
        if (statType == 1) {
            SparseLongArray weekUsageArray = UsageStatsFacade.getInstance().getCachedUsageArray();
            for (int i = 0; i < 8; i++) {
                phoneTimes.add(weekUsageArray.get(i, 0L));
            }
            Logger.info("AppUsageStatHelper", "deviceWeekUsageTimeList -> phoneTimes"
                    + Arrays.toString(phoneTimes.toArray()));
        } else if (statType == 0) {
            SparseLongArray dayHourlyArray = UsageStatsFacade.getInstance().queryHourlyArray(dayOffset);
            for (int i = 0; i < 24; i++) {
                phoneTimes.add(dayHourlyArray.get(i, 0L));
            }
            Logger.info("AppUsageStatHelper", "deviceTodayUsageTimeList -> phoneTimes"
                    + Arrays.toString(phoneTimes.toArray()));
        } else {
            Logger.info("AppUsageStatHelper", "parseDeviceUsageTimeList -> statType: end" + statType);
        }
        return phoneTimes;
    }

    /**
     * Returns the list built by the chosen parser. For a statType other than 0 or 1, the empty
     * pre-sized list is returned.
     */
    public List<Long> getPhoneBackgroundTimeList(int statType, int dayOffset) {
        int size = statType == 1 ? 7 : 24;
        List<Long> phoneTimes = new ArrayList<>(size);
        if (statType == 1) {
            phoneTimes = parsePhoneBackgroundUsageByWeek();
        } else if (statType == 0) {
            phoneTimes = parsePhoneUsageByDay(dayOffset);
        }
        return phoneTimes;
    }

    /**
     * Same dispatch as getPhoneBackgroundTimeList, using the foreground parsers. Any other
     * statType logs and returns an empty list.
     */
    public List<Long> getPhoneUsageTimeList(int statType, int dayOffset) {
        int size = statType == 1 ? 7 : 24;
        List<Long> phoneTimes = new ArrayList<>(size);
        Logger.info("AppUsageStatHelper", "parsePhoneUsageTimeList -> statType: start" + statType);
        if (statType == 1) {
            phoneTimes = parsePhoneUsageByWeek();
        } else if (statType == 0) {
            phoneTimes = parsePhoneUsageTimeByDay(dayOffset);
        } else {
            Logger.info("AppUsageStatHelper", "parsePhoneUsageTimeList -> statType: end" + statType);
        }
        return phoneTimes;
    }

    /**
     * Totals computed by buildSummary, which sets the private fields directly from the enclosing
     * class. Both fields default to 0. getTotalTime and getLocalUsedTime return the app total, and
     * getTotalUsedTime returns the device time.
     */
    public static class AppUsageSummary {
        private long appTotalTime = 0;
        private long deviceTime = 0;

        public long getAppTotalTime() {
            return appTotalTime;
        }

        public long getDeviceTime() {
            return deviceTime;
        }

        public long getTotalTime() {
            return appTotalTime;
        }

        public long getLocalUsedTime() {
            return appTotalTime;
        }

        public long getTotalUsedTime() {
            return deviceTime;
        }
    }

    /**
     * Wraps the summary so getStatHolder can hand out the latest result. The summary is set only
     * by setStatSummary.
     */
    public static class StatSummaryHolder {
        private AppUsageSummary summary;

        public AppUsageSummary getSummary() {
            return summary;
        }
    }
}
