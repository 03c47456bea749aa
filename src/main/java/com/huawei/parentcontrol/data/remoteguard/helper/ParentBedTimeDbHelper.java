/*
 * Keeps one bedtime-settings row per student, with a switch, start and end minutes, a saturation
 * flag, an app-limit flag and dialog flags, and offers reads and single-field updates of those
 * flags. initBedtimeTable inserts a default row through insertDefaultBedTime only when
 * queryBedTimeRule finds none for the student. The update methods read the current row, change one
 * field on that object and write it back filtered by studentId. All lookups use studentId alone
 * and take the first row, except querySwitchStatus, which keeps the value of the last row
 * returned.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.remoteguard.data.ParentBedTimeTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.List;

/**
 * 睡眠时间增量表的数据库操作
 *
 */
public class ParentBedTimeDbHelper extends ParentBaseDbHelper<ParentBedTimeTable> {
    /**
     * Nothing in the schema makes studentId unique; it stays one row per student only because
     * initBedtimeTable inserts when no row is found.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS deactivation_time_addition (_id INTEGER PRIMARY KEY, parentId TEXT , studentId TEXT , deviceId TEXT , switchStatus INTEGER , startTime INTEGER , endTime INTEGER , saturationStatus INTEGER , appLimitStatus INTEGER , hasRemindDialog INTEGER , isShowingDialog INTEGER );";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS deactivation_time_addition";

    private static final String TAG = "ParentBedTimeDbHelper";

    /**
     * The default bedtime hours are converted to minutes in insertDefaultBedTime.
     */
    private static final int DEFAULT_START_TIME = 23;

    private static final int DEFAULT_END_TIME = 7;

    private static volatile ParentBedTimeDbHelper sInstance;

    private ParentBedTimeDbHelper() {
    }

    /**
     * <p>Gets PostBedTime db helper instance.
     *
     * @return the PostBedTime db helper instance
     */
    public static ParentBedTimeDbHelper getInstance() {
        // Same double-checked locking as the other helper; the volatile field lets readers outside
        // the lock see a fully built instance.
        if (sInstance == null) {
            synchronized (ParentBedTimeDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentBedTimeDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * clearDataByStudentId 清除指定studenId的数据
     *
     * @param studentId 被监护人Id
     * @return 是否清除成功
     */
    public boolean clearDataByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "clearDataByStudentId: invalid params");
            return false;
        }
        // Removes every row for the student, so a later initBedtimeTable call inserts the defaults
        // again.
        return super.delete("studentId=?", new String[] {studentId});
    }

    @Override
    protected Class getTableClass() {
        return ParentBedTimeTable.class;
    }

