/*
 * Stores phone usage statistics in the phone_usage table. Each row is keyed by student, device,
 * granularity, cycle time and data type, and its timeString holds the values for that key.
 * saveUsageStatInfo is the write path. It validates the incoming statistics and chooses a cycle
 * time. Then, for each known data type present in the payload, insertOrUpdateWeekInfo looks the
 * key up and either inserts a row or updates it through updateData. Query and delete methods
 * filter on subsets of the key, and deleteUnusedDayInfo uses them to prune old rows of granularity
 * 1. A single shared instance comes from getInstance, and parseCursor maps each result row back
 * into a table object.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentPhoneUsageTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUsageStatInfo;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理周使用统计数据库辅助类
 *
 */
public class ParentPhoneUsageDbHelper extends ParentBaseDbHelper<ParentPhoneUsageTable> {
    /**
     * The schema puts no unique constraint on the five key columns, so insertOrUpdateWeekInfo's
     * check-then-write is what keeps one row per key.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS phone_usage (" + "_id INTEGER PRIMARY KEY," + "studentId TEXT," + "deviceId TEXT," + "granularity INTEGER," + "cycleTime INTEGER," + "dataType TEXT," + "timeString TEXT );";

    private static final String TAG = "ParentPhoneUsageDbHelper";

    /**
     * Only these payload keys are persisted, and they are written in this order; any other key in
     * the phoneUsage map is ignored.
     */
    private static final String[] TYPE_LIST = new String[]{"deviceTotalUsage", "usageTime", "unlockTimes", "usageBackgroundTime"};

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ParentPhoneUsageDbHelper sInstance;

    public static ParentPhoneUsageDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParentPhoneUsageDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentPhoneUsageDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The method is synchronized so that the lookup and the following insert or update cannot
     * interleave with another call on this instance. If deviceId or dataType is empty, the query
     * returns an empty list, so the row is inserted rather than updated.
     */
    private synchronized boolean insertOrUpdateWeekInfo(ParentPhoneUsageTable info) {
        final List<ParentPhoneUsageTable> weekInfoList = queryByStudentDeviceIdGranCycleType(info.getStudentId(), info.getDeviceId(), info.getGranularity(), info.getCycleTime(), info.getDataType());
        if (weekInfoList.isEmpty()) {
            return super.insert(info);
        } else {
            return updateData(info);
        }
    }

