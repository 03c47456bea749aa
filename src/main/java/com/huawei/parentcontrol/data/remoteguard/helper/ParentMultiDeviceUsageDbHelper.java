/*
 * Stores per-type phone usage time lists for a student device in the multiDevice_usage table, with
 * one row per studentId, granularity, cycle start and dataType. saveDayUsageStatInfo copies each
 * record's phone usage map, picks a cycle time for it and sums maps that share a cycle. It then
 * writes each dataType through insertOrUpdateWeekInfo, which queries the four keys and then
 * inserts or updates. deleteUnusedDayInfo prunes granularity 1 rows older than a cutoff, and the
 * delete and query methods filter by subsets of the same keys through the lazily built singleton.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentMultiDeviceUsageTable;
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
 * 多设备使用时长的表管理类
 *
 */
public class ParentMultiDeviceUsageDbHelper extends ParentBaseDbHelper<ParentMultiDeviceUsageTable> {
    /**
     * There is no unique constraint, so keeping one row per studentId, granularity, cycleTime and
     * dataType relies on insertOrUpdateWeekInfo checking for a row before it writes.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS multiDevice_usage (" + "_id INTEGER PRIMARY KEY," + "parentId TEXT,"
            + "studentId TEXT," + "granularity INTEGER," + "cycleTime INTEGER," + "dataType TEXT,"
            + "timeString TEXT );";
    private static final String TAG = "ParentMultiDeviceUsageDbHelper";
    /**
     * Declared volatile so that the unlocked read in getInstance never returns a partly
     * constructed helper.
     */
    private static volatile ParentMultiDeviceUsageDbHelper sInstance;

    /**
     * 获取单例
     *
     * @return ParentMultiDeviceUsageDbHelper
     */
    public static ParentMultiDeviceUsageDbHelper getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // test inside it stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (ParentMultiDeviceUsageDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentMultiDeviceUsageDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * isRecordExist is true when no row matches studentId, granularity, cycleTime and dataType,
     * and then the object is inserted; otherwise updateData overwrites the match. An empty
     * studentId or dataType makes the lookup return an empty list, so such objects take the insert
     * path.
     */
    private boolean insertOrUpdateWeekInfo(ParentMultiDeviceUsageTable deviceUsageTable) {
        boolean isRecordExist = queryByIdGranCycleType(deviceUsageTable.getStudentId(),
                deviceUsageTable.getGranularity(), deviceUsageTable.getCycleTime(),
                deviceUsageTable.getDataType()).isEmpty();
        if (isRecordExist) {
            return super.insert(deviceUsageTable);
        } else {
            return updateData(deviceUsageTable);
        }
    }

    /**
     * Merges newUsageMap into originalUsageMap by usage type: types present in both are summed
     * through mergeUsageInfo, and new types are put in with the list from newUsageMap.
     */
    private void mergePhoneUsageInfo(Map<String, List<Long>> originalUsageMap, Map<String, List<Long>> newUsageMap) {
        for (Map.Entry<String, List<Long>> usageEntry : newUsageMap.entrySet()) {
            String usageType = usageEntry.getKey();
            if (originalUsageMap.containsKey(usageType)) {
                mergeUsageInfo(originalUsageMap.get(usageType), usageEntry.getValue());
            } else {
                originalUsageMap.put(usageType, usageEntry.getValue());
            }
        }
    }

    /**
     * Sums newTimeList into originalTimeList slot by slot, in place; for example, [60, 0] plus
     * [30, 15] becomes [90, 15]. Null lists or differing sizes leave originalTimeList untouched,
     * and the new values are dropped.
     */
    private void mergeUsageInfo(List<Long> originalTimeList, List<Long> newTimeList) {
        if (originalTimeList == null || newTimeList == null || originalTimeList.size() != newTimeList.size()) {
            ParentControlLogger.logInfo(TAG, "mergeUsageInfo: invalid params");
            return;
        }
        int size = originalTimeList.size();
        for (int i = 0; i < size; i++) {
            originalTimeList.set(i, originalTimeList.get(i) + newTimeList.get(i));
        }
    }

