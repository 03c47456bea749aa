/*
 * Stores per-app background usage for a student's devices in the app_background_usage SQLite
 * table, where each row is keyed by student id, device id, granularity, cycle time and package
 * name. saveUsageStatInfo is the entry point. It parses the "backgroundUsage" extend entry and
 * writes one row per package through insertOrUpdateWeekInfo, which queries first and then inserts
 * or updates. For granularity 7 it also deletes rows for packages that are no longer reported.
 * deleteUnusedInfo prunes stale day rows and week rows. The generic query, insert, update and
 * delete calls are inherited from ParentBaseDbHelper, and callers share one lazily created
 * instance.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentAppBackgroundUsageTable;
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
 * 家长端app后台使用信息数据库操作类
 */
public class ParentAppBackgroundUsageDbHelper extends ParentBaseDbHelper<ParentAppBackgroundUsageTable> {
    private static final String TAG = "ParentAppBackgroundUsageDbHelper";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile ParentAppBackgroundUsageDbHelper sInstance;
    /**
     * The table has no unique constraint on the five key columns, so one row per key is kept only
     * by the check-then-write in insertOrUpdateWeekInfo. Its column names must match those read in
     * parseCursor.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS app_background_usage "
            + "(_id INTEGER PRIMARY KEY,"
            + "studentId TEXT,"
            + "deviceId TEXT,"
            + "granularity INTEGER,"
            + "cycleTime INTEGER,"
            + "appName TEXT,"
            + "packageName TEXT,"
            + "backgroundTimeString TEXT );";

    /**
     * The private constructor forces every caller through getInstance.
     */
    private ParentAppBackgroundUsageDbHelper() {
    }

    /**
     * 更新或插入周级别的后台使用信息
     *
     * @param info 要保存的后台使用信息
     */
    private synchronized boolean insertOrUpdateWeekInfo(ParentAppBackgroundUsageTable info) {
        // The method is synchronized so that, on this shared instance, the existence query and the
        // following insert or update cannot interleave with another save of the same key. Despite
        // its name, saveUsageStatInfo uses it for every granularity.
        List<ParentAppBackgroundUsageTable> list = queryByStudentDeviceIdGranCyclePackage(
                info.getStudentId(), info.getDeviceId(), info.getGranularity(), info.getCycleTime(), info.getPackageName());
        if (list.isEmpty()) {
            return insert(info);
        }
        return updateData(info);
    }

    /**
     * 按学生id和设备id查询数据
     *
     * @param studentId 学生id
     * @param deviceId 设备id
     * @return 查询结果
     */
    private List<ParentAppBackgroundUsageTable> queryByStudentDeviceId(String studentId, String deviceId) {
        // Both ids are required; a missing one yields a fresh empty list instead of a query that
        // would match nothing.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentDeviceId: invalid params");
            return new ArrayList<>();
        }
        String selection = "studentId=? and deviceId=?";
        String[] selectionArgs = new String[] {studentId, deviceId};

