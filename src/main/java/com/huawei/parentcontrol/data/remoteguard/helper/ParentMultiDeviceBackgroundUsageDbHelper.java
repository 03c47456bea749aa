/*
 * Stores per-app background usage time lists for a student device in the
 * multiDevice_app_background_usage table, with one row per studentId, granularity, cycle start and
 * package. The two save methods parse the "backgroundUsage" extend-info string of each statistics
 * record with UsageStatUtils. They sum the per-package time lists slot by slot and write each
 * package through insertOrUpdateWeekInfo, which queries first and then inserts or updates. Day
 * data is written with granularity 1 and can span several cycles, while week data is written with
 * granularity 7 under today's start time only. deleteUnusedInfo prunes both kinds of rows, and all
 * access goes through the lazily built singleton.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentMultiDeviceBackgroundUsageTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;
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
 * 多设备统计后台使用时长表的管理类
 *
 */
public class ParentMultiDeviceBackgroundUsageDbHelper extends ParentBaseDbHelper<ParentMultiDeviceBackgroundUsageTable> {
    /**
     * The schema has no unique constraint, so there is one row per studentId, granularity,
     * cycleTime and packageName only because the save paths here go through
     * insertOrUpdateWeekInfo's query-then-write check; IF NOT EXISTS lets the statement run again
     * against an existing database without error.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS multiDevice_app_background_usage (" + "_id INTEGER PRIMARY KEY,"
            + "parentId TEXT," + "studentId TEXT," + "granularity INTEGER," + "cycleTime INTEGER,"
            + "packageName TEXT," + "backgroundTimeString TEXT );";
    private static final String TAG = "ParentMultiDeviceBackgroundUsageDbHelper";
    /**
     * Declared volatile so that a thread seeing a non-null value in the unlocked check of
     * getInstance also sees a fully constructed helper.
     */
    private static volatile ParentMultiDeviceBackgroundUsageDbHelper sInstance;

    /**
     * Private so that instances come only from getInstance.
     */
    private ParentMultiDeviceBackgroundUsageDbHelper() {
    }