    /**
     * 删除设备关联的所有数据
     *
     * @param studentId 设备ID
     * @return 删除结果
     */
    public boolean deleteByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentId: studentId is empty");
            return false;
        }
        // Clears every granularity, cycle and data type stored for the student.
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
            ParentControlLogger.logWarn(TAG, "deleteByStudentIdGranCycle: studentId is empty");
            return false;
        } else {
            return super.delete("studentId=? and granularity=? and cycleTime=?",
                    new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime)});
        }
    }

    /**
     * 按设备ID、粒度、数据类型、周期起始时间删除对应使用时长数据
     *
     * @param studentId 设备ID
     * @param granularity 粒度
     * @param dataType 数据类型
     * @param cycleTime 周期起始时间
     * @return 删除结果
     */
    public boolean deleteByStudentIdGranTypeCycle(String studentId, int granularity, String dataType, long cycleTime) {
        // Both strings must be non-empty, and only the row of that one dataType in the cycle is
        // removed, whereas deleteByStudentIdGranCycle removes all types of the cycle.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(dataType)) {
            ParentControlLogger.logWarn(TAG, "deleteByStudentIdGranTypeCycle: studentId or dataType is empty");
            return false;
        } else {
            return super.delete("studentId=? and granularity=? and cycleTime=? and dataType=?",
                    new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime), dataType});
        }
    }

    /**
     * 删除过期的日粒度数据
     *
     * @param studentId 设备ID
     */
    public void deleteUnusedDayInfo(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteUnusedDayInfo: studentId is empty");
            return;
        }
        // Removes granularity 1 rows whose cycleTime is earlier than the value of
        // TimeUtils.getDayStartMillis(7). Distinct cycle times are collected first, so a cycle
        // holding several dataType rows is cleared with one delete call, and a failed delete is
        // only logged.
        List<ParentMultiDeviceUsageTable> dayUsageList =
                queryByStudentIdGranularity(studentId, 1);
        Set<Long> cycleTimeSet = new HashSet<>();
        for (ParentMultiDeviceUsageTable usageTable : dayUsageList) {
            if (usageTable.getCycleTime() < TimeUtils.getDayStartMillis(7)) {
                cycleTimeSet.add(usageTable.getCycleTime());
            }
        }
        for (Long cycleTime : cycleTimeSet) {
            if (!deleteByStudentIdGranCycle(studentId, 1, cycleTime)) {
                ParentControlLogger.logWarn(TAG, "deleteUnusedDayInfo: delete fail");
            }
        }
    }

    @Override
    protected Class getTableClass() {
        return ParentMultiDeviceUsageTable.class;
    }

    /**
     * 按设备ID、粒度、周期时间、数据类型查询使用时长
     *
     * @param studentId 设备ID
     * @param granularity 粒度
     * @param cycleTime 周期时间
     * @param dataType 数据类型
     * @return ParentMultiDeviceUsageTable类型的列表
     */
    public List<ParentMultiDeviceUsageTable> queryByIdGranCycleType(String studentId, int granularity, long cycleTime,
            String dataType) {
        List<ParentMultiDeviceUsageTable> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(dataType)) {
            ParentControlLogger.logWarn(TAG, "queryByIdGranCycleType: invalid params");
            return resultList;
        } else {
            return super.query("studentId=? and granularity=? and cycleTime=? and dataType=?",
                    new String[] {studentId, String.valueOf(granularity), String.valueOf(cycleTime), dataType});
        }
    }

    /**
     * 根据某一设备关联的某一粒度查询使用时长
     *
     * @param studentId 设备唯一标识
     * @param granularity 粒度
     * @return ParentMultiDeviceUsageTable类型的列表
     */
    public List<ParentMultiDeviceUsageTable> queryByStudentIdGranularity(String studentId, int granularity) {
        List<ParentMultiDeviceUsageTable> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryByStudentIdGranularity: studentId is empty");
            return resultList;
        } else {
            return super.query("studentId=? and granularity=?",
                    new String[] {studentId, String.valueOf(granularity)});
        }
    }

    /**
     * 根据传入的统计行为保存每日的统计数据
     *
     * @param studentId 设备唯一标识
     * @param statisticsInfoList 统计行为信息列表
     */
    public void saveDayUsageStatInfo(String studentId, List<ParentStatisticsInfo> statisticsInfoList) {
        if (statisticsInfoList == null || statisticsInfoList.isEmpty() || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo: illegal statisticsInfo");
            return;
        }
        Map<Long, Map<String, List<Long>>> cycleTimeCollect = new HashMap<>();
        // 把列表中每一个数据的周期时间作为key，把同一周期时间的最终数据收集到一块
        for (ParentStatisticsInfo parentStatisticsInfo : statisticsInfoList) {
            if (parentStatisticsInfo == null) {
                ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo:parentStatisticsInfo is null");
                continue;
            }
            // Only records whose content carries a phone usage map are used; others are skipped
            // with a warning.
            ParentUsageStatInfo parentUsageStatInfo = parentStatisticsInfo.getContent();
            if (parentUsageStatInfo == null || parentUsageStatInfo.getPhoneUsage() == null) {
                ParentControlLogger.logWarn(TAG, "saveDayUsageStatInfo:parentUsageStatInfo or phoneUsage is null");
                continue;
            }
            // 使用副本，防止修改时把原数据修改到
            Map<String, List<Long>> phoneUsage = new HashMap<>();
            for (Map.Entry<String, List<Long>> usageEntry : parentUsageStatInfo.getPhoneUsage().entrySet()) {
                List<Long> timeList = usageEntry.getValue();
                // A null time list stays null in the copy, and mergeUsageInfo ignores any pair
                // that includes a null list.
                phoneUsage.put(usageEntry.getKey(), timeList == null ? null : new ArrayList<>(timeList));
            }
            // 从使用数据中取周期时间，取不到时使用统计信息自带的周期时间
            long cycleTime = UsageStatUtils.updateCycleTime(phoneUsage);
            // Only a result of exactly 0 triggers the fallback to the record's own cycle time.
            if (cycleTime == 0) {
                cycleTime = parentStatisticsInfo.getCycleTime();
            }
            // The map stored for a cycle is this record's copy, so summing later records into it
            // changes only copies and never the records' own lists.
            if (cycleTimeCollect.containsKey(cycleTime)) {
                mergePhoneUsageInfo(cycleTimeCollect.get(cycleTime), phoneUsage);
            } else {
                cycleTimeCollect.put(cycleTime, phoneUsage);
            }
        }
        for (Map.Entry<Long, Map<String, List<Long>>> dayEntry : cycleTimeCollect.entrySet()) {
            if (dayEntry == null || dayEntry.getValue() == null) {
                ParentControlLogger.logError(TAG, "saveDayUsageStatInfo: get invalid entry");
                continue;
            }
            long cycleTime = dayEntry.getKey();
            // One object with granularity 1 is built per cycle and reused for each dataType, with
            // its type and time list replaced before every write.
            ParentMultiDeviceUsageTable deviceUsage =
                    new ParentMultiDeviceUsageTable(studentId, 1, cycleTime);
            for (Map.Entry<String, List<Long>> entry : dayEntry.getValue().entrySet()) {
                deviceUsage.setDataType(entry.getKey());
                deviceUsage.setTimeString(entry.getValue());
                // A failed write is logged with the data type, and the loop goes on to the
                // remaining types.
                if (!insertOrUpdateWeekInfo(deviceUsage)) {
                    ParentControlLogger.logWarn(TAG, "saveWeekUsageStatInfo:save fail " + entry.getKey());
                }
            }
        }
    }

    /**
     * 更新数据
     *
     * @param contentValues content
     * @return boolean 是否更新成功
     */
    public boolean updateData(ParentMultiDeviceUsageTable contentValues) {
        // A null object returns false. Otherwise the row is selected by the object's studentId,
        // granularity, cycleTime and dataType, so these fields must equal the stored row's values
        // for the update to take effect.
        if (contentValues == null) {
            ParentControlLogger.logWarn(TAG, "updateData: invalid params");
            return false;
        }
        return super.update(contentValues,
                "studentId=? and granularity=? and cycleTime=? and dataType=?", new String[] {contentValues.getStudentId(),
                        String.valueOf(contentValues.getGranularity()), String.valueOf(contentValues.getCycleTime()), contentValues.getDataType()});
    }

    /**
     * 解析cursor,返回table
     *
     * @param cursor cursor
     * @return Table
     */
    @Override
    protected ParentMultiDeviceUsageTable parseCursor(Cursor cursor) {
        // Reads columns by name and skips _id, so the returned object carries the stored keys and
        // the raw timeString text.
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        int granularity = cursor.getInt(cursor.getColumnIndex("granularity"));
        long cycleTime = cursor.getLong(cursor.getColumnIndex("cycleTime"));
        String dataType = cursor.getString(cursor.getColumnIndex("dataType"));
        String timeString = cursor.getString(cursor.getColumnIndex("timeString"));
        ParentMultiDeviceUsageTable parentMultiDeviceUsageTable = new ParentMultiDeviceUsageTable();
        parentMultiDeviceUsageTable.setParentId(parentId);
        parentMultiDeviceUsageTable.setStudentId(studentId);
        parentMultiDeviceUsageTable.setGranularity(granularity);
        parentMultiDeviceUsageTable.setCycleTime(cycleTime);
        parentMultiDeviceUsageTable.setDataType(dataType);
        parentMultiDeviceUsageTable.setTimeString(timeString);
        return parentMultiDeviceUsageTable;
    }
}