        return query(selection, selectionArgs);
    }

    /**
     * 查询数据中存储的包名（不重复）
     *
     * @param studentId 学生id
     * @param deviceId 设备id
     * @return 包名列表
     */
    private List<String> queryNoRepeatPackage(String studentId, String deviceId) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "queryNoRepeatPackage: invalid params");
            return new ArrayList<>();
        }
        List<ParentAppBackgroundUsageTable> infoList = queryByStudentDeviceId(studentId, deviceId);
        // A List with contains is used instead of a Set, so packages keep the order in which rows
        // came back. Rows for every granularity and cycle are scanned, so each package appears
        // once however many rows it has.
        List<String> pkgList = new ArrayList<>();
        for (ParentAppBackgroundUsageTable info : infoList) {
            if (!pkgList.contains(info.getPackageName())) {
                pkgList.add(info.getPackageName());
            }
        }
        return pkgList;
    }

    /**
     * 按学生id、子设备id和包名删除后台使用信息
     *
     * @param studentId 学生id
     * @param deviceId 子设备id
     * @param packageName 包名
     * @return 是否删除成功
     */
    public boolean deleteByStudentDeviceId(String studentId, String deviceId, String packageName) {
        // The filter has no granularity or cycle, so one call removes every row of that package on
        // that device, day rows and week rows alike.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentDeviceId: invalid params");
            return false;
        }
        String where = "studentId=? and deviceId=? and packageName=?";
        String[] whereArgs = {studentId, deviceId, packageName};
        // Reports the base class result, true only if it considers the delete successful.
        return super.delete(where, whereArgs);
    }

    /**
     * 按学生id删除后台使用信息
     *
     * @param studentId 学生id
     * @return 是否删除成功
     */
    public boolean deleteByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentId: invalid params");
            return false;
        }
        String where = "studentId=?";
        String[] whereArgs = {studentId};
        return super.delete(where, whereArgs);
    }

    /**
     * 按学生id、粒度和周期id删除后台使用信息
     *
     * @param studentId 学生id
     * @param granularity 粒度
     * @param cycleTime 周期id
     * @return 是否删除成功
     */
    public boolean deleteByStudentIdGranCycle(String studentId, int granularity, long cycleTime) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentIdGranCycle: invalid params");
            return false;
        }
        String where = "studentId=? and granularity=? and cycleTime=?";
        // The numbers are bound as strings. SQLite applies the INTEGER affinity of the columns, so
        // "7" still matches a stored 7.
        String[] whereArgs = {studentId, String.valueOf(granularity), String.valueOf(cycleTime)};
        return super.delete(where, whereArgs);
    }

    /**
     * 删除已经失效的数据，包括天级别的7天前信息和周级别的已经结束的周信息
     *
     * @param studentId 绑定学生id
     */
    public void deleteUnusedInfo(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteUnusedInfo: invalid studentId");
            return;
        }
        // The two passes filter on different granularities (7, then 1), so their order does not
        // change the outcome.
        deleteUnusedWeekInfo(studentId);
        deleteUnusedDayInfo(studentId);
    }

    /**
     * Gives the base class the row type it reads and writes.
     */
    @Override
    protected Class getTableClass() {
        return ParentAppBackgroundUsageTable.class;
    }

    /**
     * 按学生id和子设备id查找后台使用信息
     *
     * @param studentId 学生id
     * @param deviceId 子设备id
     * @param granularity 粒度
     * @param cycleTime 周期id
     * @param packageName 包名
     * @return List<ParentAppBackgroundUsageTable> 查询结果
     */
    public List<ParentAppBackgroundUsageTable> queryByStudentDeviceIdGranCyclePackage(
            String studentId, String deviceId, int granularity, long cycleTime, String packageName) {
        // Only the string keys are checked. Any granularity or cycleTime value, including 0, is
        // bound as given.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentDeviceIdGranCyclePackage: invalid params");
            return new ArrayList<>();
        }
        String selection = "studentId=? and deviceId=? and granularity=? and cycleTime=? and packageName=?";
        String[] selectionArgs = new String[] {
                studentId, deviceId, String.valueOf(granularity), String.valueOf(cycleTime), packageName};
        return query(selection, selectionArgs);
    }

    /**
     * 按学生id、时间粒度、周期id、包名查询后台使用信息
     *
     * @param studentId 学生id
     * @param granularity 粒度
     * @param cycleTime 周期id
     * @param packageName 包名
     * @return List<ParentAppBackgroundUsageTable> 查询结果
     */
    public List<ParentAppBackgroundUsageTable> queryByStudentIdGranPackageCycle(
            String studentId, int granularity, long cycleTime, String packageName) {
        // There is no deviceId condition, so matching rows from all of the student's devices are
        // returned together.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranPackageCycle: invalid params");
            return new ArrayList<>();
        }
        String selection = "studentId=? and granularity=? and cycleTime=? and packageName=?";
        String[] selectionArgs = new String[] {studentId, String.valueOf(granularity),
                String.valueOf(cycleTime), packageName};

        return query(selection, selectionArgs);
    }

    /**
     * 按时间粒度和学生id查询后台使用信息
     *
     * @param studentId 学生id
     * @param granularity 粒度
     * @return List<ParentAppBackgroundUsageTable> 查询结果
     */
    public List<ParentAppBackgroundUsageTable> queryByStudentIdGranularity(String studentId, int granularity) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularity: invalid params");
            return new ArrayList<>();
        }
        // Returns rows of every cycle and device. Both prune passes scan this result.
        String selection = "studentId=? and granularity=?";
        String[] selectionArgs = new String[] {studentId, String.valueOf(granularity)};

        return query(selection, selectionArgs);
    }

    /**
     * 按时间粒度、周期id和学生id查询后台使用信息
     *
     * @param studentId 学生id
     * @param granularity 粒度
     * @param cycleTime 周期id
     * @return List<ParentAppBackgroundUsageTable> 查询结果
     */
    public List<ParentAppBackgroundUsageTable> queryByStudentIdGranularityCycle(
            String studentId, int granularity, long cycleTime) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularity: invalid params");
            return new ArrayList<>();
        }
        String selection = "studentId=? and granularity=? and cycleTime=?";
        String[] selectionArgs = new String[] {studentId, String.valueOf(granularity),
                String.valueOf(cycleTime)};

        return query(selection, selectionArgs);
    }

    /**
     * The outer null check skips the lock on the common path. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static ParentAppBackgroundUsageDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParentAppBackgroundUsageDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentAppBackgroundUsageDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 缓存后台使用信息
     *
     * @param statisticsInfo 后台使用信息
     */
    public void saveUsageStatInfo(ParentStatisticsInfo statisticsInfo) {
        if (statisticsInfo == null || statisticsInfo.getExtendInfo() == null
                || TextUtils.isEmpty(statisticsInfo.getStudentId())) {
            ParentControlLogger.logWarn(TAG, "saveUsageStatInfo: get illegal statisticsInfo");
            return;
        }
        // The extend info is copied into a new HashMap, so the lookups below read this snapshot
        // and not the caller's map.
        Map<String, String> extendInfoMap = new HashMap<>(statisticsInfo.getExtendInfo());
        if (!extendInfoMap.containsKey("backgroundUsage")) {
            ParentControlLogger.logWarn(TAG, "saveUsageStatInfo: get null backgroundTime");
            return;
        }
        long cycleTime = statisticsInfo.getCycleTime();
        Map<String, List<Long>> backgroundUsages =
                    UsageStatUtils.parseBackgroundUsageInfo(extendInfoMap.get("backgroundUsage"));
        // A nonzero cycle time from the parsed usage replaces the one carried by statisticsInfo.
        // Only 0 keeps the original.
        long tempCycleTime = UsageStatUtils.updateCycleTime(backgroundUsages);
        if (tempCycleTime != 0) {
            cycleTime = tempCycleTime;
        }
        // One row object is reused for all packages. Only packageName and backgroundTimeString
        // change between writes, while the key fields stay the same for the whole report.
        ParentAppBackgroundUsageTable appBackgroundUsageTable = new ParentAppBackgroundUsageTable(
            statisticsInfo.getStudentId(),
                statisticsInfo.getDeviceId(),
                cycleTime,
                statisticsInfo.getGranularity());
        List<String> pkgListFromDb = new ArrayList<>();
        // For granularity 7, the distinct packages already stored for this student and device,
        // across every granularity and cycle, are taken as candidates for deletion. Each reported
        // package is then struck off. Example: the database holds a, b and c, and the report holds
        // a and c, so b is left.
        if (statisticsInfo.getGranularity() == 7) {
            pkgListFromDb = queryNoRepeatPackage(statisticsInfo.getStudentId(), statisticsInfo.getDeviceId());
            ParentControlLogger.logInfo(TAG, "pkgListFromDb diff size(): " + pkgListFromDb.size());
        }
        for (Map.Entry<String, List<Long>> entry : backgroundUsages.entrySet()) {
            // A skipped entry is not struck off pkgListFromDb. With granularity 7, that package's
            // stored rows are therefore deleted after the loop.
            if (entry == null || entry.getValue() == null) {
                ParentControlLogger.logError(TAG, "saveUsageStatInfo: get invalid entry");
                continue;
            }
            if (statisticsInfo.getGranularity() == 7) {
                // remove(Object) drops only the first match, which is enough because
                // queryNoRepeatPackage returned each name once.
                pkgListFromDb.remove(entry.getKey());
            }
            appBackgroundUsageTable.setPackageName(entry.getKey());
            appBackgroundUsageTable.setBackgroundTimeString(entry.getValue());
            // A failed write is only logged. The loop goes on with the remaining packages.
            if (!insertOrUpdateWeekInfo(appBackgroundUsageTable)) {
                ParentControlLogger.logWarn(TAG, "saveUsageStatInfo:save fail " + entry.getKey());
            }
        }
        if (statisticsInfo.getGranularity() == 7) {
            // If every stored package was reported again, nothing is stale.
            if (pkgListFromDb.size() == 0) {
                return;
            }
            // Each leftover package is removed from the device entirely, including its day rows.
            // In the example, every row for b goes.
            for (int i = 0; i < pkgListFromDb.size(); i++) {
                boolean result = deleteByStudentDeviceId(
                        statisticsInfo.getStudentId(), statisticsInfo.getDeviceId(), pkgListFromDb.get(i));
                ParentControlLogger.logInfo(TAG, "pkgListFromDb.size(): " + pkgListFromDb.size() + ", delete res ="
                        + result);
            }
        }
    }

    /**
     * 更新数据
     *
     * @param data 数据
     */
    public boolean updateData(ParentAppBackgroundUsageTable data) {
        // Only null is rejected. Empty key fields are bound as given and simply match no row.
        if (data == null) {
            ParentControlLogger.logWarn(TAG, "updateData: invalid params");
            return false;
        }
        // The filter uses the same five columns as queryByStudentDeviceIdGranCyclePackage, so the
        // row found there is the row updated here.
        String where = "studentId=? and deviceId=? and granularity=? and cycleTime=? and packageName=?";
        String[] whereArgs = {
                data.getStudentId(),
                data.getDeviceId(),
                String.valueOf(data.getGranularity()),
                String.valueOf(data.getCycleTime()),
                data.getPackageName()};
        return update(data, where, whereArgs);
    }

    @Override
    protected ParentAppBackgroundUsageTable parseCursor(Cursor cursor) {
        // Every column read here exists in CREATE_TABLE_SQL, so no index lookup returns -1. The
        // _id column is not read.
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int granularity = cursor.getInt(cursor.getColumnIndex("granularity"));
        long cycleTime = cursor.getLong(cursor.getColumnIndex("cycleTime"));
        String appName = cursor.getString(cursor.getColumnIndex("appName"));
        String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        String backgroundTimeString = cursor.getString(cursor.getColumnIndex("backgroundTimeString"));
        ParentAppBackgroundUsageTable info = new ParentAppBackgroundUsageTable();
        info.setStudentId(studentId);
        info.setDeviceId(deviceId);
        info.setGranularity(granularity);
        info.setCycleTime(cycleTime);
        info.setAppName(appName);
        info.setPackageName(packageName);
        info.setBackgroundTimeString(backgroundTimeString);
        return info;
    }

    /**
     * 删除未使用的天级别使用信息
     *
     * @param studentId 学生id
     */
    private void deleteUnusedDayInfo(String studentId) {
        // Granularity 1 selects the day rows.
        List<ParentAppBackgroundUsageTable> infoList = queryByStudentIdGranularity(studentId, 1);
        // 收集已经结束的时间
        Set<Long> cycleToDelete = new HashSet<>();
        for (ParentAppBackgroundUsageTable info : infoList) {
            // Rows whose cycle start is strictly earlier than TimeUtils.getDayStartMillis(7) are
            // collected. A row at exactly that value is kept. The cutoff is recomputed for each
            // row.
            if (info.getCycleTime() < TimeUtils.getDayStartMillis(7)) {
                cycleToDelete.add(info.getCycleTime());
            }
        }
        // 删除所有已经结束的历史天
        for (long dayStart : cycleToDelete) {
            boolean res = deleteByStudentIdGranCycle(studentId, 1, dayStart);
            if (!res) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedDayInfo: delete fail");
            }
        }
    }

    /**
     * 删除未使用的周级别使用信息
     *
     * @param studentId 学生id
     */
    private void deleteUnusedWeekInfo(String studentId) {
        // Granularity 7 selects the week rows.
        List<ParentAppBackgroundUsageTable> infoList = queryByStudentIdGranularity(studentId, 7);
        // 收集已经结束的时间
        Set<Long> cycleToDelete = new HashSet<>();
        for (ParentAppBackgroundUsageTable info : infoList) {
            // Every week row whose cycle time is not exactly TimeUtils.getTodayStartTime() is
            // collected, whether it is earlier or later. Example: with today's start at T, only
            // rows whose cycleTime is T survive.
            if (TimeUtils.getTodayStartTime() != info.getCycleTime()) {
                cycleToDelete.add(info.getCycleTime());
            }
        }
        // 删除所有已经结束的周
        for (long cycle : cycleToDelete) {
            // The delete also carries granularity 7, so a day row with the same cycle time is not
            // touched.
            boolean res = deleteByStudentIdGranCycle(studentId, 7, cycle);
            if (!res) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedWeekInfo: delete fail");
            }
        }
    }
}
