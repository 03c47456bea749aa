/*
 * Tracks per-strategy state in the strategy_result table. Each row is keyed by parent id, student
 * id and strategy type, and its saveResult column holds a count of pending uploads. insertOrUpdate
 * checks for the key with query and then updates the matching row or inserts a new one. update and
 * resetWaitUploadCount write an object back under that same key. A single shared instance comes
 * from getInstance, and parseCursor turns result rows into table objects.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentStrategyStateTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 策略结果数据库辅助类
 *
 */
public class ParentStrategyStateDbHelper extends ParentBaseDbHelper<ParentStrategyStateTable> {
    /**
     * saveResult stores what the table object calls waitUploadCount; parseCursor maps one to the
     * other.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS strategy_result (" + "_id INTEGER PRIMARY KEY," + "parentId TEXT," + "studentId TEXT," + "deviceId TEXT," + "strategyType TEXT," + "saveResult INTEGER );";

    private static final String TAG = "ParentStrategyStateDbHelper";
    /**
     * The parent, student and strategy type triple is the logical key; the schema does not enforce
     * its uniqueness.
     */
    private static final String SELECTION_WHERE = "parentId=? and studentId=? and strategyType=?";

    private static volatile ParentStrategyStateDbHelper sInstance;

    public static ParentStrategyStateDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParentStrategyStateDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParentStrategyStateDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据学生id删除
     *
     * @param studentId 学生的id
     * @return 是否删除成功
     */
    public boolean clearDataByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "clearDataByStudentId: invalid params");
            return false;
        }
        return super.delete("studentId=?", new String[]{studentId});
    }

    @Override
    protected Class getTableClass() {
        return ParentStrategyStateTable.class;
    }

    /**
     * 插入或更新策略详情
     *
     * @param table table
     */
    public synchronized boolean insertOrUpdate(ParentStrategyStateTable table) {
        if (table == null) {
            LogUtils.logWarn(TAG, "insertOrUpdate -> get null data");
            return false;
        }
        final String id = table.getParentId();
        // oldId holds the student id. If any of the three keys is empty, query returns empty and
        // the record is inserted.
        final String oldId = table.getStudentId();
        final String type = table.getStrategyType();
        Optional<ParentStrategyStateTable> oldTable = query(id, oldId, type);
        if (oldTable.isPresent()) {
            LogUtils.logInfo(TAG, "insertOrUpdate update -> " + type);
            return super.update(table, SELECTION_WHERE, new String[]{id, oldId, type});
        } else {
            LogUtils.logInfo(TAG, "insertOrUpdate insert -> " + type);
            return super.insert(table);
        }
    }

    /**
     * 查询指定的单条记录
     *
     * @return 查询到的第一条记录
     */
    public synchronized Optional<ParentStrategyStateTable> query(String parentId, String studentId, String strategyType) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId) || TextUtils.isEmpty(strategyType)) {
            LogUtils.logWarn(TAG, "getStrategyRes -> get invalid params parentId");
            return Optional.empty();
        }
        final List<ParentStrategyStateTable> tables = super.query(SELECTION_WHERE, new String[]{parentId, studentId, strategyType});
        // ofNullable keeps a null list element from throwing; any rows after the first are
        // ignored.
        return (tables.size() > 0) ? Optional.ofNullable(tables.get(0)) : Optional.empty();
    }

    /**
     * 查询指定的多条记录
     *
     * @return multiple
     */
    public synchronized List<ParentStrategyStateTable> queryAll(String parentId, String studentId) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            LogUtils.logWarn(TAG, "queryAll -> get invalid params");
            return new ArrayList<>();
        }
        return super.query("parentId=? and studentId=?", new String[]{parentId, studentId});
    }

    /**
     * The passed object is set to zero before the write, so the caller's copy shows zero even if
     * the database update fails; the update's result is discarded.
     */
    public void resetWaitUploadCount(ParentStrategyStateTable table) {
        if (table == null) {
            LogUtils.logWarn(TAG, "resetWaitUploadCount get invalid params");
            return;
        }
        table.setWaitUploadCount(0);
        update(table);
    }

    /**
     * 更新策略状态
     *
     */
    public boolean update(ParentStrategyStateTable data) {
        if (data == null) {
            LogUtils.logWarn(TAG, "update get invalid params");
            return false;
        }
        final String parentId = data.getParentId();
        final String studentId = data.getStudentId();
        final String strategyType = data.getStrategyType();
        // Every column of data is written to rows matching its own parent, student and strategy
        // type, so those three fields must already hold the stored key.
        return super.update(data, SELECTION_WHERE, new String[]{parentId, studentId, strategyType});
    }

    @Override
    protected ParentStrategyStateTable parseCursor(Cursor cursor) {
        final ParentStrategyStateTable table = new ParentStrategyStateTable();
        // A null cursor yields an empty object rather than null.
        if (cursor == null) {
            return table;
        }
        final String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        final String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        final String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        final String strategyType = cursor.getString(cursor.getColumnIndex("strategyType"));
        final int waitUploadCount = cursor.getInt(cursor.getColumnIndex("saveResult"));
        table.setParentId(parentId);
        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setStrategyType(strategyType);
        table.setWaitUploadCount(waitUploadCount);
        return table;
    }
}
