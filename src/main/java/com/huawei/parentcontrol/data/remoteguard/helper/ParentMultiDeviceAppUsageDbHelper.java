/*
 * Stores per-app usage that a parent receives for a student in a SQLite table, at two
 * granularities: 1 for daily rows and 7 for weekly rows, each stamped with a cycle start time. The
 * save methods group incoming reports by cycle and package and add up usage lists element by
 * element. They then write one row per studentId, granularity, cycleTime and packageName through
 * an insert-or-update step. deleteUnusedInfo prunes weekly rows not stamped with today's start and
 * daily rows older than the cutoff from TimeUtils.getDayStartMillis(7). The helper is a lazily
 * created singleton; inserts, queries and deletes go through ParentBaseDbHelper, which turns rows
 * back into objects via parseCursor.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentMultiDeviceAppUsageTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUsageStatInfo;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多设备注清数据库管理
 *
 */
public class ParentMultiDeviceAppUsageDbHelper extends ParentBaseDbHelper<ParentMultiDeviceAppUsageTable> {
    /**
     * The schema has no unique constraint on studentId, granularity, cycleTime and packageName;
     * only insertOrUpdateWeekInfo, which looks a row up before inserting, keeps those four columns
     * to one row.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS multiDevice_app_usage (_id INTEGER PRIMARY KEY,parentId TEXT,studentId TEXT,granularity INTEGER,cycleTime INTEGER,packageName TEXT,timeString TEXT );";
    private static final String TAG = "ParentMultiDeviceAppUsageDbHelper";
    /**
     * volatile makes the instance built inside the synchronized block fully visible to threads
     * that read it in getInstance's unsynchronized first check.
     */
    private static volatile ParentMultiDeviceAppUsageDbHelper sInstance;

    private ParentMultiDeviceAppUsageDbHelper() {
    }