    /**
     * Removes granularity 1 rows whose cycleTime is earlier than the value returned by
     * TimeUtils.getDayStartMillis(7). Matching cycle times are collected into a set first because
     * each cycle holds one row per package, so three packages sharing one old cycleTime lead to a
     * single delete call that clears all three rows. A failed delete is only logged, and the loop
     * moves on to the next cycle.
     */
    private void deleteUnusedDayInfo(String studentId) {
        List<ParentMultiDeviceBackgroundUsageTable> dayBackgroundList =
                queryByStudentIdGranularity(studentId, 1);
        Set<Long> cycleTimeSet = new HashSet<>();
        for (ParentMultiDeviceBackgroundUsageTable table : dayBackgroundList) {
            // The cutoff is fetched again for every row; rows whose cycleTime is equal to or later
            // than it are kept.
            if (table.getCycleTime() < TimeUtils.getDayStartMillis(7)) {
                cycleTimeSet.add(table.getCycleTime());
            }
        }
        for (Long cycleTime : cycleTimeSet) {
            if (!deleteByStudentIdGranCycle(studentId, 1, cycleTime)) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedDayInfo: delete fail");
            }
        }
    }

    /**
     * Keeps only granularity 7 rows whose cycleTime equals today's start time and deletes every
     * other granularity 7 cycle, one call per distinct cycleTime. This matches
     * saveWeekUsageStatInfo, which writes week rows only under today's start, so afterwards only
     * today's week rows remain for the student.
     */
    private void deleteUnusedWeekInfo(String studentId) {
        List<ParentMultiDeviceBackgroundUsageTable> weekBackgroundList =
                queryByStudentIdGranularity(studentId, 7);
        Set<Long> weekCycleTimeSet = new HashSet<>();
        for (ParentMultiDeviceBackgroundUsageTable table : weekBackgroundList) {
            if (TimeUtils.getTodayStartTime() != table.getCycleTime()) {
                weekCycleTimeSet.add(table.getCycleTime());
            }
        }
        for (Long cycleTime : weekCycleTimeSet) {
            if (!deleteByStudentIdGranCycle(studentId, 7, cycleTime)) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedWeekInfo: delete fail");
            }
        }
    }

    /**
     * 获取单例
     *
     * @return ParentMultiDeviceBackgroundUsageDbHelper
     */
    public static ParentMultiDeviceBackgroundUsageDbHelper getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building a helper.
        if (sInstance == null) {
            synchronized (ParentMultiDeviceBackgroundUsageDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentMultiDeviceBackgroundUsageDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Both save methods call this, so it handles granularity 1 and granularity 7 rows alike.
     * isRecordExist is true when the lookup returns no row, and then the object is inserted as a
     * new row; otherwise updateData overwrites the existing row with the same four keys. The
     * lookup returns an empty list for an empty studentId or packageName, so such objects take the
     * insert path.
     */
    private boolean insertOrUpdateWeekInfo(ParentMultiDeviceBackgroundUsageTable backgroundUsageTable) {
        boolean isRecordExist =
                queryByIdGranCyclePackage(backgroundUsageTable.getStudentId(), backgroundUsageTable.getGranularity(),
                        backgroundUsageTable.getCycleTime(),
                        backgroundUsageTable.getPackageName()).isEmpty();
        if (isRecordExist) {
            return super.insert(backgroundUsageTable);
        } else {
            return updateData(backgroundUsageTable);
        }
    }

    /**
     * Adds newTimeList into originalTimeList slot by slot, in place, so the list already held in
     * the caller's map becomes the sum; for example, [10, 20, 30] plus [5, 0, 1] leaves [15, 20,
     * 31]. If either list is null or the sizes differ, nothing is added and the new values are
     * dropped with only an info log.
     */
    private void mergeAppBackgroundUsageInfo(List<Long> originalTimeList, List<Long> newTimeList) {
        if (originalTimeList == null || newTimeList == null || originalTimeList.size() != newTimeList.size()) {
            ParentControlLogger.logInfo(TAG, "mergeAppBackgroundUsageInfo: invalid params");
            return;
        }
        int size = originalTimeList.size();
        for (int i = 0; i < size; i++) {
            originalTimeList.set(i, originalTimeList.get(i) + newTimeList.get(i));
        }
    }

    /**
     * Folds newMap into originalMap by package name. A package present in both maps gets its lists
     * summed through mergeAppBackgroundUsageInfo. A package found only in newMap is put into
     * originalMap with the same list object, and later merges for that package then modify that
     * list.
     */
    private void mergeBackgroundUsageInfo(Map<String, List<Long>> originalMap, Map<String, List<Long>> newMap) {
        for (Map.Entry<String, List<Long>> appEntry : newMap.entrySet()) {
            String packageName = appEntry.getKey();
            if (originalMap.containsKey(packageName)) {
                mergeAppBackgroundUsageInfo(originalMap.get(packageName), appEntry.getValue());
            } else {
                originalMap.put(packageName, appEntry.getValue());
            }
        }
    }

    /**
     * 删除设备关联的所有数据
     *
     * @param studentId 设备ID
     * @return 删除结果
     */
    public boolean deleteByStudentId(String studentId) {
        // A null or empty studentId returns false before any delete is issued.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentId: invalid params");
            return false;
        }
        // Removes every row for the student across all granularities and cycles.
        return super.delete("studentId=?", new String[] {studentId});
    }

    /**
     * 删除设备关联的某一粒度某一周期数据
     *
     * @param studentId 设备ID
     * @param granularity 粒度
     * @param cycleTime 周期时间
     * @return 删除结果
     */
    public boolean deleteByStudentIdGranCycle(String studentId, int granularity, long cycleTime) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentIdGranCycle: invalid params");
            return false;
        } else {
            // Numeric keys are passed as strings in the selection-argument array; every package
            // row of that cycle is removed.
            return super.delete("studentId=? and granularity=? and cycleTime=?",
                    new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime)});
        }
    }

    /**
     * 删除过期的周数据和日数据
     *
     * @param studentId 学生手机唯一标识
     */
    public void deleteUnusedInfo(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteUnusedInfo: invalid studentId");
            return;
        }
        // Week rows are pruned before day rows; the two steps touch different granularities, so
        // neither depends on the other's result.
        deleteUnusedWeekInfo(studentId);
        deleteUnusedDayInfo(studentId);
    }

    @Override
    protected Class getTableClass() {
        return ParentMultiDeviceBackgroundUsageTable.class;
    }

    /**
     * 根据某一设备关联的某一粒度某一周期某一包名查询后台时长
     *
     * @param studentId 设备唯一标识
     * @param granularity 粒度
     * @param cycleTime 周期时间
     * @param packageName 包名
     * @return ParentMultiDeviceBackgroundUsageTable类型的列表
     */
    public List<ParentMultiDeviceBackgroundUsageTable> queryByIdGranCyclePackage(String studentId, int granularity,
            long cycleTime, final String packageName) {
        List<ParentMultiDeviceBackgroundUsageTable> resultList = new ArrayList<>();
        // Both studentId and packageName must be non-empty; otherwise an empty list comes back,
        // which insertOrUpdateWeekInfo reads as no existing row.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "queryByIdGranCyclePackage: studentId or packageName is empty");
            return resultList;
        } else {
            return super.query("studentId=? and granularity=? and cycleTime=? and packageName=?",
                    new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime), packageName});
        }
    }

    /**
     * 根据某一设备关联的某一粒度查询后台时长
     *
     * @param studentId 设备唯一标识
     * @param granularity 粒度
     * @return ParentMultiDeviceBackgroundUsageTable类型的列表
     */
    public List<ParentMultiDeviceBackgroundUsageTable> queryByStudentIdGranularity(String studentId, int granularity) {
        List<ParentMultiDeviceBackgroundUsageTable> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularity: studentId is empty");
            return resultList;
        } else {
            // Returns every cycle and package for the given granularity; both private prune
            // methods scan this list to pick the cycle times to delete.
            return super.query("studentId=? and granularity=?",
                    new String[] {studentId, String.valueOf(granularity)});
        }
    }

    /**
     * 按设备ID、粒度、周期时间查询后台使用时长数据
     *
     * @param studentId 设备ID
     * @param granularity 粒度
     * @param cycleTime 周期时间
     * @return 结果
     */
    public List<ParentMultiDeviceBackgroundUsageTable> queryByStudentIdGranularityCycleTime(String studentId,
            int granularity, long cycleTime) {
        List<ParentMultiDeviceBackgroundUsageTable> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularityCycleTime: studentId is empty");
            return resultList;
        } else {
            // Same as the four-key lookup without packageName, so it returns every package row of
            // one cycle.
            return super.query("studentId=? and granularity=? and cycleTime=?",
                    new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime)});
        }
    }

    /**
     * 根据传入的统计行为信息保存每日的统计数据
     *
     * @param studentId 设备唯一标识
     * @param statisticsInfoList 统计行为信息列表
     */
    public void saveDayUsageStatInfo(String studentId, List<ParentStatisticsInfo> statisticsInfoList) {
        // Null or empty input, or an empty studentId, makes the call a no-op that logs a warning.
        if (statisticsInfoList == null || statisticsInfoList.isEmpty() || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo: illegal statisticsInfo");
            return;
        }
        // Maps each cycleTime to a package-to-time-list map, so records that share a cycle are
        // summed before anything is written; for example, two records for the same cycle that each
        // report 10 in the same slot for one app end up as a single row holding 20 there.
        Map<Long, Map<String, List<Long>>> cycleTimeCollect = new HashMap<>();
        for (ParentStatisticsInfo parentStatisticsInfo : statisticsInfoList) {
            if (parentStatisticsInfo == null) {
                ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo:parentStatisticsInfo is null");
                continue;
            }
            Map<String, String> parentExtendInfoMap = parentStatisticsInfo.getExtendInfo();
            // A record without a backgroundUsage entry in its extend info has nothing to store and
            // is skipped.
            if (parentExtendInfoMap == null || !parentExtendInfoMap.containsKey("backgroundUsage")) {
                ParentControlLogger.logWarn(TAG,
                        "saveDayUsageStatInfo:parentExtendInfoMap is null or no background usage");
                continue;
            }
            Map<String, List<Long>> timeCollectMap =
                    UsageStatUtils.parseBackgroundUsageInfo(parentExtendInfoMap.get("backgroundUsage"));
            long cycleTime = parentStatisticsInfo.getCycleTime();
            // The first record for a cycle puts its parsed map in directly; later records for that
            // cycle are summed into that map, changing its lists in place.
            if (cycleTimeCollect.containsKey(cycleTime)) {
                mergeBackgroundUsageInfo(cycleTimeCollect.get(cycleTime), timeCollectMap);
            } else {
                cycleTimeCollect.put(cycleTime, timeCollectMap);
            }
        }
        for (Map.Entry<Long, Map<String, List<Long>>> dayEntry : cycleTimeCollect.entrySet()) {
            if (dayEntry == null || dayEntry.getValue() == null) {
                ParentControlLogger.logError(TAG, "saveDayUsageStatInfo: get invalid entry");
                continue;
            }
            long cycleTime = dayEntry.getKey();
            // One table object with granularity 1 is built per cycle and then refilled with each
            // package's name and time list before every write, so the rows of a cycle differ only
            // in packageName and backgroundTimeString.
            ParentMultiDeviceBackgroundUsageTable backgroundUsageTable =
                    new ParentMultiDeviceBackgroundUsageTable(studentId, cycleTime, 1);
            for (Map.Entry<String, List<Long>> backgroundUsageEntry : dayEntry.getValue().entrySet()) {
                backgroundUsageTable.setPackageName(backgroundUsageEntry.getKey());
                backgroundUsageTable.setBackgroundTimeString(backgroundUsageEntry.getValue());
                // A failed write is logged with the package name, and the remaining packages are
                // still processed.
                if (!insertOrUpdateWeekInfo(backgroundUsageTable)) {
                    ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo:save fail " + backgroundUsageEntry.getKey());
                }
            }
        }
    }

    /**
     * 根据传入的统计行为保存每周的统计数据
     *
     * @param studentId 设备唯一标识
     * @param statisticsInfoList 统计行为信息列表
     */
    public void saveWeekUsageStatInfo(String studentId, List<ParentStatisticsInfo> statisticsInfoList) {
        if (statisticsInfoList == null || statisticsInfoList.isEmpty() || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo: illegal statisticsInfo");
            return;
        }
        // Sums the per-package lists of all accepted records into one map; every accepted record
        // has today's start as its cycle, so they all add up to a single set of week rows.
        Map<String, List<Long>> appUsageInfo = new HashMap<>();
        for (ParentStatisticsInfo parentStatisticsInfo : statisticsInfoList) {
            if (parentStatisticsInfo == null) {
                ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo:parentStatisticsInfo is null");
                continue;
            }
            long cycleTime = parentStatisticsInfo.getCycleTime();
            Map<String, String> parentExtendInfoMap = parentStatisticsInfo.getExtendInfo();
            // Only records whose cycleTime equals today's start time are counted, so records from
            // any other day never reach the week rows.
            if (cycleTime != TimeUtils.getTodayStartTime() || parentExtendInfoMap == null
                    || !parentExtendInfoMap.containsKey("backgroundUsage")) {
                ParentControlLogger.logWarn(TAG,
                        "saveWeekUsageStatInfo:invalid cycleTime or parentExtendInfoMap");
                continue;
            }
            Map<String, List<Long>> newUsageInfo =
                    UsageStatUtils.parseBackgroundUsageInfo(parentExtendInfoMap.get("backgroundUsage"));
            // An empty parse result has nothing to add, so the record is skipped.
            if (newUsageInfo.isEmpty()) {
                continue;
            }
            for (Map.Entry<String, List<Long>> appUsageEntry : newUsageInfo.entrySet()) {
                // Entries with a null list or an empty package name are dropped before merging, so
                // they never reach the table.
                if (appUsageEntry == null || appUsageEntry.getValue() == null || TextUtils.isEmpty(appUsageEntry.getKey())) {
                    ParentControlLogger.logError(TAG, "saveWeekUsageStatInfo: get invalid entry");
                    continue;
                }
                String packageName = appUsageEntry.getKey();
                // A repeated package is summed slot by slot through mergeAppBackgroundUsageInfo,
                // and a new package takes the parsed list as is.
                if (appUsageInfo.containsKey(packageName)) {
                    mergeAppBackgroundUsageInfo(appUsageInfo.get(packageName), appUsageEntry.getValue());
                } else {
                    appUsageInfo.put(packageName, appUsageEntry.getValue());
                }
            }
        }
        // Every week row gets granularity 7 and today's start time as its cycleTime, which are the
        // rows deleteUnusedWeekInfo keeps; if every record was filtered out, the map is empty and
        // nothing is written.
        ParentMultiDeviceBackgroundUsageTable backgroundUsageTable = new ParentMultiDeviceBackgroundUsageTable(
                studentId, TimeUtils.getTodayStartTime(), 7);
        for (Map.Entry<String, List<Long>> entry : appUsageInfo.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                ParentControlLogger.logError(TAG, "saveWeekUsageStatInfo: get invalid entry");
                continue;
            }
            backgroundUsageTable.setPackageName(entry.getKey());
            backgroundUsageTable.setBackgroundTimeString(entry.getValue());
            if (!insertOrUpdateWeekInfo(backgroundUsageTable)) {
                ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo:save fail " + entry.getKey());
            }
        }
    }

    /**
     * 更新数据
     *
     * @param contentValues content
     * @return boolean 是否更新成功
     */
    public boolean updateData(ParentMultiDeviceBackgroundUsageTable contentValues) {
        // A null object returns false. Otherwise the object's own studentId, granularity,
        // cycleTime and packageName select the row to overwrite, so these four fields must match
        // the stored row for anything to change.
        if (contentValues == null) {
            ParentControlLogger.logWarn(TAG, "updateData: invalid params");
            return false;
        }
        return super.update(contentValues,
                "studentId=? and granularity=? and cycleTime=? and packageName=?",
                new String[] {contentValues.getStudentId(), String.valueOf(contentValues.getGranularity()),
                        String.valueOf(contentValues.getCycleTime()), contentValues.getPackageName()});
    }

    /**
     * 解析cursor,返回table
     *
     * @param cursor cursor
     * @return Table
     */
    @Override
    protected ParentMultiDeviceBackgroundUsageTable parseCursor(Cursor cursor) {
        // Columns are looked up by name, so the column order in CREATE_TABLE_SQL does not matter;
        // _id is not read.
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        int granularity = cursor.getInt(cursor.getColumnIndex("granularity"));
        long cycleTime = cursor.getLong(cursor.getColumnIndex("cycleTime"));
        String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        String backgroundTimeString =
                cursor.getString(cursor.getColumnIndex("backgroundTimeString"));
        ParentMultiDeviceBackgroundUsageTable parentMultiDeviceUsageTable =
                new ParentMultiDeviceBackgroundUsageTable();
        parentMultiDeviceUsageTable.setStudentId(studentId);
        parentMultiDeviceUsageTable.setParentId(parentId);
        parentMultiDeviceUsageTable.setGranularity(granularity);
        parentMultiDeviceUsageTable.setCycleTime(cycleTime);
        parentMultiDeviceUsageTable.setPackageName(packageName);
        parentMultiDeviceUsageTable.setBackgroundTimeString(backgroundTimeString);
        return parentMultiDeviceUsageTable;
    }
}
