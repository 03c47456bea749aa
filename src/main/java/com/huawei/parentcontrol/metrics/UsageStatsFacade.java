/*
 * Serves app usage statistics from a single shared instance and answers each query only when three
 * gates pass: the repository exists, usage permission is held, and the user is unlocked. If a gate
 * fails, the query returns an empty array, an empty list, an empty info object or 0 instead of
 * reaching the repository. init stores the app context, reads the permission state and registers a
 * permission watcher. Losing permission, a date change or an explicit refresh clears the cached
 * tables on the async executor. Only the refresh paths then rebuild the tables through
 * observeStats, and only when the gates pass.
 */
package com.huawei.parentcontrol.metrics;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseLongArray;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.usagealgorithm.UsageWithAppendAlgorithm;
import com.huawei.parentcontrol.usagedata.UsageStatsRepository;
import com.huawei.parentcontrol.usage.util.PermissionUtils;
import com.huawei.parentcontrol.usage.util.UsageAsyncExecutor;
import com.huawei.parentcontrol.usagestats.database.UsageConfigDbHelper;
import com.huawei.parentcontrol.usagestats.database.UsageStatsDbHelper;
import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;
import com.huawei.parentcontrol.utils.BaseCommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to app usage statistics.
 */
public class UsageStatsFacade {
    /**
     * Monitor used for reading algorithmEnabled and for setting its first value in
     * initAlgorithmState.
     */
    private final Object lock = new Object();
    /**
     * Stays false until init runs, so every gated query returns an empty result before init.
     */
    private volatile boolean algorithmEnabled;

    /**
     * Repository that computes all the results; it is only assigned here.
     */
    private UsageStatsRepository usageImpl = new UsageWithAppendAlgorithm();

