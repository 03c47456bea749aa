/*
 * Adds per-app append data (the values of getBackgroundMusicTime and getBackgroundWindowTime) from
 * UsageAppendFacades onto the usage figures of the UsageStatsCache superclass, the virtual-usage
 * record and UsageStatsDbHelper. Append data arrives as maps from package name to a SparseArray
 * keyed by day of year, where each UsageAppendDetail holds per-hour values and a daily total.
 * Private helpers turn one such SparseArray into a 24-slot hour array for a single day of year, or
 * into an 8-slot week array built by walking a Calendar from seven days ago to now. The public
 * methods then add these arrays slot by slot onto the base arrays. Several public methods build on
 * each other: getTotalUsage and getHourlyUsage start from getAppHourlyUsage, and getTodayUsage
 * starts from getDailyUsageOfDay, which starts from getHourlyUsageOfIndex. The class keeps no
 * mutable state, so every call queries the facades again.
 */
package com.huawei.parentcontrol.usagealgorithm;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseLongArray;

import com.huawei.parentcontrol.usageappend.facade.UsageAppendFacades;
import com.huawei.parentcontrol.usageappend.db.AppAppendDbHelper;
import com.huawei.parentcontrol.usage.util.CommonUtils;
import com.huawei.parentcontrol.usage.util.UsageAsyncExecutor;
import com.huawei.parentcontrol.usageappend.entity.UsageAppendDetail;
import com.huawei.parentcontrol.usagestats.database.UsageStatsDbHelper;
import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据带追加的问题，将追加的数据补充到近期数据的查询过程中
 */
public class UsageWithAppendAlgorithm extends UsageStatsCache {
    private static final String TAG = "WithAppendAlgorithm";

    /**
     * Number of slots in a week array. Every Calendar walk starts seven days back, so slot 0 is
     * seven days ago and slot 7 is the current day.
     */
    private static final int WEEK_MAX_VALUE = 8;

    /**
     * Hour slots 0 to 23 read from each UsageAppendDetail and summed by getTodayUsage.
     */
    private static final int DAY_MAX_VALUE = 24;

    /**
     * 获取分组后的近期全部应用使用时长
     *
     * @return 近期全部应用使用时长
     */
    @Override
    public List<UsageStatsInfo> getAllUsageStats() {
        List<UsageStatsInfo> statsInfos = super.getAllUsageStats();
        // Merges with the recent append map rather than a single day, so packages found only in
        // append data come back as extra records from buildPkgAppendList.
        return mergeWithAppend(statsInfos, false, 0);
    }

    /**
     * 根据包名删除某一应用使用时长
     *
     * @param pkgName 包名
     */
    @Override
    public void removePackage(String pkgName) {
        super.removePackage(pkgName);
        // The append rows are deleted through UsageAsyncExecutor rather than on the calling
        // thread, so a query made right after this returns may still see the package's append
        // data.
        UsageAsyncExecutor.getInstance().execute(() -> new AppAppendDbHelper().deleteByPkg(pkgName));
    }

