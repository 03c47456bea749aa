package com.huawei.parentcontrol.usagealgorithm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseLongArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.metrics.AppConstants;
import com.huawei.parentcontrol.usagestats.database.UsageConfigDbHelper;
import com.huawei.parentcontrol.usagestats.database.UsageStatsDbHelper;
import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.usagedata.UsageStatsRepository;
import com.huawei.parentcontrol.usage.data.AppUsageStatsManager;
import com.huawei.parentcontrol.usage.data.AppSevenDayUsage;
import com.huawei.parentcontrol.usage.util.CommonUtils;
import com.huawei.parentcontrol.usage.util.UsageAsyncExecutor;
import com.huawei.parentcontrol.usage.util.UsageSpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of {@link UsageStatsRepository} that serves usage statistics from the
 * database cache and refreshes them from the system usage data.
 */
public abstract class UsageStatsCache implements UsageStatsRepository {
    private static final String TAG = "WithDatabaseAlgorithm";
    /**
     * Loop bound and field count: buildSevenDayStats walks day offsets 1..8, serializeHours writes
     * keys 0..7, and mergeSevenDayData only merges strings of exactly 8 fields.
     */
    private static final int DAY_OF_SIX_DAYS = 8;
    /**
     * Index of the last of the 8 fields, the one mergeSevenDayData overwrites.
     */
    private static final int TOTAL_DATA_COUNT = 7;
    /**
     * Number of hour slots, keys 0..23, in a zero-filled hour array.
     */
    private static final int TOTAL_DATA_COUNT_TWO = 24;
    /**
     * In milliseconds (15 s): database rows served within this window after a refresh are not
     * followed by another refresh.
     */
    private static final int DATABASE_REFRESH_INTERVAL = 15000;

    /**
     * Set while refreshAllStats runs; a call that finds it set returns at once without loading
     * data.
     */
    private volatile boolean refreshing = false;


    /**
     * Observers waiting for the next full refresh; notifyObservers clears the list after serving
     * it, so each registration is served once by a refresh.
     */
    private List<MutableLiveData<List<UsageStatsInfo>>> allStatsObservers = new CopyOnWriteArrayList<>();

    /**
     * Keyed by package name; an entry is dropped once a record for that package has been served.
     */
    private Map<String, List<MutableLiveData<UsageStatsInfo>>> pkgStatsObservers = new ConcurrentHashMap<>();

    /**
     * Wall-clock millis at the end of the last refresh; 0 makes the first isRefreshedRecently
     * check false.
     */
    private long lastRefreshTime = 0;

