/*
 * Keeps one row per student and device in usage_report_history, recording whether usage-history
 * data has been seen and the latest cycle time for it. saveUsageHistoryData is the main write
 * path. It validates the statistics report and reads the stored cycle time through
 * getHistoryUsageCycleTime. It then takes the larger of that and the value derived from the
 * report's phone usage, and passes a flagged row to insertOrUpdateUsageHistoryTable, which inserts
 * when queryByStudentDeviceId finds nothing and otherwise updates by studentId and deviceId. Reads
 * use the same query, which returns an empty list for an empty id, so callers treat that like a
 * missing row.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUsageHistoryTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUsageStatInfo;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.UsageStatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地有无历史使用数据数据库操作
 *
 */
public class ParentUsageHistoryDbHelper extends ParentBaseDbHelper<ParentUsageHistoryTable> {
    private static final String TAG = "ParentUsageHistoryTable";

    /**
     * Value written to hasUsageHistoryData by saveUsageHistoryData; hasHistoryUsageData treats any
     * nonzero sum of this column as true.
     */
    private static final int HAS_USAGE_DATA = 1;

    /**
     * Every lookup and update in this class filters on studentId plus deviceId; _id is never read
     * by parseCursor.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS usage_report_history ("
            + "_id INTEGER PRIMARY KEY,"
            + "studentId TEXT,"
            + "deviceId TEXT,"
            + "cycleTime INTEGER,"
            + "hasUsageHistoryData INTEGER "
            + ");";

    public static final String DELETE_TABLE_DATA = "DELETE FROM usage_report_history";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS usage_report_history";

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ParentUsageHistoryDbHelper sInstance;

    /**
     * 获取ParentUsageHistoryDbHelper单例
     *
     * @return ParentUsageHistoryDbHelper
     */
    public static ParentUsageHistoryDbHelper getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (ParentUsageHistoryDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentUsageHistoryDbHelper();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected Class getTableClass() {
        return ParentUsageHistoryTable.class;
    }

    @Override
    protected ParentUsageHistoryTable parseCursor(Cursor cursor) {
        // Columns are looked up by name with getColumnIndex, so the column order of the underlying
        // query does not matter.
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        long cycleTime = cursor.getLong(cursor.getColumnIndex("cycleTime"));
        int hasUsageHistoryData = cursor.getInt(cursor.getColumnIndex("hasUsageHistoryData"));
        ParentUsageHistoryTable parentUsageHistoryTable = new ParentUsageHistoryTable();
        parentUsageHistoryTable.setStudentId(studentId);
        parentUsageHistoryTable.setDeviceId(deviceId);
        parentUsageHistoryTable.setCycleTime(cycleTime);
        parentUsageHistoryTable.setHasUsageHistoryData(hasUsageHistoryData);
        return parentUsageHistoryTable;
    }

    /**
     * 插入或更新是否有使用历史记录数据
     *
     * @param parentUsageHistoryTable ParentUsageHistoryTable 历史使用记录标志信息
     * @return boolean 是否成功
     */
    public boolean insertOrUpdateUsageHistoryTable(ParentUsageHistoryTable parentUsageHistoryTable) {
        // An existence check on studentId and deviceId decides between insert and update. An empty
        // studentId or deviceId makes the query return an empty list, so such a bean goes to
        // insert.
        List<ParentUsageHistoryTable> historyInfoList =
                queryByStudentDeviceId(parentUsageHistoryTable.getStudentId(), parentUsageHistoryTable.getDeviceId());
        if (historyInfoList.isEmpty()) {
            return super.insert(parentUsageHistoryTable);
        } else {
            return updateHistoryUsageData(parentUsageHistoryTable);
        }
    }

    /**
     * 根据studentId和deviceId获取ParentUsageHistoryTable集合
     *
     * @param studentId String 学生Id
     * @param deviceId String 设备Id
     * @return List<ParentUsageHistoryTable> ParentUsageHistoryTable集合
     */
    public List<ParentUsageHistoryTable> queryByStudentDeviceId(String studentId, String deviceId) {
        // Empty ids get an empty list without any query, so callers can iterate the result without
        // a null check.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger
                    .logWarn(TAG, "queryByStudentIdGranularity: studentId or deviceId" + " is empty");
            return new ArrayList<>();
        }
        return query("studentId=? and deviceId=?", new String[]{studentId, deviceId});
    }