    /**
     * Gathers the distinct cycle times of this student's daily rows that fall before the
     * getDayStartMillis(7) cutoff, then deletes each cycle as a whole, across all of its packages.
     */
    private void deleteUnusedDayInfo(String studentId) {
        List<ParentMultiDeviceAppUsageTable> appUsageTables = queryByStudentIdGranularity(studentId, 1);
        // A set, because many packages share one cycle time, so each cycle gets a single delete
        // call.
        Set<Long> cycleTimes = new HashSet<>();
        for (ParentMultiDeviceAppUsageTable appUsageTable : appUsageTables) {
            if (appUsageTable.getCycleTime() < TimeUtils.getDayStartMillis(7)) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedDayInfo " + TimeUtils.getDayStartMillis(6));
                cycleTimes.add(appUsageTable.getCycleTime());
            }
        }
        for (Long cycleTime : cycleTimes) {
            boolean isDelete = this.deleteByStudentIdGranCycle(studentId, 1, cycleTime);
            if (!isDelete) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedDayInfo: delete fail");
            }
        }
    }

    /**
     * Only today's weekly snapshot is kept: any weekly row whose cycleTime differs from today's
     * start is deleted by cycle. This matches saveWeekUsageStatInfo, which writes weekly rows only
     * under today's start.
     */
    private void deleteUnusedWeekInfo(String studentId) {
        List<ParentMultiDeviceAppUsageTable> appUsageTables = queryByStudentIdGranularity(studentId, 7);
        Set<Long> cycleTimes = new HashSet<>();
        for (ParentMultiDeviceAppUsageTable appUsageTable : appUsageTables) {
            if (TimeUtils.getTodayStartTime() != appUsageTable.getCycleTime()) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedWeekInfo " + appUsageTable.getCycleTime());
                cycleTimes.add(appUsageTable.getCycleTime());
            }
        }
        for (Long cycleTime : cycleTimes) {
            boolean isDelete = this.deleteByStudentIdGranCycle(studentId, 7, cycleTime);
            if (!isDelete) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedWeekInfo: delete fail");
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while sInstance is still null, and the second
     * check stops two racing threads from each building an instance.
     */
    public static ParentMultiDeviceAppUsageDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParentMultiDeviceAppUsageDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentMultiDeviceAppUsageDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Used for both daily and weekly rows. It looks for a row with the same studentId,
     * granularity, cycleTime and packageName, inserts if none exists and otherwise overwrites it
     * through updateData. An empty studentId or packageName makes the lookup return an empty list,
     * so such rows are always inserted.
     */
    private boolean insertOrUpdateWeekInfo(ParentMultiDeviceAppUsageTable appUsageTable) {
        List<ParentMultiDeviceAppUsageTable> appUsageTables = queryByIdGranCyclePackage(appUsageTable.getStudentId(),
                appUsageTable.getGranularity(), appUsageTable.getCycleTime(), appUsageTable.getPackageName());
        if (appUsageTables.isEmpty()) {
            return super.insert(appUsageTable);
        } else {
            return updateData(appUsageTable);
        }
    }

    /**
     * Folds one report's package map into the accumulated map. A new package takes the report's
     * list object itself; a known package has its list summed in place by the list overload.
     */
    private void mergeAppUsageInfo(Map<String, List<Long>> todayAppUsage, Map<String, List<Long>> parentAppUsage) {
        for (Map.Entry<String, List<Long>> appUsage : parentAppUsage.entrySet()) {
            String packageName = appUsage.getKey();
            if (!todayAppUsage.containsKey(packageName)) {
                todayAppUsage.put(packageName, appUsage.getValue());
            } else {
                mergeAppUsageInfo(todayAppUsage.get(packageName), appUsage.getValue());
            }
        }
    }

    /**
     * 根据studentId删除信息
     *
     * @param studentId 学生Id
     * @return boolean
     */
    public boolean deleteByStudentId(String studentId) {
        // Removes every row of the student at both granularities; an empty id deletes nothing and
        // returns false.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentId: invalid params");
            return false;
        }
        return super.delete("studentId=?", new String[] {studentId});
    }

    /**
     * 根据studentId,granularity和cycleTime删除信息
     *
     * @param studentId   学生Id
     * @param granularity 天/周
     * @param cycleTime   周期时间
     * @return boolean
     */
    public boolean deleteByStudentIdGranCycle(String studentId, int granularity, long cycleTime) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentIdGranCycle: invalid params");
            return false;
        }
        // Granularity and cycleTime are passed as decimal strings because the selection arguments
        // are a String array.
        return super.delete("studentId=? and granularity=? and cycleTime=?",
                new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime)});
    }

    /**
     * 删除过去的数据
     *
     * @param studentId 学生Id
     */
    public void deleteUnusedInfo(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteUnusedInfo: invalid studentId");
            return;
        }
        // The two prunes touch disjoint granularities, so their order does not change the outcome.
        deleteUnusedWeekInfo(studentId);
        deleteUnusedDayInfo(studentId);
    }

    @Override
    protected Class getTableClass() {
        return ParentMultiDeviceAppUsageTable.class;
    }

    /**
     * Exact four-column lookup that insertOrUpdateWeekInfo uses to decide between insert and
     * update; it normally returns zero or one row.
     */
    public List<ParentMultiDeviceAppUsageTable> queryByIdGranCyclePackage(String studentId, int granularity,
                                                                          long cycleTime, String packageName) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "queryByIdGranCyclePackage: studentId or packageName is empty");
            return new ArrayList<>();
        }
        String selection = "studentId=? and granularity=? and cycleTime=? and packageName=?";
        String[] dbSelectionArgs = new String[]{studentId, String.valueOf(granularity),
                String.valueOf(cycleTime), packageName};
        return super.query(selection, dbSelectionArgs);
    }

    /**
     * 根据StudentId和粒度查询信息
     *
     * @param studentId   学生Id
     * @param granularity 粒度
     * @return List<ParentMultiDeviceAppUsageTable>
     */
    public List<ParentMultiDeviceAppUsageTable> queryByStudentIdGranularity(String studentId, int granularity) {
        // Returns every cycle stored for the student at this granularity, used by the prune
        // methods to find stale cycles.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularity: studentId is empty");
            return new ArrayList<>();
        }
        String selection = "studentId=? and granularity=?";
        String[] dbSelectionArgs = new String[]{studentId, String.valueOf(granularity)};
        return super.query(selection, dbSelectionArgs);
    }

    /**
     * 根据StudentId和粒度和周期时间查询信息
     *
     * @param studentId   学生Id
     * @param granularity 粒度
     * @param cycleTime   周期时间
     * @return List<ParentMultiDeviceAppUsageTable>
     */
    public List<ParentMultiDeviceAppUsageTable> queryByStudentIdGranularityCycleTime(String studentId, int granularity, long cycleTime) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularityCycleTime: studentId is empty");
            return new ArrayList<>();
        }
        // Unlike the other queries, this one also logs how many rows matched.
        String selection = "studentId=? and granularity=? and cycleTime=?";
        String[] dbSelectionArgs = new String[]{studentId, String.valueOf(granularity), String.valueOf(cycleTime)};
        List<ParentMultiDeviceAppUsageTable> tableList = super.query(selection, dbSelectionArgs);
        ParentControlLogger.logInfo(TAG, "queryByStudentIdGranularityCycleTime " + tableList.size());
        return tableList;
    }

    /**
     * 保存每日的学生的多设备注清统计信息
     *
     * @param studentId      学生Id
     * @param statisticsInfo 注清统计信息
     */
    public void saveDayUsageStatInfo(String studentId, List<ParentStatisticsInfo> statisticsInfo) {
        // Reports may come from several devices and several days. They are bucketed by day, usage
        // for the same day and package is summed, and each bucket is saved as granularity-1 rows
        // under that day's cycleTime.
        if (statisticsInfo == null || statisticsInfo.isEmpty() || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo: illegal statisticsInfo");
            return;
        }
        // Keyed by cycle time, then by package name, with each package's usage list as the value.
        Map<Long, Map<String, List<Long>>> everyDayAppUsage = new HashMap<>();
        for (ParentStatisticsInfo parentStatisticsInfo : statisticsInfo) {
            if (parentStatisticsInfo == null) {
                ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo:parentStatisticsInfo is null");
                continue;
            }
            ParentUsageStatInfo parentUsageStatInfo = parentStatisticsInfo.getContent();
            if (parentUsageStatInfo == null || parentUsageStatInfo.getAppUsage() == null) {
                ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo:parentUsageStatInfo is null or no app usage");
                continue;
            }
            Map<String, List<Long>> parentAppUsage = parentUsageStatInfo.getAppUsage();
            // 由使用数据得出周期时间，得不到时用上报的周期时间
            Map<String, List<Long>> todayAppUsage = new HashMap<>(parentAppUsage);
            long cycleTime = UsageStatUtils.updateCycleTime(todayAppUsage);
            if (cycleTime == 0) {
                cycleTime = parentStatisticsInfo.getCycleTime();
            }
            // The first report for a cycle supplies the bucket. For example, a second report for
            // the same cycle T with app A at [5,5] turns a stored [10,20] into [15,25], and an app
            // only in that second report is added unchanged.
            if (!everyDayAppUsage.containsKey(cycleTime)) {
                everyDayAppUsage.put(cycleTime, todayAppUsage);
            } else {
                mergeAppUsageInfo(everyDayAppUsage.get(cycleTime), todayAppUsage);
            }
        }
        for (Map.Entry<Long, Map<String, List<Long>>> entry : everyDayAppUsage.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                ParentControlLogger.logError(TAG, "saveDayUsageStatInfo: get invalid entry");
                continue;
            }
            long cycleTime = entry.getKey();
            // One row object per cycle is reused; only packageName and timeString change for each
            // package before it is written.
            ParentMultiDeviceAppUsageTable appUsageTable = new ParentMultiDeviceAppUsageTable(studentId, cycleTime, 1);
            for (Map.Entry<String, List<Long>> packageNameUsage : entry.getValue().entrySet()) {
                appUsageTable.setPackageName(packageNameUsage.getKey());
                appUsageTable.setTimeString(packageNameUsage.getValue());
                boolean isInsert = insertOrUpdateWeekInfo(appUsageTable);
                if (!isInsert) {
                    ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo:save fail " + packageNameUsage.getKey());
                }
            }
        }
    }

    /**
     * 保存每周的学生的多设备注清统计信息
     *
     * @param studentId      学生Id
     * @param statisticsInfo 注清统计信息
     */
    public void saveWeekUsageStatInfo(String studentId, List<ParentStatisticsInfo> statisticsInfo) {
        // Weekly data is only kept for today. Reports whose derived or reported cycle time is not
        // today's start are skipped, and the rest are summed per package into one granularity-7
        // row each, stamped with today's start.
        if (statisticsInfo == null || statisticsInfo.isEmpty() || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo: illegal statisticsInfo");
            return;
        }
        // Package name to summed usage list across all of today's reports; unlike the daily save,
        // there is one bucket only.
        Map<String, List<Long>> appUsageMap = new HashMap<>();
        for (ParentStatisticsInfo parentStatisticsInfo : statisticsInfo) {
            if (parentStatisticsInfo == null) {
                ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo:parentStatisticsInfo is null");
                continue;
            }
            ParentUsageStatInfo parentUsageStatInfo = parentStatisticsInfo.getContent();
            if (parentUsageStatInfo == null || parentUsageStatInfo.getAppUsage() == null) {
                ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo:parentUsageStatInfo is null or no app usage");
                continue;
            }
            // 由使用数据得出周期时间，得不到时用上报的周期时间
            Map<String, List<Long>> appUsage = new HashMap<>(parentUsageStatInfo.getAppUsage());
            long cycleTime = UsageStatUtils.updateCycleTime(appUsage);
            if (cycleTime == 0) {
                cycleTime = parentStatisticsInfo.getCycleTime();
            }
            // 如果不是当日的周注清数据，跳过
            if (cycleTime != TimeUtils.getTodayStartTime()) {
                ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo:invalid cycleTime");
                continue;
            }
            for (Map.Entry<String, List<Long>> packageNameUsage : appUsage.entrySet()) {
                // Entries with an empty package name or a null list are dropped here, so they
                // never reach the database.
                if (packageNameUsage == null || packageNameUsage.getValue() == null || TextUtils.isEmpty(packageNameUsage.getKey())) {
                    ParentControlLogger.logError(TAG, "saveWeekUsageStatInfo: get invalid entry");
                    continue;
                }
                String packageName = packageNameUsage.getKey();
                // The first list seen for a package becomes the accumulator, and later lists for
                // that package are added to it in place.
                if (!appUsageMap.containsKey(packageName)) {
                    appUsageMap.put(packageName, packageNameUsage.getValue());
                } else {
                    mergeAppUsageInfo(appUsageMap.get(packageName), packageNameUsage.getValue());
                }
            }
        }
        for (Map.Entry<String, List<Long>> entry : appUsageMap.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                ParentControlLogger.logError(TAG, "saveWeekUsageStatInfo: get invalid entry");
                continue;
            }
            // cycleTime is taken from getTodayStartTime again rather than from the report, which
            // equals it for every report kept by the earlier check.
            ParentMultiDeviceAppUsageTable appUsageTable = new ParentMultiDeviceAppUsageTable(studentId,
                    TimeUtils.getTodayStartTime(), 7);
            appUsageTable.setPackageName(entry.getKey());
            appUsageTable.setTimeString(entry.getValue());
            boolean isInsert = insertOrUpdateWeekInfo(appUsageTable);
            if (!isInsert) {
                ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo:save fail " + entry.getKey());
            }
        }
    }

    /**
     * 更新数据
     *
     * @param appUsageTable 使用数据
     * @return bool 是否成功
     */
    public boolean updateData(ParentMultiDeviceAppUsageTable appUsageTable) {
        // Overwrites the row or rows matching the same four columns that insertOrUpdateWeekInfo
        // checks; the base update reports whether it succeeded.
        if (appUsageTable == null) {
            ParentControlLogger.logWarn(TAG, "updateData: invalid params");
            return false;
        }
        // granularity and cycleTime come from the object itself, so changing either on the object
        // targets a different row instead of moving this one.
        String whereClause = "studentId=? and granularity=? and cycleTime=? and packageName=?";
        String[] whereArgs = new String[] {appUsageTable.getStudentId(),
                String.valueOf(appUsageTable.getGranularity()), String.valueOf(appUsageTable.getCycleTime()),
                appUsageTable.getPackageName()};
        return super.update(appUsageTable, whereClause, whereArgs);
    }

    @Override
    protected ParentMultiDeviceAppUsageTable parseCursor(Cursor cursor) {
        // Columns are looked up by name, so their order in the schema does not matter; _id is not
        // read into the object.
        int parentIdIndex = cursor.getColumnIndex("parentId");
        String parentId = cursor.getString(parentIdIndex);
        int studentIdIndex = cursor.getColumnIndex("studentId");
        String studentId = cursor.getString(studentIdIndex);
        int granularityIndex = cursor.getColumnIndex("granularity");
        int granularity = cursor.getInt(granularityIndex);
        int cycleTimeIndex = cursor.getColumnIndex("cycleTime");
        long cycleTime = cursor.getLong(cycleTimeIndex);
        int packageNameIndex = cursor.getColumnIndex("packageName");
        String packageName = cursor.getString(packageNameIndex);
        int timeStringIndex = cursor.getColumnIndex("timeString");
        String timeString = cursor.getString(timeStringIndex);

        ParentMultiDeviceAppUsageTable appUsageTable = new ParentMultiDeviceAppUsageTable();
        appUsageTable.setStudentId(studentId);
        appUsageTable.setParentId(parentId);
        appUsageTable.setGranularity(granularity);
        appUsageTable.setCycleTime(cycleTime);
        appUsageTable.setPackageName(packageName);
        appUsageTable.setTimeString(timeString);
        return appUsageTable;
    }

    /**
     * Adds mergeList into dataList position by position and changes dataList itself, so every map
     * holding that list sees the sum. For example, [10,20] plus [5,5] becomes [15,25].
     */
    private void mergeAppUsageInfo(List<Long> dataList, List<Long> mergeList) {
        // If the lengths differ, nothing is added: the accumulated list stays as it was and
        // mergeList is dropped, with only a warning logged.
        if (dataList == null || mergeList == null || dataList.size() != mergeList.size()) {
            ParentControlLogger.logWarn(TAG, "mergeAppUsageInfo: invalid params");
            return;
        }
        int dateSize = dataList.size();
        for (int i = 0; i < dateSize; i++) {
            dataList.set(i, dataList.get(i) + mergeList.get(i));
        }
    }
}
