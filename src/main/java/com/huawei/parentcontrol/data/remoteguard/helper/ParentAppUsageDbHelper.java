/*
 * Stores and prunes per-app usage statistics reported for a child's device, with each row keyed by
 * student, device, granularity, cycle time and package name. saveUsageStatInfo is the main write
 * path: it copies the reported app map and settles the cycle time, then writes each package
 * through insertOrUpdateWeekInfo, which picks insert or updateData after a lookup on that
 * five-column key. For granularity 7 it also deletes packages that were stored for the same
 * student and device but missing from the report. deleteUnusedInfo is a separate cleanup pass that
 * drops granularity 7 rows not belonging to today and granularity 1 rows older than a cutoff. A
 * single shared instance, from getInstance, serves every caller.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentAppUsageTable;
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
 * DB操作接口类
 *
 */
public class ParentAppUsageDbHelper extends ParentBaseDbHelper<ParentAppUsageTable> {
    /**
     * The schema has no unique constraint on the key columns, so at most one row per student,
     * device, granularity, cycle and package holds only because writes go through the lookup in
     * insertOrUpdateWeekInfo.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS app_usage (_id INTEGER PRIMARY KEY,studentId TEXT,deviceId TEXT,granularity INTEGER,cycleTime INTEGER,appName TEXT,packageName TEXT,timeString TEXT );";

    private static final String TAG = "ParentAppUsageDbHelper";

    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile ParentAppUsageDbHelper sInstance;

    private ParentAppUsageDbHelper() {
    }

    /**
     * <p>Gets instance.
     *
     * @return the instance
     */
    public static ParentAppUsageDbHelper getInstance() {
        // Double-checked locking: the first null check skips the lock once the instance exists,
        // and the second check stops two threads that both passed the first check from each
        // creating an instance.
        if (sInstance == null) {
            synchronized (ParentAppUsageDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentAppUsageDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 删除指定子女、设备及应用包名的全部数据
     *
     * @param studentId 子女ID
     * @param deviceId 设备ID
     * @param pkgName 应用包名
     * @return true：删除成功，false：删除失败
     */

    public boolean deleteByStudentDeviceId(String studentId, String deviceId, String pkgName) {
        // All three values must be non-empty, so this never turns into a student-wide or
        // device-wide delete.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentDeviceId: invalid params");
            return false;
        }
        // The filter does not include granularity or cycle time, so the delete removes that
        // package's rows for every granularity and cycle.
        return super.delete("studentId=? and deviceId=? and packageName=?",
                new String[] {studentId, deviceId, pkgName});
    }

    /**
     * 删除指定子女的全部数据
     *
     * @param studentId 子女ID
     * @return true：删除子女应用信息成功，false：删除失败
     */
    public boolean deleteByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentId: invalid params");
            return false;
        }
        return super.delete("studentId=?", new String[] {studentId});
    }