    /**
     * 根据学生id删除
     *
     * @param studentId 学生的id
     * @return 是否删除成功
     */
    public boolean deleteByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "deleteByStudentId: invalid params");
            return false;
        }
        return super.delete("studentId=?", new String[]{studentId});
    }

    /**
     * 根据学生id、颗粒度和时间删除
     *
     * @param studentId 学生的id
     * @param granularity 颗粒度
     * @param cycleTime 时间
     * @return 是否删除成功
     */
    public boolean deleteByStudentIdGranCycle(String studentId, int granularity, long cycleTime) {
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "deleteByStudentIdGranCycle: invalid params");
            return false;
        }
        // granularity and cycleTime are bound as strings; SQLite converts them through the INTEGER
        // column affinity, so the comparison is numeric.
        return super.delete("studentId=? and granularity=? and cycleTime=?", new String[]{studentId, String.valueOf(granularity), String.valueOf(cycleTime)});
    }

    /**
     * 删除过期的按天统计数据
     *
     */
    public void deleteUnusedDayInfo(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "deleteUnusedDayInfo: studentId is empty");
            return;
        }
        // Distinct cycle times go into a set so that each delete runs once per time. For example,
        // four data types on two devices sharing one cycleTime give a single delete that removes
        // all eight rows.
        final List<ParentPhoneUsageTable> dayInfoList = queryByStudentIdGranularity(studentId, 1);
        final Set<Long> unusedList = new HashSet<>();
        for (final ParentPhoneUsageTable dayInfo : dayInfoList) {
            // Rows whose cycleTime is at or after the cutoff from TimeUtils.getDayStartMillis(7)
            // are kept; everything earlier is collected for removal.
            if (!(dayInfo.getCycleTime() >= TimeUtils.getDayStartMillis(7))) {
                unusedList.add(dayInfo.getCycleTime());
            }
        }
        for (final Long unusedItem : unusedList) {
            // The delete does not filter by device or data type, so every row of this student at
            // that time and granularity 1 is removed; a failure is logged and the loop moves on.
            if (!deleteByStudentIdGranCycle(studentId, 1, unusedItem)) {
                LogUtils.logWarn(TAG, "deleteUnusedDayInfo: delete fail");
            }
        }
    }

    @Override
    protected Class getTableClass() {
        return ParentPhoneUsageTable.class;
    }

    /**
     * 查询周使用统计表
     *
     * @param studentId 要查询的studentId
     * @param dataType 要查询的数据类型
     * @return 查询到的结果
     */
    public List<ParentPhoneUsageTable> queryByIdGranType(String studentId, int granularity, final String dataType) {
        // Invalid arguments yield an empty list rather than null, so callers can iterate the
        // result directly.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(dataType)) {
            LogUtils.logWarn(TAG, "queryByIdGranType: invalid params");
            return new ArrayList<>();
        }
        return query("studentId=? and granularity=? and dataType=?", new String[]{studentId, String.valueOf(granularity), dataType});
    }

    /**
     * 查询周使用统计表
     *
     * @param studentId 要查询的studentId
     * @param dataType 要查询的数据类型
     * @param cycleTime 要查询的时间
     * @return 查询到的结果
     */
    public List<ParentPhoneUsageTable> queryByIdGranTypeCycle(String studentId, int granularity, final String dataType, long cycleTime) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(dataType)) {
            LogUtils.logWarn(TAG, "queryByIdGranTypeCycle: invalid params");
            return new ArrayList<>();
        }
        return query("studentId=? and granularity=? and dataType=? and cycleTime=?", new String[]{studentId, String.valueOf(granularity), dataType, String.valueOf(cycleTime)});
    }

    /**
     * 按学生、设备、颗粒度、时间和数据类型查询
     *
     * @param studentId       要查询的studentId
     * @param dataType        要查询的数据类型
     * @param granularity 查询的颗粒度
     * @param cycleTime       要查询的时间
     * @return 查询到的结果
     */
    public List<ParentPhoneUsageTable> queryByStudentDeviceIdGranCycleType(String studentId, String deviceId, int granularity, long cycleTime, final String dataType) {
        // All three string keys must be non-empty; otherwise the result is empty, which
        // insertOrUpdateWeekInfo reads as "no existing row".
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(dataType)) {
            LogUtils.logWarn(TAG, "queryByStudentDeviceIdGranCycleType: invalid params");
            return new ArrayList<>();
        }
        return query("studentId=? and deviceId=? and granularity=? and cycleTime=? and dataType=?", new String[]{studentId, deviceId, String.valueOf(granularity), String.valueOf(cycleTime), dataType});
    }

    /**
     * 查询某颗粒度支持的所有时间信息
     *
     * @param studentId 学生homeId
     * @param granularity 颗粒度
     * @return 数据列表
     */
    public List<ParentPhoneUsageTable> queryByStudentIdGranularity(String studentId, int granularity) {
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "queryByStudentIdGranularity: studentId is empty");
            return new ArrayList<>();
        }
        return query("studentId=? and granularity=?", new String[]{studentId, String.valueOf(granularity)});
    }

    /**
     * 保存统计数据
     *
     * @param statisticsInfo 获取的统计数据
     */
    public void saveUsageStatInfo(ParentStatisticsInfo statisticsInfo) {
        if (statisticsInfo == null || statisticsInfo.getContent() == null || TextUtils.isEmpty(statisticsInfo.getStudentId())) {
            LogUtils.logWarn(TAG, "saveUsageStatInfo: get illegal statisticsInfo");
            return;
        }
        final ParentUsageStatInfo usageStatInfo = statisticsInfo.getContent();
        if (usageStatInfo == null || usageStatInfo.getPhoneUsage() == null) {
            LogUtils.logWarn(TAG, "saveUsageStatInfo: usageStatInfo is null or getPhoneUsage is null");
            return;
        }
        // The entries are copied into a new HashMap; the copy is what gets passed to
        // UsageStatUtils.updateCycleTime and read for each type.
        final Map<String, List<Long>> timeMap = new HashMap<>(usageStatInfo.getPhoneUsage());
        if (timeMap.isEmpty()) {
            LogUtils.logWarn(TAG, "saveUsageStatInfo: get null phoneUsage");
            return;
        }
        final long oldCycleTime = statisticsInfo.getCycleTime();
        final long newCycleTime = UsageStatUtils.updateCycleTime(timeMap);
        // A zero from updateCycleTime falls back to the cycle time carried by the statistics info.
        // For example, 0 from the map plus an info cycleTime of T stores rows under T.
        final long cycleTime = (newCycleTime != 0) ? newCycleTime : oldCycleTime;
        // One table object is reused for every type. Only dataType and timeString change per pass,
        // and each pass is fully written before the next overwrites them.
        final ParentPhoneUsageTable table = new ParentPhoneUsageTable(statisticsInfo.getStudentId(), statisticsInfo.getDeviceId(), statisticsInfo.getGranularity(), cycleTime);
        for (final String type : TYPE_LIST) {
            if (timeMap.containsKey(type)) {
                table.setDataType(type);
                table.setTimeString(timeMap.get(type));
                if (!insertOrUpdateWeekInfo(table)) {
                    LogUtils.logWarn(TAG, "saveUsageStatInfo:save fail " + type);
                }
            }
        }
    }

    /**
     * The update matches on all five key columns, so it changes only the row with this exact key;
     * the caller is expected to have confirmed that the row exists.
     */
    public boolean updateData(ParentPhoneUsageTable info) {
        if (info == null) {
            LogUtils.logWarn(TAG, "updateData: invalid params");
            return false;
        }
        return update(info, "studentId=? and deviceId=? and granularity=? and cycleTime=? and dataType=?", new String[]{info.getStudentId(), info.getDeviceId(), String.valueOf(info.getGranularity()), String.valueOf(info.getCycleTime()), info.getDataType()});
    }

    @Override
    protected ParentPhoneUsageTable parseCursor(Cursor cursor) {
        // Columns are located by name, so their order in the table does not matter here.
        final String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        final String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        final int granularity = cursor.getInt(cursor.getColumnIndex("granularity"));
        final long cycleTime = cursor.getLong(cursor.getColumnIndex("cycleTime"));
        final String dataType = cursor.getString(cursor.getColumnIndex("dataType"));
        final String timeString = cursor.getString(cursor.getColumnIndex("timeString"));
        final ParentPhoneUsageTable table = new ParentPhoneUsageTable();
        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setGranularity(granularity);
        table.setCycleTime(cycleTime);
        table.setDataType(dataType);
        table.setTimeString(timeString);
        return table;
    }
}