    /**
     * 获取指定日期范围内全部应用使用时长
     *
     * @param day 日期偏移量
     * @return 指定日期范围内全部应用使用时长
     */
    @Override
    public List<UsageStatsInfo> getStatsByDay(int day) {
        // Built only from append data; the base cache is not consulted. A package with no append
        // detail for the requested day still adds an empty UsageStatsInfo, because
        // buildSingleDayInfo returns one instead of null.
        List<UsageStatsInfo> statsByDay = new ArrayList<>();
        Map<String, SparseArray<UsageAppendDetail>> recentAppUsage = UsageAppendFacades.queryRecentAppUsage();
        for (String pkg : recentAppUsage.keySet()) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            SparseArray<UsageAppendDetail> appStats = recentAppUsage.getOrDefault(pkg, new SparseArray<>());
            statsByDay.add(buildSingleDayInfo(appStats, pkg, day));
        }
        return statsByDay;
    }

    /**
     * 获取当前近期总使用时长
     *
     * @return 近期总使用时长
     */
    @Override
    public long getTotalUsage() {
        SparseArray<UsageAppendDetail> recentTotalUsage = UsageAppendFacades.queryRecentTotalUsage();
        // Week array of base plus window time. Each slot's music total is then added, and sumUsage
        // adds slots 1 to 7, leaving out slot 0 (seven days ago).
        SparseLongArray sevenDayDataArray = getAppHourlyUsage();
        addSevenDayMusicTotals(sevenDayDataArray, recentTotalUsage);
        return sumUsage(sevenDayDataArray);
    }

    /**
     * 获取近期各应用最新一日的使用数据
     *
     * @return 近期使用时长
     */
    @Override
    public List<UsageStatsInfo> getAllStats() {
        List<UsageStatsInfo> statsList = getAllUsageStats();
        Map<String, UsageStatsInfo> mergedStatsMap = new HashMap<>();
        // Keeps one record per package. When a package appears for several days, chooseLatestInfo
        // picks the later day, e.g. records for days 120 and 121 keep 121.
        for (UsageStatsInfo stats : statsList) {
            String pkgName = stats.getPkgName();
            UsageStatsInfo existing = mergedStatsMap.get(pkgName);
            if (existing != null) {
                UsageStatsInfo chosenStats = chooseLatestInfo(existing, stats);
                mergedStatsMap.put(pkgName, chosenStats);
            } else {
                mergedStatsMap.putIfAbsent(pkgName, stats);
            }
        }
        // Result order follows HashMap iteration, so callers get no ordering by package or day.
        List<UsageStatsInfo> result = new ArrayList<>();
        Set<String> pkgKeys = mergedStatsMap.keySet();
        for (String pkg : pkgKeys) {
            result.add(mergedStatsMap.get(pkg));
        }
        return result;
    }

    /**
     * 获取指定的日期偏移量每个应用使用实时长
     *
     * @param pkgName 包名
     * @param day     日期偏移量
     * @return 实时使用时长
     */
    @Override
    public UsageStatsInfo getStats(String pkgName, int day) {
        // An empty package name returns an empty UsageStatsInfo rather than null, and so does a
        // search that finds no matching record.
        if (TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "querySingleAppUsage invalid pkgName");
            return new UsageStatsInfo();
        }
        List<UsageStatsInfo> allStats = getAllUsageStats();
        // The offset becomes a day of year, and the first merged record matching both that day and
        // the package is returned. The whole merged list is rebuilt on every call.
        int todayDay = CommonUtils.getDayOfYearBefore(day);
        for (UsageStatsInfo statsInfo : allStats) {
            if (statsInfo.getDayOfYear() != todayDay) {
                continue;
            }
            if (pkgName.equals(statsInfo.getPkgName())) {
                return statsInfo;
            }
        }
        return new UsageStatsInfo();
    }

    /**
     * 获取近期全部应用每日的后台音乐追加时长
     *
     * @return 近期使用时长
     */
    @Override
    public SparseLongArray getDailyUsage() {
        SparseLongArray sevenDayDataArray = new SparseLongArray();
        Map<String, SparseArray<UsageAppendDetail>> recentAppUsage = UsageAppendFacades.queryRecentAppUsage();

        // Only music totals are summed here, with no base or window time. Each outer pass
        // recomputes every package's week array and adds its slot i, so slot i ends as that day's
        // music total summed over all packages.
        for (int i = 0; i < WEEK_MAX_VALUE; i++) {
            for (String pkg : recentAppUsage.keySet()) {
                SparseArray<UsageAppendDetail> appAppendStats = recentAppUsage.getOrDefault(pkg, new SparseArray<>());
                SparseLongArray singleAppSevenDayDataArray = getSevenDayMusicArray(appAppendStats);
                sevenDayDataArray.put(i, sevenDayDataArray.get(i) + singleAppSevenDayDataArray.get(i));
            }
        }
        return sevenDayDataArray;
    }

    /**
     * 获取近期每日使用时长，包含追加的后台音乐时长
     *
     * @return 近期使用时长
     */
    @Override
    public SparseLongArray getHourlyUsage() {
        SparseArray<UsageAppendDetail> recentTotalUsage = UsageAppendFacades.queryRecentTotalUsage();
        SparseLongArray sevenDayDataArray = getAppHourlyUsage();
        addSevenDayMusicTotals(sevenDayDataArray, recentTotalUsage);
        return sevenDayDataArray;
    }

    /**
     * 获取指定日期全部应用的分时后台音乐追加时长
     *
     * @param day 日期偏移量
     * @return 分时使用时长
     */
    @Override
    public SparseLongArray getHourlyUsageOfDay(int day) {
        SparseLongArray todayTotalDataArray = new SparseLongArray();
        Map<String, SparseArray<UsageAppendDetail>> recentAppUsage = UsageAppendFacades.queryRecentAppUsage();
        // Sums per-hour music time across packages for the one day of year given by the offset.
        // Hours a package did not record add 0, because SparseLongArray.get defaults to 0.
        for (int i = 0; i < DAY_MAX_VALUE; i++) {
            for (String pkg : recentAppUsage.keySet()) {
                SparseArray<UsageAppendDetail> appAppendStats = recentAppUsage.getOrDefault(pkg, new SparseArray<>());
                SparseLongArray singleAppTodayDataArray = getTodayHoursMusicArray(appAppendStats,
                        CommonUtils.getDayOfYearBefore(day));
                todayTotalDataArray.put(i, todayTotalDataArray.get(i) + singleAppTodayDataArray.get(i));
            }
        }
        return todayTotalDataArray;
    }

    /**
     * 获取按日使用时长
     *
     * @param day 日期偏移量
     * @return 按日使用时长
     */
    @Override
    public SparseLongArray getDailyUsageOfDay(int day) {
        SparseArray<UsageAppendDetail> totalUsage = UsageAppendFacades.queryTotalUsage(day);
        // Starts from hourly base plus window time for the day. addTodayAppendData then adds that
        // day's per-hour music time in place, so each hour holds all three.
        SparseLongArray hourlyUsageOfIndex = getHourlyUsageOfIndex(day);
        addTodayAppendData(hourlyUsageOfIndex, totalUsage, day);
        return hourlyUsageOfIndex;
    }

    /**
     * 获取按日窗口的数据信息
     *
     * @param day 日期偏移量
     * @return 按日窗口的数据
     */
    @Override
    public List<UsageStatsInfo> getStatsOfDayRange(int day) {
        List<UsageStatsInfo> statsList;
        // Offset 1 takes the superclass's getTodayUsageStats. Any other offset reads that day of
        // year from UsageStatsDbHelper and drops virtual apps with filterVirtualApps. Append data
        // for the same offset is merged in afterwards.
        if (day == 1) {
            statsList = super.getTodayUsageStats();
        } else {
            statsList = UsageStatsDbHelper.getInstance().queryByDayOfYear(CommonUtils.getDayOfYearBefore(day));
            statsList = filterVirtualApps(statsList);
        }
        return mergeWithAppend(statsList, true, day);
    }

    /**
     * 获取当日总使用时长
     *
     * @return 当日总使用时长
     */
    @Override
    public long getTodayUsage() {
        long sum = 0;
        // Uses offset 1 and counts only hour keys 0 to 23 of the combined array.
        SparseLongArray todayDataArray = getDailyUsageOfDay(1);
        for (int i = 0; i < DAY_MAX_VALUE; i++) {
            sum += todayDataArray.get(i);
        }
        ParentControlLogger.logInfo(TAG, "queryDayTotalData = " + sum);
        return sum;
    }

    /**
     * 获取按日的分时使用时长，是AOP-APP-AppendApp的日分时之和。
     *
     * @param day 日期偏移量
     * @return 分时使用时长
     */
    @Override
    public SparseLongArray getHourlyUsageOfIndex(int day) {
        UsageStatsInfo todayUsageInfo;
        // Offset 1 uses getTodayVirtualUsage, and other offsets read the virtual-usage package's
        // stored record for that day of year. A null record gives an empty array.
        if (day == 1) {
            todayUsageInfo = getTodayVirtualUsage();
        } else {
            todayUsageInfo = UsageStatsDbHelper.getInstance()
                    .queryByPkgAndDay("com.huawei.virtualusage", CommonUtils.getDayOfYearBefore(day));
        }
        if (todayUsageInfo == null) {
            ParentControlLogger.logInfo(TAG, "queryTotalDaysFrontData info is null");
            return new SparseLongArray();
        }
        // AOP数据
        SparseLongArray dailyUsageByHour = todayUsageInfo.getTodayHoursDataArray();
        // AppendDB数据
        SparseArray<UsageAppendDetail> totalAppendData = UsageAppendFacades.queryTotalUsage(day);
        SparseLongArray todayWindowTotalDataArray = getTodayHoursWindowArray(totalAppendData,
                CommonUtils.getDayOfYearBefore(day));
        SparseLongArray hourlyUsageOfIndex = new SparseLongArray();
        // Only hours present as keys in the base array are written, each as base plus that hour's
        // window time. Window time for an hour missing from the base array is not carried over.
        // hourlyUsageOfIndex.get(key) is 0 on each write because base keys are unique.
        int size = dailyUsageByHour.size();
        for (int i = 0; i < size; i++) {
            int key = dailyUsageByHour.keyAt(i);
            hourlyUsageOfIndex.put(key, hourlyUsageOfIndex.get(key) + dailyUsageByHour.valueAt(i)
                    + todayWindowTotalDataArray.get(key));
        }
        return hourlyUsageOfIndex;
    }

    /**
     * 获取近七日每日的总时长，包含追加的后台窗口时长
     *
     * @return 近七日每日的总时长
     */
    @Override
    public SparseLongArray getAppHourlyUsage() {
        SparseLongArray totalDaysFrontData = new SparseLongArray();
        // Week counterpart of getHourlyUsageOfIndex. A null virtual record gives an empty array,
        // which leaves getTotalUsage and getHourlyUsage holding only music totals.
        UsageStatsInfo info = super.getVirtualUsage();
        if (info == null) {
            return new SparseLongArray();
        }
        // AOP数据
        SparseLongArray sevenDayData = info.getSevenDayDataArray();
        // AppendDB数据
        SparseArray<UsageAppendDetail> sparseAppendData = UsageAppendFacades.queryRecentTotalUsage();
        SparseLongArray windowSevenDayDataArray = getSevenDayWindowArray(sparseAppendData);
        // As in getHourlyUsageOfIndex, only slots present in the base week array receive window
        // time.
        int size = sevenDayData.size();
        for (int i = 0; i < size; i++) {
            int key = sevenDayData.keyAt(i);
            totalDaysFrontData.put(key, totalDaysFrontData.get(key) + sevenDayData.valueAt(i)
                    + windowSevenDayDataArray.get(key));
        }
        return totalDaysFrontData;
    }

    /**
     * isDayQuery selects the single-day append map for day, otherwise the recent map. A record
     * whose package has append data is replaced by a new record built from its cloned base arrays
     * plus music and window arrays for the record's own day of year and for the week. Other
     * records pass through unchanged, while null records and records with empty package names are
     * dropped.
     */
    private List<UsageStatsInfo> mergeWithAppend(List<UsageStatsInfo> statsList, boolean isDayQuery, int day) {
        Map<String, SparseArray<UsageAppendDetail>> appendData;
        if (isDayQuery) {
            appendData = UsageAppendFacades.queryAppUsage(day);
        } else {
            appendData = UsageAppendFacades.queryRecentAppUsage();
        }
        // Copy of the append keys. Each package seen in statsList is removed, so what remains are
        // packages that exist only in append data.
        Set<String> appendPkgNameSet = new HashSet<>(appendData.keySet());
        List<UsageStatsInfo> statsInfoList = new ArrayList<>();
        for (UsageStatsInfo info : statsList) {
            if (info == null) {
                continue;
            }
            String pkgName = info.getPkgName();
            int dayOfYear = info.getDayOfYear();
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            appendPkgNameSet.remove(pkgName);
            if (appendData.containsKey(pkgName)) {
                UsageStatsInfo newInfo = new UsageStatsInfo();
                newInfo.setPkgName(pkgName);
                // 组合当日application数据
                SparseArray<UsageAppendDetail> sparseArray = appendData.getOrDefault(pkgName, new SparseArray<>());
                // Clones give the new record arrays of its own instead of the base record's array
                // objects.
                SparseLongArray todayDataArray = info.getTodayHoursDataArray().clone();
                SparseLongArray sevenDayDataArray = info.getSevenDayDataArray().clone();
                SparseLongArray todayBackgroundData = getTodayHoursMusicArray(sparseArray, dayOfYear);
                SparseLongArray weekBackgroundData = getSevenDayMusicArray(sparseArray);
                SparseLongArray todayWindowData = getTodayHoursWindowArray(sparseArray, dayOfYear);
                SparseLongArray windowData = getSevenDayWindowArray(sparseArray);
                newInfo.setTodayHoursDataArray(todayDataArray, todayBackgroundData, todayWindowData);
                newInfo.setSevenDayDataArray(sevenDayDataArray, weekBackgroundData, windowData);
                newInfo.setDayOfYear(dayOfYear);
                statsInfoList.add(newInfo);
            } else {
                statsInfoList.add(info);
            }
        }
        // 组合application单独数据
        for (String pkg : appendPkgNameSet) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            // Each append-only package adds at most seven records, because the extra offset-1
            // record is only built when offset 1 has no detail.
            statsInfoList.addAll(buildPkgAppendList(appendData.getOrDefault(pkg, new SparseArray<>()), pkg));
        }
        return statsInfoList;
    }

    /**
     * 组合AppendDB内的当日数据
     *
     * @param todayData    当日数据
     * @param appendDetail 追加的数据
     * @param day          日期偏移量
     * @return 组合后的当日数据
     */
    private SparseLongArray addTodayAppendData(SparseLongArray todayData, SparseArray<UsageAppendDetail> appendDetail,
        int day) {
        // Mutates and returns todayData by adding the hourly music time for the offset's day of
        // year onto each hour slot. Empty append data, or no detail for that day, leaves todayData
        // unchanged.
        if (appendDetail == null || appendDetail.size() == 0) {
            return todayData;
        }
        UsageAppendDetail usageAppendDetail = appendDetail.get(CommonUtils.getDayOfYearBefore(day));
        if (usageAppendDetail == null) {
            ParentControlLogger.logError(TAG, "combineTodayDataArray there is no append usage data");
            return todayData;
        }
        for (int i = 0; i < DAY_MAX_VALUE; i++) {
            UsageAppendDetail.Hour hour = usageAppendDetail.getHour(i);
            if (hour == null) {
                continue;
            }
            long backgroundTime = hour.getBackgroundMusicTime();
            long total = todayData.get(i) + backgroundTime;
            todayData.put(i, total);
        }
        return todayData;
    }

    /**
     * Per-hour window time for one day of year. Hours whose Hour is null stay absent, so get
     * returns 0 for them. Empty input or no detail for that day gives an empty array.
     */
    private SparseLongArray getTodayHoursWindowArray(SparseArray<UsageAppendDetail> appendDetail, int dayOfYear) {
        SparseLongArray todayDataArray = new SparseLongArray();
        if (appendDetail == null || appendDetail.size() == 0) {
            return todayDataArray;
        }
        UsageAppendDetail usageAppendDetail = appendDetail.get(dayOfYear);
        if (usageAppendDetail == null) {
            ParentControlLogger.logError(TAG, "combineTodayWindowDataArray there is no append usage data");
            return todayDataArray;
        }
        for (int i = 0; i < DAY_MAX_VALUE; i++) {
            UsageAppendDetail.Hour hour = usageAppendDetail.getHour(i);
            if (hour == null) {
                continue;
            }
            long backgroundTime = hour.getBackgroundWindowTime();
            todayDataArray.put(i, backgroundTime);
        }
        return todayDataArray;
    }

    /**
     * Same as getTodayHoursWindowArray, but reads getBackgroundMusicTime.
     */
    private SparseLongArray getTodayHoursMusicArray(SparseArray<UsageAppendDetail> appendDetail, int dayOfYear) {
        SparseLongArray todayDataArray = new SparseLongArray();
        if (appendDetail == null || appendDetail.size() == 0) {
            return todayDataArray;
        }
        UsageAppendDetail usageAppendDetail = appendDetail.get(dayOfYear);
        if (usageAppendDetail == null) {
            ParentControlLogger.logError(TAG, "combineTodayDataArray there is no append usage data");
            return todayDataArray;
        }
        for (int i = 0; i < DAY_MAX_VALUE; i++) {
            UsageAppendDetail.Hour hour = usageAppendDetail.getHour(i);
            if (hour == null) {
                continue;
            }
            long backgroundTime = hour.getBackgroundMusicTime();
            todayDataArray.put(i, backgroundTime);
        }
        return todayDataArray;
    }

    /**
     * 组合七日统计数据
     *
     * @param allDataArray 七日分组后数据
     * @param appendDetail 日分时数据
     * @return 七日分组后数据和日分时数据的累加
     */
    private SparseLongArray addSevenDayMusicTotals(SparseLongArray allDataArray,
        SparseArray<UsageAppendDetail> appendDetail) {
        if (appendDetail == null || appendDetail.size() == 0) {
            return allDataArray;
        }
        // Slot i maps to the day of year i days after the start, e.g. with today at day 100, slot
        // 0 is day 93 and slot 7 is day 100. Calendar handles the year wrap: day 3 following a
        // 365-day year puts slot 0 at day 361.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        for (int i = 0; i < WEEK_MAX_VALUE; i++) {
            UsageAppendDetail usageAppendDetail = appendDetail.get(calendar.get(Calendar.DAY_OF_YEAR));
            // The calendar advances before the null checks, so a skipped day still moves the walk
            // to the next slot.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if (usageAppendDetail == null) {
                continue;
            }
            UsageAppendDetail.Total total = usageAppendDetail.getTotal();
            if (total == null) {
                continue;
            }
            long backgroundTime = total.getBackgroundMusicTime();
            long totalTime = allDataArray.get(i) + backgroundTime;
            allDataArray.put(i, totalTime);
        }
        return allDataArray;
    }

    /**
     * Same walk as addSevenDayMusicTotals, but each day's music total is written into a fresh
     * array instead of being added to an existing one.
     */
    private SparseLongArray getSevenDayMusicArray(SparseArray<UsageAppendDetail> appendDetail) {
        SparseLongArray weekDataArray = new SparseLongArray();
        if (appendDetail == null || appendDetail.size() == 0) {
            return weekDataArray;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        for (int i = 0; i < WEEK_MAX_VALUE; i++) {
            UsageAppendDetail usageAppendDetail = appendDetail.get(calendar.get(Calendar.DAY_OF_YEAR));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if (usageAppendDetail == null) {
                continue;
            }
            UsageAppendDetail.Total total = usageAppendDetail.getTotal();
            if (total == null) {
                continue;
            }
            long backgroundTime = total.getBackgroundMusicTime();
            weekDataArray.put(i, backgroundTime);
        }
        ParentControlLogger.logInfo(TAG, "combineWeekDataBackgroundArray weekBackgroundData =" + weekDataArray);
        return weekDataArray;
    }

    /**
     * Same walk, reading getBackgroundWindowTime from each daily total.
     */
    private SparseLongArray getSevenDayWindowArray(SparseArray<UsageAppendDetail> appendDetail) {
        SparseLongArray weekDataArray = new SparseLongArray();
        if (appendDetail == null || appendDetail.size() == 0) {
            return weekDataArray;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        for (int i = 0; i < WEEK_MAX_VALUE; i++) {
            UsageAppendDetail usageAppendDetail = appendDetail.get(calendar.get(Calendar.DAY_OF_YEAR));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if (usageAppendDetail == null) {
                continue;
            }
            UsageAppendDetail.Total total = usageAppendDetail.getTotal();
            if (total == null) {
                continue;
            }
            long backgroundTime = total.getBackgroundWindowTime();
            weekDataArray.put(i, backgroundTime);
        }
        return weekDataArray;
    }

    private long sumUsage(SparseLongArray sevenDayDataArray) {
        long result = 0;
        // Starts at 1, so slot 0 (seven days ago) is left out. For example, slots {0:5, 1:10,
        // 7:20} give 30.
        for (int i = 1; i < WEEK_MAX_VALUE; i++) {
            result += sevenDayDataArray.get(i);
        }
        return result;
    }

    private List<UsageStatsInfo> buildPkgAppendList(SparseArray<UsageAppendDetail> appAppendStats, String pkgName) {
        List<UsageStatsInfo> sevenDayAppendInfo = new ArrayList<>();
        if (appAppendStats == null || appAppendStats.size() == 0) {
            return sevenDayAppendInfo;
        }
        // zeroDayPos stays 8 unless some offset from 1 to 7 has a detail, in which case it holds
        // the smallest such offset. buildSingleDayInfo marks a missing detail with an empty
        // package name.
        int zeroDayPos = WEEK_MAX_VALUE;
        for (int i = 1; i < WEEK_MAX_VALUE; i++) {
            UsageStatsInfo currentDayInfo = buildSingleDayInfo(appAppendStats, pkgName, i);
            if (!TextUtils.isEmpty(currentDayInfo.getPkgName())) {
                zeroDayPos = Math.min(zeroDayPos, i);
                sevenDayAppendInfo.add(currentDayInfo);
            }
        }
        // If offset 1 already has a record, the list is returned as is. Otherwise a record dated
        // offset 1 with only week music and window arrays is added, so every non-empty package
        // gets an offset-1 record; e.g. data at offsets 3 and 5 yields records for 3, 5 and 1.
        if (zeroDayPos <= 1) {
            return sevenDayAppendInfo;
        }
        UsageStatsInfo zeroDayInfo = new UsageStatsInfo();
        zeroDayInfo.setPkgName(pkgName);
        zeroDayInfo.setDayOfYear(CommonUtils.getDayOfYearBefore(1));
        zeroDayInfo.setSevenDayDataArray(new SparseLongArray(), getSevenDayMusicArray(appAppendStats),
                getSevenDayWindowArray(appAppendStats));
        sevenDayAppendInfo.add(zeroDayInfo);
        return sevenDayAppendInfo;
    }

    private UsageStatsInfo buildSingleDayInfo(SparseArray<UsageAppendDetail> appAppendStats, String pkgName,
        int dayIndex) {
        // Returns an empty UsageStatsInfo with no package name when there is no data or no detail
        // for the offset's day of year. buildPkgAppendList checks the package name to tell these
        // cases apart.
        if (appAppendStats == null || appAppendStats.size() == 0) {
            return new UsageStatsInfo();
        }
        UsageAppendDetail detail = appAppendStats.get(CommonUtils.getDayOfYearBefore(dayIndex));
        if (detail == null) {
            return new UsageStatsInfo();
        }
        SparseLongArray todayHoursDataArray = new SparseLongArray();
        SparseLongArray todayHoursWindowDataArray = new SparseLongArray();
        for (int i = 0; i < DAY_MAX_VALUE; i++) {
            UsageAppendDetail.Hour hour = detail.getHour(i);
            if (hour == null) {
                continue;
            }
            todayHoursDataArray.put(i, hour.getBackgroundMusicTime());
            todayHoursWindowDataArray.put(i, hour.getBackgroundWindowTime());
        }
        UsageStatsInfo currentDayInfo = new UsageStatsInfo();
        currentDayInfo.setPkgName(pkgName);
        // Base arrays are passed empty because this record comes only from append data. Each
        // record also carries the whole week music and window arrays, whatever its own day.
        currentDayInfo.setTodayHoursDataArray(new SparseLongArray(), todayHoursDataArray, todayHoursWindowDataArray);
        currentDayInfo.setSevenDayDataArray(new SparseLongArray(), getSevenDayMusicArray(appAppendStats),
                getSevenDayWindowArray(appAppendStats));
        currentDayInfo.setDayOfYear(CommonUtils.getDayOfYearBefore(dayIndex));
        return currentDayInfo;
    }

    private UsageStatsInfo chooseLatestInfo(UsageStatsInfo existing, UsageStatsInfo newStats) {
        // result starts as an empty record and stays so when neither branch assigns it. Examples:
        // existing 364 and new 3 keep new; existing 5 and new 360 keep existing; 9 against 359
        // falls to plain comparison and keeps 359.
        UsageStatsInfo result = new UsageStatsInfo();
        // 跨年时，年初的日期(1-8)比年末的日期(大于358)更新；日期相同时返回空数据
        if (newStats.getDayOfYear() > 0 && newStats.getDayOfYear() < 9 && existing.getDayOfYear() > 358) {
            result = newStats;
        } else if (existing.getDayOfYear() > 0 && existing.getDayOfYear() < 9 && newStats.getDayOfYear() > 358) {
            result = existing;
        } else {
            if (existing.getDayOfYear() > newStats.getDayOfYear()) {
                result = existing;
            } else if (existing.getDayOfYear() < newStats.getDayOfYear()) {
                result = newStats;
            }
        }
        return result;
    }
}