    /**
    * 通过孩子的id 删除孩子的使用统计历史是否有数据标志信息
    *
    * @param studentId 学生id
    */
    public void deleteHistoryFlagByStudentId(String studentId) {
        // Deletes the student's rows for every device; an empty id deletes nothing.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "deleteHistoryFlagByStudentId: studentId is empty");
            return;
        }
        super.delete("studentId=?", new String[]{studentId});
    }

    /**
     * 根据StudentId和deviceId获取ParentUsageHistoryTable集合判断孩子是否有使用记录信息
     *
     * @param studentId String 学生Id
     * @param deviceId String 设备Id
     * @return boolean true:有 false:无
     */
    public boolean hasHistoryUsageData(String studentId, String deviceId) {
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "hasHistoryUsageData: studentId or deviceId is empty");
            return false;
        }
        // Sums the flag over all matching rows. For example, one row with flag 1 gives 1 and
        // returns true, while no rows gives 0 and returns false.
        int hasUsageFlag = 0;
        List<ParentUsageHistoryTable> historyInfoList = queryByStudentDeviceId(studentId, deviceId);
        for (ParentUsageHistoryTable parentUsageHistoryTable : historyInfoList) {
            hasUsageFlag += parentUsageHistoryTable.getHasUsageHistoryData();
        }
        return hasUsageFlag != 0;
    }

    /**
     * 获取历史使用记录的cycleTime
     *
     * @param studentId String 学生Id
     * @param deviceId String 设备Id
     * @return long 历史使用记录的cycleTime
     */
    public long getHistoryUsageCycleTime(String studentId, String deviceId) {
        // Returns 0 both for empty ids and for a pair with no row, and that 0 is the starting
        // point for Math.max in saveUsageHistoryData.
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(deviceId)) {
            ParentControlLogger.logWarn(TAG, "getHistoryUsageCycleTime: studentId or deviceId is empty");
            return 0;
        }
        List<ParentUsageHistoryTable> historyInfoList = queryByStudentDeviceId(studentId, deviceId);
        if (historyInfoList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "getHistoryUsageCycleTime: studentId is empty");
            return 0;
        }
        // Only the first matching row is read; insertOrUpdateUsageHistoryTable updates an existing
        // row for the pair rather than adding another.
        return historyInfoList.get(0).getCycleTime();
    }

    /**
     * 存储学生的使用统计历史信息的数据标志
     *
     * @param statisticsInfo ParentStatisticsInfo 使用统计报告的数据信息
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public void saveUsageHistoryData(ParentStatisticsInfo statisticsInfo) {
        // The report, its ids and its phone-usage map must all be present and non-empty before
        // anything is written; any failure logs and returns without touching the table.
        if (statisticsInfo == null || statisticsInfo.getContent() == null) {
            ParentControlLogger.logWarn(TAG, "saveUsageHistoryData: get illegal statisticsInfo");
            return;
        }
        if (TextUtils.isEmpty(statisticsInfo.getStudentId()) || TextUtils.isEmpty(statisticsInfo.getDeviceId())) {
            ParentControlLogger.logWarn(TAG, "saveUsageHistoryData : invalid studentId or deviceId");
            return;
        }
        ParentUsageStatInfo usageStatInfo = statisticsInfo.getContent();
        if (usageStatInfo == null || usageStatInfo.getPhoneUsage() == null) {
            ParentControlLogger.logWarn(TAG, "saveUsageHistoryData: usageStatInfo is null " + "or getPhoneUsage "
                    + "is null");
            return;
        }
        // Copies the phone-usage map into a new HashMap, so UsageStatUtils.updateCycleTime
        // receives a map separate from the one held by usageStatInfo.
        Map usageHistoryMap = new HashMap<>(usageStatInfo.getPhoneUsage());
        if (usageHistoryMap.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "saveUsageHistoryData: get null phoneUsage");
            return;
        }
        String studentId = statisticsInfo.getStudentId();
        String deviceId = statisticsInfo.getDeviceId();
        long originRecordCycleTime = getHistoryUsageCycleTime(studentId, deviceId);
        long newRecordCycleTime = UsageStatUtils.updateCycleTime(usageHistoryMap);
        // Keeps the stored cycle time from moving backwards: stored 500 and derived 300 keeps 500,
        // and with no stored row the 0 loses to the derived value.
        long updateCycleTime = Math.max(originRecordCycleTime, newRecordCycleTime);
        ParentUsageHistoryTable parentUsageHistoryTable = new ParentUsageHistoryTable(studentId, deviceId,
                updateCycleTime, HAS_USAGE_DATA);
        // A failed write is only logged; the caller gets no result.
        if (!insertOrUpdateUsageHistoryTable(parentUsageHistoryTable)) {
            ParentControlLogger.logWarn(TAG, "saveUsageHistoryData : insert or update failed");
        }
    }

    /**
     * 更新使用统计历史信息的数据标志信息
     *
     * @param historyData ParentUsageHistoryTable
     * @return boolean
     */
    public boolean updateHistoryUsageData(ParentUsageHistoryTable historyData) {
        // Updates every row whose studentId and deviceId equal the bean's. With no match nothing
        // changes, and the return value is that of the base update.
        if (historyData == null) {
            ParentControlLogger.logWarn(TAG, "updateData: invalid params");
            return false;
        }
        String whereClause = "studentId=? and deviceId=?";
        String[] whereArgs = new String[] {historyData.getStudentId(), historyData.getDeviceId()};
        return update(historyData, whereClause, whereArgs);
    }
}