    /**
     * 查询是否存在被监护人的睡眠时间，不存在需要初始化
     *
     * @param studentId 被监护人Id
     * @param id 父母Id
     */
    public void initBedtimeTable(String studentId, String id) {
        ParentControlLogger.logInfo(TAG, "initBedtimeTable");
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "initBedtimeTable -> get null params");
            return;
        }

        // 如果未查询到studentId对应的睡眠时间，则需要插入默认的睡眠时间
        if (queryBedTimeRule(studentId) == null) {
            ParentControlLogger.logError(TAG, "initBedtimeTable -> insertDefaultBedTime");
            // The id argument is stored as the parentId of the new row.
            insertDefaultBedTime(studentId, id);
            queryBedTimeRule(studentId);
        }
    }

    /**
     * insertDefaultBedTime 数据库增量中插入默认数据
     *
     * @param studentId 被监护人Id
     * @param parentId 父母Id
     */
    public void insertDefaultBedTime(String studentId, String parentId) {
        ParentControlLogger.logInfo(TAG, "insertDefaultBedTime enter");
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "insertDefaultBedTime -> get null params");
            return;
        }
        // Defaults are switch off, saturation off, app limit on, and both dialog flags off;
        // deviceId is not set here.
        ParentBedTimeTable table = new ParentBedTimeTable();
        table.setSwitchStatus(0);
        table.setStudentId(studentId);
        table.setParentId(parentId);
        // times are in minutes; the end time falls on the next day
        table.setStartTime(DEFAULT_START_TIME * 60);
        // With the defaults this gives a start of 23 * 60 = 1380 and an end of (7 + 24) * 60 =
        // 1860 minutes, so an end greater than the start marks a window that crosses midnight.
        table.setEndTime((DEFAULT_END_TIME + 24) * 60);
        table.setSaturationStatus(0);
        table.setAppLimitStatus(1);
        table.setHasRemindDialog(0);
        table.setIsShowingDialog(0);
        super.insert(table);
    }

    /**
     * 使用StudentId查询睡眠时间，并返回
     *
     * @param studentId 被监护人Id
     * @return 表中被监护人id对应的睡眠时间表条目
     */
    public ParentBedTimeTable queryBedTimeByStudentId(String studentId) {
        // On empty input or no match, the method returns a newly built object rather than null, so
        // callers can set fields on the result without a null check.
        ParentBedTimeTable table = new ParentBedTimeTable();
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "queryBedTimeByStudentId -> get null params");
            return table;
        }
        String[] selectionArgs = new String[] {studentId};
        // 调用db helper的查询接口，查询对应studentId的详情
        List<ParentBedTimeTable> result = super.query("studentId=?", selectionArgs);

        if (result.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "queryBedTimeByStudentId:query empty");
            return table;
        }

        // If more than one row matches, only the first one returned by the query is used.
        table = result.get(0);
        ParentControlLogger.logInfo(TAG, "queryBedTimeByStudentId: query result.size:" + result.size());
        return table;
    }

    /**
     * queryBedTimeRule 查询指定子女设备的饱和度限制与应用限制的设置
     *
     * @param stId 子女Id
     * @return 子女设备的饱和度限制和应用限制开关设置
     */
    public BedTimeRule queryBedTimeRule(String stId) {
        if (TextUtils.isEmpty(stId)) {
            ParentControlLogger.logWarn(TAG, "queryBedTimeRule -> get null params");
            return null;
        }
        // 开始执行查询语句
        String[] selectionArgs = new String[] {stId};
        // Returns null when no row exists, and initBedtimeTable uses that null to decide whether
        // to insert the defaults.
        List<ParentBedTimeTable> data = super.query("studentId=?", selectionArgs);
        if (CollectionUtils.isEmpty(data)) {
            return null;
        }
        int dealedSaturation = data.get(0).getSaturationStatus();
        int dealedAppLimit = data.get(0).getAppLimitStatus();
        return new BedTimeRule(dealedSaturation, dealedAppLimit);
    }

    /**
     * 根据被监护人获取对应的开关状态、饱和度过滤开关或应用限制开关的状况
     *
     * @param stId 被监护人Id
     * @param spFlag 区分查询的开关类型
     * @return 对应设备开关的状况
     */
    public int querySwitchStatus(String stId, String spFlag) {
        if (TextUtils.isEmpty(stId) || TextUtils.isEmpty(spFlag)) {
            ParentControlLogger.logWarn(TAG, "querySwitchStatus -> get null params");
            return 0;
        }
        // 开始执行查询语句
        String[] selectionArgs = new String[] {stId};
        int dealedStatus = 0;
        // When no row exists, appLimitStatus reads as 1, matching the default that
        // insertDefaultBedTime writes, and every other flag reads as 0.
        if ("appLimitStatus".equals(spFlag)) {
            dealedStatus = 1;
        }
        // 调用db helper的查询接口，查询对应studentId的详情
        List<ParentBedTimeTable> data = super.query("studentId=?", selectionArgs);
        if (CollectionUtils.isEmpty(data)) {
            return dealedStatus;
        }
        // Each row overwrites the result, so the last row returned wins. For example, spFlag
        // "saturationStatus" returns saturationStatus, "appLimitStatus" returns appLimitStatus,
        // and any other non-empty flag returns switchStatus.
        for (ParentBedTimeTable table : data) {
            dealedStatus = table.getSwitchStatus();
            if ("saturationStatus".equals(spFlag)) {
                dealedStatus = table.getSaturationStatus();
            }
            if ("appLimitStatus".equals(spFlag)) {
                dealedStatus = table.getAppLimitStatus();
            }
        }
        return dealedStatus;
    }

    /**
     * updateApplimitStatus 修改应用过滤开关数值
     *
     * @param stId 被监护人ID
     * @param status 修改后的应用过滤状况
     */
    public void updateApplimitStatus(String stId, int status) {
        if (TextUtils.isEmpty(stId)) {
            ParentControlLogger.logWarn(TAG, "updateApplimitStatus -> get null params");
            return;
        }
        // The current row is read first so that its other fields go back unchanged in the object
        // passed to update; if no row exists, the update matches nothing.
        ParentBedTimeTable dealedTable = queryBedTimeByStudentId(stId);
        String[] whereArgs = new String[] {stId};
        dealedTable.setAppLimitStatus(status);
        ParentControlLogger.logInfo(TAG, "updateApplimitStatus -> " + status);
        super.update(dealedTable, "studentId=?", whereArgs);
    }

    /**
     * updateSaturationStatus 修改饱和度过滤开关数值
     *
     * @param studentId 被监护人ID
     * @param target 修改后的饱和度过滤状况
     */
    public void updateSaturationStatus(String studentId, int target) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "updateSaturationStatus -> get null params");
            return;
        }
        // Same read-modify-write as updateApplimitStatus, changing only the saturation flag before
        // writing back by studentId.
        ParentBedTimeTable dealedTable = queryBedTimeByStudentId(studentId);
        String[] whereArgs = new String[] {studentId};
        dealedTable.setSaturationStatus(target);
        ParentControlLogger.logInfo(TAG, "updateSaturationStatus -> " + target);
        super.update(dealedTable, "studentId=?", whereArgs);
    }

    @Override
    protected ParentBedTimeTable parseCursor(Cursor cursor) {
        ParentBedTimeTable table = new ParentBedTimeTable();
        // A null cursor yields an empty table object instead of an exception.
        if (cursor == null) {
            return table;
        }
        int switchStatus = cursor.getInt(cursor.getColumnIndex("switchStatus"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int startTime = cursor.getInt(cursor.getColumnIndex("startTime"));
        int endTime = cursor.getInt(cursor.getColumnIndex("endTime"));
        int saturationStatus = cursor.getInt(cursor.getColumnIndex("saturationStatus"));
        int appLimitStatus = cursor.getInt(cursor.getColumnIndex("appLimitStatus"));
        int hasRemindDialog = cursor.getInt(cursor.getColumnIndex("hasRemindDialog"));
        int isShowingDialog = cursor.getInt(cursor.getColumnIndex("isShowingDialog"));

        table.setSwitchStatus(switchStatus);
        table.setParentId(parentId);
        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setStartTime(startTime);
        table.setEndTime(endTime);
        table.setSaturationStatus(saturationStatus);
        table.setAppLimitStatus(appLimitStatus);
        table.setHasRemindDialog(hasRemindDialog);
        table.setIsShowingDialog(isShowingDialog);
        return table;
    }
}