    private UsageStatsFacade() {
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily, and
     * only once, by JVM class initialisation.
     */
    public static UsageStatsFacade getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isAlgorithmEnabled() {
        synchronized (lock) {
            return algorithmEnabled;
        }
    }

    /**
     * Checks run in this order, and the first one that fails logs a warning and returns false. The
     * unlock check reads the context stored by init.
     */
    private boolean isRefreshEnabled() {
        if (usageImpl == null) {
            ParentControlLogger.logWarn("UsageStatsFacades", "isRefreshUsageStatsEnabled Param mUsageStatsImpl is null");
            return false;
        }

        if (!isAlgorithmEnabled()) {
            ParentControlLogger.logWarn("UsageStatsFacades", "isRefreshUsageStatsEnabled Param isAlgorithmEnable is false");
            return false;
        }

        if (!BaseCommonUtils.isUserUnlocked(GlobalContextHelper.getAppContext())) {
            ParentControlLogger.logWarn("UsageStatsFacades", "isRefreshUsageStatsEnabled user is locked");
            return false;
        }
        return true;
    }

    /**
     * Permission-watcher callback. It does nothing when the state is unchanged, so repeated
     * callbacks don't queue repeated clears. Revoking permission queues an async clear; granting
     * it only sets the flag and rebuilds nothing.
     */
    private void setAlgorithmEnabled(boolean isGranted) {
        if (isGranted == isAlgorithmEnabled()) {
            return;
        }

        algorithmEnabled = isGranted;
        if (!isGranted) {
            invalidateCache();
        }

    }

    /**
     * Runs on the executor. The tables are cleared unconditionally, but they are rebuilt only if
     * the gates pass, so a locked user or missing permission leaves them empty.
     */
    private void clearCacheAndRefresh() {
        UsageConfigDbHelper.getInstance().updateCacheState(false);
        UsageStatsDbHelper.getInstance().clearAll();
        if (isRefreshEnabled()) {
            usageImpl.observeStats();
        }
    }

    /**
     * Sets the first permission value under the lock, then registers the watcher outside it.
     */
    private void initAlgorithmState() {
        synchronized (lock) {
            algorithmEnabled = PermissionUtils.hasUsagePermission();
            if (!algorithmEnabled) {
                invalidateCache();
            }
        }
        PermissionUtils.watchUsagePermission(this::setAlgorithmEnabled);
    }

    /**
     * Queued on the executor, so the database work runs off the caller's thread. It does the same
     * clearing as clearCacheAndRefresh, without a rebuild.
     */
    private void invalidateCache() {
        UsageAsyncExecutor.getInstance().execute(() -> {
            ParentControlLogger.logInfo("UsageStatsFacades", "setCacheInvalidAndDeleteAll");
            UsageConfigDbHelper.getInstance().updateCacheState(false);
            UsageStatsDbHelper.getInstance().clearAll();
        });
    }

    public SparseLongArray getCachedUsageArray() {
        if (isRefreshEnabled()) {
            return usageImpl.getHourlyUsage();
        }
        return new SparseLongArray();
    }

    /**
     * Sums entries 1 to 7; returns 0 when fewer than 8 entries are present.
     */
    public long getWeeklyTotal() {
        // SparseLongArray.get returns 0 for a missing key. For keys 0 to 7, only the values at
        // keys 1 to 7 are summed and key 0 is skipped; with 7 entries the result is 0.
        SparseLongArray array = queryTodayHourly();
        if (array.size() < 8) {
            return 0L;
        }
        long total = 0L;
        for (int i = 1; i < 8; i++) {
            total += array.get(i);
        }
        return total;
    }

    public void onAppUsed(String packageName) {
        // Unlike the queries, this path doesn't require the user to be unlocked.
        if (usageImpl == null || !isAlgorithmEnabled() || TextUtils.isEmpty(packageName)) {
            return;
        }
        usageImpl.removePackage(packageName);
    }


    /**
     * Stores the context and initialises the algorithm state.
     */
    public void init(Context context) {
        // Must come before initAlgorithmState, because isRefreshEnabled reads this context for the
        // unlock check.
        GlobalContextHelper.setAppContext(context);
        initAlgorithmState();
    }

    public void onDateChanged() {
        ParentControlLogger.logInfo("UsageStatsFacades", "onDateChanged called");
        invalidateAndRefresh();
    }

    /**
     * Invalidate cache and rebuild.
     */
    public void invalidateAndRefresh() {
        ParentControlLogger.logInfo("UsageStatsFacades", "setCacheInValidAndRefreshStats called");
        // Returns at once; the clear and the rebuild happen later on the executor.
        UsageAsyncExecutor.getInstance().execute(this::clearCacheAndRefresh);
    }

    public List<UsageStatsInfo> queryUsageByDay(int day) {
        if (isRefreshEnabled()) {
            return usageImpl.getStatsOfDayRange(day);
        }
        ParentControlLogger.logWarn("UsageStatsFacades", "syncQueryAllUsageByDay get no algorithm");

        return new ArrayList<>();
    }

    public List<UsageStatsInfo> queryUsageByWeek() {
        if (isRefreshEnabled()) {
            return usageImpl.getAllStats();
        }
        ParentControlLogger.logWarn("UsageStatsFacades", "syncQueryAllUsageByWeek get no algorithm");
        return new ArrayList<>();
    }

    /**
     * Get app usage of day.
     */
    public List<UsageStatsInfo> queryUsageList(int isToday) {
        if (isRefreshEnabled()) {
            return usageImpl.getStatsByDay(isToday);
        }
        return new ArrayList<>();
    }

    public SparseLongArray querySummaryArray() {
        if (isRefreshEnabled()) {
            return usageImpl.getDailyUsage();
        }
        return new SparseLongArray();
    }

    public SparseLongArray queryHourlyArrayByDay(int day) {
        if (isRefreshEnabled()) {
            return usageImpl.getHourlyUsageOfDay(day);
        }
        return new SparseLongArray();
    }

    public SparseLongArray queryHourlyArray(int day) {
        if (isRefreshEnabled()) {
            return usageImpl.getDailyUsageOfDay(day);
        }
        return new SparseLongArray();
    }

    /**
     * Get single app usage.
     */
    public UsageStatsInfo querySingleAppUsage(String packageName, int day) {
        if (!isRefreshEnabled() || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn("UsageStatsFacades", "syncQuerySingleAppUsageStats get no algorithm or pkgName is empty");
            // Returns an empty object rather than null, so callers can read it without a null
            // check.
            return new UsageStatsInfo();
        }
        return usageImpl.getStats(packageName, day);
    }

    public long getLatestUsageTime() {
        if (isRefreshEnabled()) {
            return usageImpl.getTodayUsage();
        }
        return 0L;
    }

    /**
     * Total usage of today.
     */
    public long queryTodayTotal() {
        // Needs at least 24 entries and then sums keys 0 to 23. Absent keys add 0, so 24 entries
        // keyed 0 to 23 give the whole sum, while fewer entries give 0.
        SparseLongArray array = queryHourlyUsage(1);
        if (array.size() < 24) {
            return 0L;
        }
        long todayTotal = 0L;
        for (int i = 0; i < 24; i++) {
            todayTotal += array.get(i);
        }
        ParentControlLogger.logInfo("UsageStatsFacades", "syncQueryTodayTotalFrontData = " + todayTotal);
        return todayTotal;
    }

    public SparseLongArray queryHourlyUsage(int index) {
        if (isRefreshEnabled()) {
            return usageImpl.getHourlyUsageOfIndex(index);
        }
        return new SparseLongArray();
    }

    public SparseLongArray queryTodayHourly() {
        if (isRefreshEnabled()) {
            return usageImpl.getAppHourlyUsage();
        }
        return new SparseLongArray();
    }

    public long queryTotalUsage() {
        if (isRefreshEnabled()) {
            return usageImpl.getTotalUsage();
        }
        return 0L;
    }


    /**
     * Holder idiom: INSTANCE is built when this class is first touched inside getInstance.
     */
    private static final class SingletonHolder {
        private static final UsageStatsFacade INSTANCE = new UsageStatsFacade();
    }

}