    /**
     * True when FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set; false for null arguments, no
     * package manager, an unknown package or IllegalStateException.
     */
    private boolean isSystemApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            ParentControlLogger.logWarn(TAG, "context null" + packageName);
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, 0);
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                ParentControlLogger.logDebug(TAG, "isSystemApp: " + packageName);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "Package not found: " + packageName);
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "illegal state error: " + packageName);
        }
        return false;
    }

    @Override
    public LiveData<List<UsageStatsInfo>> observeStats() {
        // create an observer add to the list.
        MutableLiveData<List<UsageStatsInfo>> dataObserver = new MutableLiveData<>();
        // Registered before the task is queued so that notifyObservers in a refresh started by any
        // caller reaches it; results arrive later from the executor.
        allStatsObservers.add(dataObserver);

        // query the database first; refreshAllStats may follow.
        UsageAsyncExecutor.getInstance().execute(() -> dispatchStatsToObserver(dataObserver));

        return dataObserver;
    }

    /**
     * Dispatch the cached usage statistics to the provided observer, sorted,
     * and refresh the data unless it was refreshed recently.
     *
     * @param observer The observer to be updated with the latest data.
     */
    private void dispatchStatsToObserver(MutableLiveData observer) {
        // With a valid cache the observer gets database rows first and, unless a refresh ended
        // less than 15 s ago, a second delivery from the refresh. With an invalid cache only the
        // refresh serves it.
        if (UsageConfigDbHelper.getInstance().isUsageCacheValid()) {
            // Query the usage statistics database to retrieve the data.
            List<UsageStatsInfo> usageData = UsageStatsDbHelper.getInstance().queryAll();

            // Sort the retrieved data to ensure proper ordering.
            Collections.sort(usageData);

            // Update the observer with the sorted data.
            ParentControlLogger.logInfo(TAG, "queryAllUsageStats return as db");
            observer.postValue(usageData);

            // When the database data was just refreshed, skip the later data update process.
            if (isRefreshedRecently()) {
                // Dropped here so the next refresh does not serve it a second time.
                allStatsObservers.remove(observer);
                ParentControlLogger.logInfo(TAG, "refreshAllStats called just now, "
                        + "data cache can be directly used. No need to refresh.");
                return;
            }
        }

        refreshAllStats();
    }

    /**
     * Runs on the caller's thread. The timestamp is taken after observers are notified, so the 15
     * s window starts when the refresh ends.
     */
    private void refreshAllStats() {
        if (refreshing) {
            ParentControlLogger.logInfo(TAG, "refreshAllStats already querying, just wait for data callback");
            return;
        }

        refreshing = true;
        ParentControlLogger.logInfo(TAG, "refreshAllStats called");
        List<UsageStatsInfo> allUsageStats = getAllUsageStats();
        notifyObservers(allUsageStats);

        refreshing = false;

        updateRefreshTime();
    }

    /**
     * update all observers with the provided usage statistics data.
     *
     * @param allUsageStats The list of usage statistics data to update observers with.
     */
    private void notifyObservers(List<UsageStatsInfo> allUsageStats) {
        List<MutableLiveData<List<UsageStatsInfo>>> servedObservers = new ArrayList<>(allStatsObservers);
        for (MutableLiveData<List<UsageStatsInfo>> observer : servedObservers) {
            if (observer == null) {
                continue;
            }
            observer.postValue(allUsageStats);
        }
        // Served observers are removed after the loop, making each observeStats registration one-shot.
        allStatsObservers.removeAll(servedObservers);

        for (UsageStatsInfo item : allUsageStats) {
            if (item == null) {
                continue;
            }

            if (TextUtils.isEmpty(item.getPkgName())) {
                continue;
            }

            List<MutableLiveData<UsageStatsInfo>> observers = pkgStatsObservers.get(item.getPkgName());
            if (observers == null || observers.size() == 0) {
                continue;
            }
            for (MutableLiveData<UsageStatsInfo> observer : observers) {
                if (observer == null) {
                    continue;
                }
                observer.postValue(item);
            }
            // Removed after the first matching record, so per-package observers get only the first
            // record of that package in list order, not its other days.
            pkgStatsObservers.remove(item.getPkgName());
        }
    }

    /**
     * Load and return a combined list of today's and historical usage statistics.
     *
     * @return A list of UsageStatsInfo objects representing combined usage statistics.
     */
    private List<UsageStatsInfo> loadCombinedUsageStats() {
        List<UsageStatsInfo> usageData;

        // Check if the usage cache is still valid.
        if (UsageConfigDbHelper.getInstance().isUsageCacheValid()) {
            // Query the usage statistics database to retrieve the data.
            usageData = UsageStatsDbHelper.getInstance().queryAll();
            // If no data available or no today's data then refresh and reload data.
            if (usageData.size() != 0 && hasTodayData(usageData)) {
                ParentControlLogger.logInfo(TAG, "combine Today Data");
                return combineTodayData(usageData);
            }
            ParentControlLogger.logInfo(TAG, "Usage Cache Valid, need refresh all data");
        }

        // load all days from the usage data and refresh the database cache.
        return loadSevenDayUsage();
    }

    private void updateRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    private boolean isRefreshedRecently() {
        long now = System.currentTimeMillis();
        // Example: refresh ended at t; a check at t + 14999 is recent, one at t + 15000 is not.
        return now - lastRefreshTime < DATABASE_REFRESH_INTERVAL;
    }

    /**
     * Get and return today's usage statistics without the virtual usage entry.
     *
     * @return A list of UsageStatsInfo objects representing today's usage statistics.
     */
    public List<UsageStatsInfo> getTodayUsageStats() {
        // Offset 1 gives the same day key, getDayOfYearBefore(1), that hasTodayData and
        // combineTodayData match against.
        return filterVirtualApps(
                buildUsageStats(AppUsageStatsManager.getInstance().getTodayUsage(), 1));
    }

    /**
     * Load 7 days' usage stats cached from system service.
     * Cache the data into database by inserting the list as records.
     *
     * @return The resultList contains the seven days date usage stats.
     */
    public List<UsageStatsInfo> loadSevenDayUsage() {
        // One record per package for each offset 1..8; e.g. 3 packages give 24 records.
        List<UsageStatsInfo> resultList = buildSevenDayStats(AppUsageStatsManager.getInstance().getSevenDayUsage());

        Collections.sort(resultList);
        // Logged before setLong below, so the size shown is the one stored by the previous load.
        ParentControlLogger.logInfo(TAG, "cache invalid, mSevenUsageResults.size="
                + UsageSpUtils.getLong("seven_usage_size") + "; resultList.size=" + resultList.size()
                + ". Current thread's ID=" + (Thread.currentThread() == null ? "null" : Thread.currentThread().getId()));
        UsageSpUtils.setLong("seven_usage_size", resultList.size());


        // use asynchronous task to update usage database cache
        List<UsageStatsInfo> copyOfList = new ArrayList<>(resultList);
        // The insert gets its own copy because callers such as getAllUsageStats remove entries
        // from resultList in place while the insert may still run.
        UsageAsyncExecutor.getInstance().execute(
                () -> { UsageStatsDbHelper.getInstance().insertAll(copyOfList); }
        );

        return resultList;
    }


    /**
     * Get and return the virtual app's usage statistics of today.
     *
     * @return A UsageStatsInfo object representing virtual app's usage statistics.
     */
    public UsageStatsInfo getTodayVirtualUsage() {
        ParentControlLogger.logInfo(TAG, "queryTodayFrontTotalUsage start");
        // Never null: without a virtual entry an empty UsageStatsInfo is returned.
        List<UsageStatsInfo> resultList = buildUsageStats(AppUsageStatsManager.getInstance().getTodayUsage(), 1);
        return findVirtualUsage(resultList);
    }

    /**
     * Get and return a list of combine todays and historical usage statistics.
     *
     * @return A list of UsageStatsInfo objects representing all usage statistics.
     */
    public List<UsageStatsInfo> getAllUsageStats() {
        // Filtering changes the combined list in place and returns it.
        return filterVirtualApps(loadCombinedUsageStats());
    }


    /**
     * Get and return a UsageStatsInfo object representing virtual app's usage statistics.
     *
     * @return A UsageStatsInfo object representing virtual app's usage statistics.
     */
    public UsageStatsInfo getVirtualUsage() {
        // Left unfiltered because filterVirtualApps would remove the very entry searched for.
        return findVirtualUsage(loadCombinedUsageStats());
    }

    @Override
    public void removePackage(String pkgName) {
        // Asynchronous; the rows may still exist when this returns.
        UsageAsyncExecutor.getInstance().execute(() -> UsageStatsDbHelper.getInstance().deleteByPkgName(pkgName));
    }


    /**
     * True if any record carries day key getDayOfYearBefore(1).
     */
    private boolean hasTodayData(List<UsageStatsInfo> infos) {
        // check today data
        int dayOfYearBefore = CommonUtils.getDayOfYearBefore(1);
        for (UsageStatsInfo info : infos) {
            if (info.getDayOfYear() == dayOfYearBefore) {
                return true;
            }
        }
        return false;
    }


    // Combine today's usage data into the stored records and add newly used apps.
    private List<UsageStatsInfo> combineTodayData(List<UsageStatsInfo> currentUsageInfo) {
        // Step1: get today data
        Map<String, AppSevenDayUsage> usageQueryTodayResults = AppUsageStatsManager.getInstance().getTodayUsage();
        // No system data for today: stored rows are returned unchanged.
        if (usageQueryTodayResults == null || usageQueryTodayResults.size() == 0) {
            ParentControlLogger.logWarn(TAG, "combineTodayData queryToday data is empty");
            return currentUsageInfo;
        }

        // Step2: match today's data against the stored records
        List<UsageStatsInfo> sevenDayList = new ArrayList<>();
        int dayOfYear = CommonUtils.getDayOfYearBefore(1);
        for (AppSevenDayUsage appSevenDayUsage : usageQueryTodayResults.values()) {
            boolean findMatchApk = false;
            for (UsageStatsInfo usageStatsInfo : currentUsageInfo) {
                if (!usageStatsInfo.getPkgName().equals(appSevenDayUsage.getPackageName())) {
                    continue;
                }

                // Rows of this package for other days only get today's daily value merged in; they
                // do not count as a match.
                if (usageStatsInfo.getDayOfYear() != dayOfYear) {
                    // Step3: take today's value into the stored daily data
                    String srcData = usageStatsInfo.getSevenDayDataStr();
                    String destData = serializeHours(appSevenDayUsage.getDailyTimes());
                    usageStatsInfo.setSevenDayDataArray(mergeSevenDayData(srcData, destData));
                    continue;
                }

                // Step4: replace the old _hourData to new captured hourData
                SparseLongArray dayHourArray = ensureHoursArray(appSevenDayUsage.getHourlyUsage(dayOfYear));
                usageStatsInfo.setTodayHoursDataArray(dayHourArray);
                usageStatsInfo.setSevenDayDataArray(mergeSevenDayData(usageStatsInfo.getSevenDayDataStr(),
                        serializeHours(appSevenDayUsage.getDailyTimes())));

                findMatchApk = true;
            }

            // Set only by a row carrying today's day key, so a package with only older rows still
            // gets a new record for today.
            if (!findMatchApk) {
                //Step5: add new appData
                UsageStatsInfo usageStatsInfo = toUsageStatsInfo(appSevenDayUsage, dayOfYear);
                ParentControlLogger.logInfo(TAG, "new app combineTodayData pkgName = " + usageStatsInfo.getPkgName()
                    + ", dayHourArray =" + usageStatsInfo.getTodayHoursDataArray());
                sevenDayList.add(usageStatsInfo);
            }

        }

        sevenDayList.addAll(currentUsageInfo);
        return sevenDayList;

    }


    /**
     * Both strings must split into exactly 8 fields; then field 7 of src is replaced by field 7 of
     * destData, e.g. "1,2,3,4,5,6,7,8" and "0,0,0,0,0,0,0,9" give "1,2,3,4,5,6,7,9". Otherwise src
     * is returned as is. String.split drops trailing empty fields, so "1,2,3,4,5,6,7," counts as
     * 7.
     */
    private String mergeSevenDayData(String src, String destData) {
        String[] values1 = src.split(",");
        String[] values2 = destData.split(",");

        // replace the last entry with today's value
        if (values2.length == DAY_OF_SIX_DAYS && values1.length == DAY_OF_SIX_DAYS) {
            values1[TOTAL_DATA_COUNT] = values2[TOTAL_DATA_COUNT];
        }

        // Join the modified values back into a string
        return String.join(",", values1);
    }

    /**
     * Always 8 fields from keys 0..7, missing keys as 0, e.g. {0:5, 7:9} gives "5,0,0,0,0,0,0,9".
     */
    private String serializeHours(SparseLongArray dailyTimes) {
        // Capacity is only a hint; the builder grows past 32 chars if needed.
        StringBuilder sb = new StringBuilder(8 * 4); // Preallocate memory
        for (int i = 0; i < DAY_OF_SIX_DAYS; i++) {
            if (i != 0) {
                sb.append(","); // Add comma separator
            }
            sb.append(dailyTimes.get(i, 0L)); // Get value, default 0
        }
        return sb.toString();
    }

    /**
     * dayOfYear is an offset passed to getDayOfYearBefore, not a day key. Entries with no package
     * name are skipped, and a null or empty map gives an empty list.
     */
    private List<UsageStatsInfo> buildUsageStats(Map<String, AppSevenDayUsage> results, int dayOfYear) {
        List<UsageStatsInfo> resultList = new ArrayList<>();
        if (results == null || results.size() == 0) {
            return resultList;
        }

        int dayBefore = CommonUtils.getDayOfYearBefore(dayOfYear);
        for (AppSevenDayUsage appUsage : results.values()) {
            if (appUsage == null || TextUtils.isEmpty(appUsage.getPackageName())) {
                continue;
            }
            UsageStatsInfo info = toUsageStatsInfo(appUsage, dayBefore);
            resultList.add(info);
        }
        return resultList;
    }

    /**
     * Offsets 1..8 inclusive, so the result is grouped by day offset, one record per package in
     * each group.
     */
    private List<UsageStatsInfo> buildSevenDayStats(Map<String, AppSevenDayUsage> results) {
        List<UsageStatsInfo> resultList = new ArrayList<>();
        if (results == null || results.size() == 0) {
            return resultList;
        }

        // build the usage data day by day.
        for (int dayOfYear = 1; dayOfYear <= DAY_OF_SIX_DAYS; dayOfYear++) {
            List<UsageStatsInfo> dayList = buildUsageStats(results, dayOfYear);
            resultList.addAll(dayList);
        }
        return resultList;
    }

    /**
     * Returns null for a null usage or empty package name. Without hourly data for the day, 24
     * zero slots are used.
     */
    private UsageStatsInfo toUsageStatsInfo(AppSevenDayUsage appUsage, int dayBefore) {
        if (appUsage == null || TextUtils.isEmpty(appUsage.getPackageName())) {
            return null;
        }

        SparseLongArray dayHourArray = appUsage.getHourlyUsage(dayBefore);
        if (dayHourArray == null) {
            dayHourArray = new SparseLongArray();
            for (int i = 0; i < TOTAL_DATA_COUNT_TWO; i++) {
                dayHourArray.put(i, 0L);
            }
        }

        UsageStatsInfo info = new UsageStatsInfo();
        info.setPkgName(appUsage.getPackageName());
        info.setDayOfYear(dayBefore);
        info.setSevenDayDataArray(appUsage.getDailyTimes());
        info.setTodayHoursDataArray(dayHourArray);
        return info;
    }

    /**
     * Works in place on the given list, which must support Iterator.remove. Only null or empty
     * input yields a new list; a list emptied by filtering is returned itself.
     */
    public List<UsageStatsInfo> filterVirtualApps(List<UsageStatsInfo> usageStatsInfo) {
        if (usageStatsInfo == null || usageStatsInfo.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "fitterVirtualApp usageStatsInfo is empty");
            return new ArrayList<>();
        }

        Iterator<UsageStatsInfo> iterator = usageStatsInfo.iterator();
        while (iterator.hasNext()) {
            UsageStatsInfo usageStats = iterator.next();
            // The literal is the receiver, so a null package name just fails to match.
            if ("com.huawei.virtualusage".equalsIgnoreCase(usageStats.getPkgName())) {
                ParentControlLogger.logInfo(TAG, "virtual usage apkName , no need show in appList");
                iterator.remove(); // safely remove the matched apk name
            }
        }

        // Return value unused: removal happens on the same list.
        filterEducationApps(usageStatsInfo);
        return usageStatsInfo;
    }

    /**
     * Only active when the secure setting equals 3 (missing reads as -1). Removes entries whose
     * name matches a listed package, ignoring case, and that are system apps.
     */
    private List<UsageStatsInfo> filterEducationApps(List<UsageStatsInfo> usageStatsInfo) {
        Context appContext = GlobalContextHelper.getAppContext();
        int studentMode = Settings.Secure.getInt(appContext.getContentResolver(),
                "parentcontrol_controlmode_status", -1);
        ParentControlLogger.logInfo(TAG, "fitterEducationApp studentModeCode " + studentMode);

        // filtering applies only when the control mode status is 3
        if (studentMode != 3) {
            return usageStatsInfo;
        }

        Resources resource = appContext.getResources();
        if (resource == null) {
            return usageStatsInfo;
        }

        try {
            String[] notShowApkArray = resource.getStringArray(AppConstants.NOT_SHOW_WHITE_APP);
            for (String appPkgName : notShowApkArray) {
                Iterator<UsageStatsInfo> iterator = usageStatsInfo.iterator();
                while (iterator.hasNext()) {
                    UsageStatsInfo usageStats = iterator.next();
                    // remove listed packages that are system apps.
                    if (appPkgName.equalsIgnoreCase(usageStats.getPkgName())
                            && isSystemApp(appContext, usageStats.getPkgName())) {
                        ParentControlLogger.logDebug(TAG, "fitterEducationApp apkName: " + appPkgName);
                        iterator.remove();
                    }
                }
            }
        } catch (Resources.NotFoundException exception) {
            ParentControlLogger.logWarn(TAG, "get not_show_white_app NotFoundException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn(TAG, "get not_show_white_app exception");
        }

        return usageStatsInfo;
    }

    /**
     * First match wins; never returns null.
     */
    private UsageStatsInfo findVirtualUsage(List<UsageStatsInfo> usageStatsInfo) {
        for (UsageStatsInfo usageStats : usageStatsInfo) {
            if ("com.huawei.virtualusage".equalsIgnoreCase(usageStats.getPkgName())) {
                return usageStats;
            }
        }

        return new UsageStatsInfo();
    }

    /**
     * A non-null array is returned as the same instance; otherwise 24 zero slots.
     */
    private SparseLongArray ensureHoursArray(SparseLongArray original) {
        if (original != null) {
            return original;
        }

        SparseLongArray result = new SparseLongArray(TOTAL_DATA_COUNT_TWO);
        for (int i = 0; i < TOTAL_DATA_COUNT_TWO; i++) {
            result.put(i, 0L);
        }
        return result;
    }

}