    /**
     * 根据子女Id, 粒度及查询周期删除对应数据
     *
     * @param studentId 子女id
     * @param granularity 粒度类型
     * @param cycleTime 查询的时间戳
     * @return 是否删除成功
     */
    public boolean deleteByStudentIdGranCycle(String studentId, int granularity, long cycleTime) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentIdGranCycle: invalid params");
            return false;
        }
        // Both numbers are bound as their decimal strings and must match the stored values
        // exactly, so a cycle time that differs by a single millisecond deletes nothing.
        return super.delete("studentId=? and granularity=? and cycleTime=?",
                new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime)});
    }

    /**
     * delete the information if is over the time limit
     *
     * @param studentId student id
     */
    public void deleteUnusedInfo(String studentId) {
        // The studentId check comes first because both helpers call delete with it as a bound
        // argument.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteUnusedInfo: invalid studentId");
            return;
        }
        // delete week granularity info which is not today
        deleteUnusedWeekInfo(studentId);

        // delete day granularity info 7 days ago
        deleteUnusedDayInfo(studentId);
    }

    /**
     * Names the row type for the base helper; parseCursor below builds instances of the same type.
     */
    @Override
    protected Class getTableClass() {
        return ParentAppUsageTable.class;
    }

    /**
     * <p>Query by student device id gran cycle package list.
     *
     * @param studentId studentId or null
     * @param deviceId deviceId or null
     * @param granularity granularity
     * @param cycle cycle
     * @param pkgName pkgName or null
     * @return the list
     */
    public List<ParentAppUsageTable> queryByStudentDeviceIdGranCyclePackage(String studentId, String deviceId,
            int granularity, long cycle, String pkgName) {
        // If any of the three strings is empty, the method returns a new empty list and does not
        // query, and insertOrUpdateWeekInfo then reads that as "no row yet".
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentDeviceIdGranCyclePackage: invalid params");
            return new ArrayList<>();
        }
        return query("studentId=? and deviceId=? and granularity=? and cycleTime=? and packageName=?",
                new String[] {studentId, deviceId, String.valueOf(granularity), String.valueOf(cycle), pkgName});
    }

    /**
     * <p>Query student per day usage list.
     *
     * @param studentId 子女Id
     * @param granularity 周期
     * @param cycleTime 当前周期
     * @param pkgName 应用包名
     * @return 当前应用历史使用时长信息
     */
    public List<ParentAppUsageTable> queryByStudentIdGranPackageCycle(String studentId, int granularity, long cycleTime,
            String pkgName) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranPackageCycle: invalid params");
            return new ArrayList<>();
        }
        return query("studentId=? and granularity=? and cycleTime=? and packageName=?",
                new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime), pkgName});
    }

    /**
     * <p>Query by student id granularity list.
     *
     * @param studentId studentId or null
     * @param granularity granularity
     * @return 对应条件的所有满足要求的数据
     */
    public List<ParentAppUsageTable> queryByStudentIdGranularity(String studentId, int granularity) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByIdPackage: invalid params");
            return new ArrayList<>();
        }
        // Matches every cycle time, so the cleanup methods get every stored period for the given
        // granularity in one query.
        return query("studentId=? and granularity=?", new String[] {studentId, String.valueOf(granularity)});
    }

    /**
     * <p>Query by student id granularity cycle list.
     *
     * @param studentId studentId or null
     * @param granularity granularity
     * @param cycle cycle
     * @return 对应条件的符合的数据列表
     */
    public List<ParentAppUsageTable> queryByStudentIdGranularityCycle(String studentId, int granularity, long cycle) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByIdPackage: invalid params");
            return new ArrayList<>();
        }
        return query("studentId=? and granularity=? and cycleTime=?",
                new String[] {studentId, String.valueOf(granularity), String.valueOf(cycle)});
    }

    /**
     * 保存收到的时长统计数据
     *
     * @param statisticsInfo 应用上报的时长统计消息
     */
    public void saveUsageStatInfo(ParentStatisticsInfo statisticsInfo) {
        // 过滤非法的校验数据
        if (statisticsInfo == null || statisticsInfo.getContent() == null
                || TextUtils.isEmpty(statisticsInfo.getStudentId())) {
            ParentControlLogger.logWarn(TAG, "saveUsageStatInfo: get illegal statisticsInfo");
            return;
        }

        ParentUsageStatInfo usageStatInfo = statisticsInfo.getContent();
        if (usageStatInfo == null) {
            ParentControlLogger.logWarn(TAG, "saveUsageStatInfo: usageStatInfo is null");
            return;
        }
        // Concurrent processing: Copy data from usageStatInfo
        Map<String, List<Long>> appStatInfoMap = new HashMap<>(usageStatInfo.getAppUsage());
        // The HashMap copy constructor takes a shallow snapshot, so the loop below iterates its
        // own map even if the report's map changes meanwhile; an empty report stops here and no
        // rows are deleted.
        if (appStatInfoMap.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "saveUsageStatInfo: get null appUsage");
            return;
        }
        long cycleTime = statisticsInfo.getCycleTime();
        // A non-zero result from UsageStatUtils.updateCycleTime replaces the cycle time in the
        // report's envelope, and zero keeps the envelope value.
        long newCycleTime = UsageStatUtils.updateCycleTime(appStatInfoMap);
        if (newCycleTime != 0) {
            cycleTime = newCycleTime;
        }

        // One table object is reused for every package: each pass only resets the package name and
        // time string before the write, so student, device, cycle and granularity stay the same
        // for every row.
        ParentAppUsageTable usageBaseStatInfo = new ParentAppUsageTable(statisticsInfo.getStudentId(),
                statisticsInfo.getDeviceId(), cycleTime, statisticsInfo.getGranularity());

        // If it is a weekly granularity, delete old data
        List<String> pkgListFromDb = new ArrayList<>();
        // Only granularity 7 reports mark stale packages; the list starts as every distinct
        // package already stored for this student and device.
        if (statisticsInfo.getGranularity() == 7) {
            // Obtain all distinct app packages from DB for the child and device
            pkgListFromDb = queryNoRepeatPackage(statisticsInfo.getStudentId(), statisticsInfo.getDeviceId());

            ParentControlLogger.logInfo(TAG, "pkgListFromDb diff size(): " + pkgListFromDb.size());
        }

        // Each reported package is removed from the stale list before its write. For example, if
        // the database holds packages a, b and c and the report holds a and c, only b is left to
        // be deleted afterwards.
        for (Map.Entry<String, List<Long>> entry : appStatInfoMap.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                ParentControlLogger.logError(TAG, "saveUsageStatInfo: get invalid entry");
            } else {
                // A single remove is enough because queryNoRepeatPackage returns each package name
                // once.
                if (statisticsInfo.getGranularity() == 7) {
                    // The data needs to be updated, not deleted
                    pkgListFromDb.remove(entry.getKey());
                }
                // Insert parameters
                usageBaseStatInfo.setPackageName(entry.getKey());
                usageBaseStatInfo.setTimeString(entry.getValue());
                // A failed write is only logged; the loop continues with the other packages.
                boolean ret = insertOrUpdateWeekInfo(usageBaseStatInfo);
                if (!ret) {
                    ParentControlLogger.logWarn(TAG, "saveUsageStatInfo:save fail " + entry.getKey());
                }
            }
        }

        // Deleting periodic data that were not updated at this time
        if (statisticsInfo.getGranularity() == 7) {
            // Each leftover package is deleted through deleteByStudentDeviceId, which drops its
            // rows for every granularity and cycle.
            if (pkgListFromDb.size() != 0) {
                for (int idx = 0; idx < pkgListFromDb.size(); idx++) {
                    // 删除本次未上报的应用数据
                    boolean delRet = deleteByStudentDeviceId(statisticsInfo.getStudentId(), statisticsInfo.getDeviceId()
                            , pkgListFromDb.get(idx));
                    ParentControlLogger.logInfo(TAG, "pkgListFromDb.size(): " + pkgListFromDb.size()
                            + ", delete res =" + delRet);
                }
            }
        }
    }

    /**
     * insert or update
     *
     * @param table ParentAppUsageTable
     * @return value
     */
    private synchronized boolean insertOrUpdateWeekInfo(ParentAppUsageTable table) {
        // 如果数据不存在则为新数据进行插入，否则更新数据
        if (queryByStudentDeviceIdGranCyclePackage(table.getStudentId(),
                table.getDeviceId(), table.getGranularity(), table.getCycleTime(), table.getPackageName()).isEmpty()) {
            // synchronized on the shared instance makes the lookup and the write below one step
            // against other callers of this method, so two saves of the same key cannot both find
            // no row and both insert.
            return super.insert(table);
        } else {
            return updateData(table);
        }
    }

    /**
     * 按照子女ID、设备ID查找数据
     *
     * @param studentId 子女id
     * @param deviceId 设备id
     * @return 符合条件的数据列表
     */
    private List<ParentAppUsageTable> queryByStudentDeviceId(String studentId, String deviceId) {
        // Reads rows of all granularities and cycles, which is why the same package can show up
        // more than once in the result.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentDeviceId: invalid params");
            return new ArrayList<>();
        }
        return query("studentId=? and deviceId=?", new String[] {studentId, deviceId});
    }

    /**
     * 获取子女设备上记录的应用包名并去重
     *
     * @param studentId 子女id
     * @param deviceId 设备id
     * @return 对应数据库中所搜的数据
     */
    private List<String> queryNoRepeatPackage(String studentId, String deviceId) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "queryNoRepeatPackage: invalid params");
            return new ArrayList<>();
        }
        // List.contains keeps each name once in order of first appearance; the cost grows with
        // rows times distinct packages.
        List<ParentAppUsageTable> usageTableList = queryByStudentDeviceId(studentId, deviceId);
        List<String> pkgNames = new ArrayList<String>();
        // 包名去重
        for (ParentAppUsageTable i : usageTableList) {
            if (!pkgNames.contains(i.getPackageName())) {
                pkgNames.add(i.getPackageName());
            }
        }
        return pkgNames;
    }

    /**
     * delete the unused week information
     *
     * @param studentId studentId
     */
    private void deleteUnusedWeekInfo(String studentId) {
        // Collects the distinct cycle times that differ from today's start. For example, rows with
        // cycles A, A, B and today's start lead to one delete for A and one for B.
        List<ParentAppUsageTable> appList = queryByStudentIdGranularity(studentId, 7);
        // 记录周期不是当天的条目，接着在数据库中将对应条目删去
        Set<Long> changeCycleTime = new HashSet<>();
        for (ParentAppUsageTable usageTable : appList) {
            // Each row is compared with the value from TimeUtils.getTodayStartTime, which is read
            // again for every row.
            long todayCycleTime = TimeUtils.getTodayStartTime();
            if (todayCycleTime != usageTable.getCycleTime()) {
                changeCycleTime.add(usageTable.getCycleTime());
            }
        }
        // Deleting once per distinct cycle avoids one delete per row; a failed delete is logged
        // and the rest still run.
        for (Long cycleTime : changeCycleTime) {
            if (!deleteByStudentIdGranCycle(studentId, 7, cycleTime)) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedWeekInfo: delete fail");
            }
        }
    }

    /**
     * delete the unused day information
     *
     * @param studentId studentId
     */
    private void deleteUnusedDayInfo(String studentId) {
        List<ParentAppUsageTable> appList = queryByStudentIdGranularity(studentId, 1);
        // record the cycle times older than 7 days
        Set<Long> changeCycleTime = new HashSet<>();
        for (ParentAppUsageTable usageTable : appList) {
            // Rows whose cycle time is earlier than the value from TimeUtils.getDayStartMillis(7)
            // are marked; rows at or after it are kept.
            if (usageTable.getCycleTime() < TimeUtils.getDayStartMillis(7)) {
                changeCycleTime.add(usageTable.getCycleTime());
            }
        }
        for (Long cycleTime : changeCycleTime) {
            if (!deleteByStudentIdGranCycle(studentId, 1, cycleTime)) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedDayInfo: delete fail");
            }
        }
    }

    /**
     * 数据库更新
     *
     * @param table ParentAppUsageTable
     * @return boolean值
     */
    public boolean updateData(ParentAppUsageTable table) {
        if (table == null) {
            ParentControlLogger.logWarn(TAG, "updateData: invalid params");
            return false;
        }
        // Matches on the full five-column key, so only the row for this package and period is
        // rewritten.
        return super.update(table,
                "studentId=? and deviceId=? and granularity=? and cycleTime=? and packageName=?",
                new String[] {table.getStudentId(), table.getDeviceId(), String.valueOf(table.getGranularity()),
                        String.valueOf(table.getCycleTime()), table.getPackageName()});
    }

    /**
     * Maps one cursor row into a table object; the _id column is not read, so the object carries
     * no row id.
     */
    @Override
    protected ParentAppUsageTable parseCursor(Cursor cursor) {
        // 获取键值当中必需的键值，并将对应键值存入对应变量
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int granularity = cursor.getInt(cursor.getColumnIndex("granularity"));
        long cycleTime = cursor.getLong(cursor.getColumnIndex("cycleTime"));
        String appName = cursor.getString(cursor.getColumnIndex("appName"));
        String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        String timeString = cursor.getString(cursor.getColumnIndex("timeString"));

        // 将键值及必需的参数取出放置到table中进行传输
        ParentAppUsageTable table = new ParentAppUsageTable();
        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setGranularity(granularity);
        table.setCycleTime(cycleTime);
        table.setAppName(appName);
        table.setPackageName(packageName);
        table.setTimeString(timeString);
        return table;
    }
}
