/*
 * Stores and reads each student's deactivation time rules in the deactivation_time table through
 * the insert, update, delete and query calls of ParentBaseDbHelper. Inserts and updates first pass
 * isValidRule, then buildContentValues turns the rule into a row object. Reads map each cursor row
 * through parseCursor, rebuild a DeactivationTimeRule, drop any rule that fails the same check,
 * and return the rest sorted. A single instance is handed out by getInstance.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.remoteguard.data.ParentDeactivationTimeTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 禁用时段规则表DbHelper.
 */
public class ParentDeactivationTimeDbHelper extends ParentBaseDbHelper<ParentDeactivationTimeTable> {
    /**
     * startTime and endTime must be present on every row, and days falls back to all seven values
     * when an insert leaves it out; buildContentValues never sets deviceId.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS deactivation_time ("
        + "_id INTEGER PRIMARY KEY,"
        + "parentId TEXT ,"
        + "studentId TEXT ,"
        + "deviceId TEXT ,"
        + "startTime INTEGER NOT NULL ,"
        + "endTime INTEGER NOT NULL ,"
        + "days TEXT DEFAULT '1,2,3,4,5,6,7');";
    private static final String TAG = "ParentDeactivationTimeDbHelper";
    /**
     * volatile is what makes the double-checked lock in getInstance work: without it another
     * thread could see a non-null reference to an object that is not fully constructed.
     */
    private static volatile ParentDeactivationTimeDbHelper sInstance;

    private ParentDeactivationTimeDbHelper() {
    }

    /**
     * Only parent, student, start, end and days are copied, not the rule id. updateRule therefore
     * picks its target row through the where clause, not through this object. The caller must pass
     * a non-null rule.
     */
    private static ParentDeactivationTimeTable buildContentValues(String parentId, String studentId,
        DeactivationTimeRule deactivationTimeRule) {
        ParentDeactivationTimeTable table = new ParentDeactivationTimeTable();
        table.setParentId(parentId);
        table.setStudentId(studentId);
        table.setStartTime(deactivationTimeRule.getStart());
        table.setEndTime(deactivationTimeRule.getEnd());
        table.setDays(deactivationTimeRule.getDays());
        return table;
    }

    /**
     * 获取DeactivationTimeDbHelper实例.
     *
     * @return DeactivationTimeDbHelper实例
     */
    public static ParentDeactivationTimeDbHelper getInstance() {
        // 此处使用单例双重校验锁方式实现单例
        if (sInstance == null) {
            synchronized (ParentDeactivationTimeDbHelper.class) {
                // Re-checked inside the lock so that two threads that both passed the outer check
                // still create only one instance.
                if (sInstance == null) {
                    sInstance = new ParentDeactivationTimeDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Treats start and end as minutes. A rule fails when end is not after start, when start falls
     * outside 0..1440, or when it spans more than 1440. End may pass 1440: start 1320, end 1800
     * gives a span of 480 and is accepted, while start 600, end 600 is rejected. A null rule would
     * throw, so callers check for null first.
     */
    private static boolean isValidRule(DeactivationTimeRule deactivationTimeRule) {
        if (deactivationTimeRule.getEnd() <= deactivationTimeRule.getStart()) {
            return false;
        }
        int maxMinutePerDay = 24 * 60;
        return deactivationTimeRule.getStart() >= 0 && deactivationTimeRule.getStart() <= maxMinutePerDay
            && deactivationTimeRule.getEnd() >= 0 && deactivationTimeRule.getEnd()
            - deactivationTimeRule.getStart() <= maxMinutePerDay;
    }

    /**
     * 清空所有规则.
     *
     * @return 是否成功
     */
    public boolean clearAll() {
        // Removes the rules of every student, not just one.
        return super.deleteAll();
    }

    /**
     * 删除对应规则.
     *
     * @param ruleId rule id
     */
    public void deleteRule(int ruleId) {
        // The row is matched by primary key only, and the result of delete is dropped, so the
        // caller cannot tell whether a row existed.
        String whereCause = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(ruleId)};
        ParentControlLogger.i(TAG, "DeactivationTimeRule deleteRule.");
        super.delete(whereCause, whereArgs);
    }

    /**
     * Removes every rule of the student, whatever the parentId. A null or empty id returns false
     * without touching the table.
     */
    public boolean deleteRuleByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.w(TAG, "deleteRuleByUid: studentId or parentId is empty");
            return false;
        }
        String whereCause = "studentId=?";
        return super.delete(whereCause, new String[]{studentId});
    }

    /**
     * 删除对应id的规则.
     *
     * @param parent controlling uid
     * @param childId controlled uid
     * @return 是否成功
     */
    public boolean deleteRuleByUid(String parent, String childId) {
        // Both ids are required, and only rows that match the pair are removed.
        if (TextUtils.isEmpty(parent) || TextUtils.isEmpty(childId)) {
            ParentControlLogger.w(TAG, "deleteRuleByUid: studentId or parentId is empty");
            return false;
        }
        String whereCause = "parentId=? and "
            + "studentId=?";
        return super.delete(whereCause, new String[]{parent, childId});
    }

    /**
     * 获得对应id的规则列表.
     *
     * @param id controlled uid
     * @return 规则列表
     */
    public List<DeactivationTimeRule> getRules(String id) {
        ParentControlLogger.i(TAG, "getRules enter");
        // Stays empty when no row matches. id is not checked before the query.
        List<DeactivationTimeRule> result = new ArrayList<>(0);
        String selection = "studentId = ?";
        String[] selectionArgs = new String[]{id};
        List<ParentDeactivationTimeTable> list = super.query(selection, selectionArgs);
        for (ParentDeactivationTimeTable table : list) {
            int ruleId = table.getId();
            int start = table.getStartTime();
            int end = table.getEndTime();
            String days = table.getDays();
            DeactivationTimeRule rule = new DeactivationTimeRule(ruleId, start, end, days);
            // Rows that fail the check are only logged and skipped, not deleted, so they come back
            // on every call.
            if (isValidRule(rule)) {
                result.add(rule);
            } else {
                ParentControlLogger.e(TAG, "getRules: find invalid rule data.");
            }
        }
        // Uses the natural ordering of DeactivationTimeRule, so the order of the list is whatever
        // its compareTo defines.
        Collections.sort(result);
        return result;
    }

    @Override
    protected Class getTableClass() {
        return ParentDeactivationTimeTable.class;
    }

    /**
     * 插入规则.
     *
     * @param parentId controlling uid
     * @param studentId controlled uid
     * @param rule 待插入的规则
     */
    public void insertRule(String parentId, String studentId, DeactivationTimeRule rule) {
        // All three inputs are required. Failures only log and return, and nothing is reported
        // back to the caller.
        if (rule == null || TextUtils.isEmpty(studentId) || TextUtils.isEmpty(parentId)) {
            ParentControlLogger.w(TAG, "insertRule -> get null params");
            return;
        }
        if (!isValidRule(rule)) {
            ParentControlLogger.w(TAG, "insertRule -> invalid rule:" + rule.toString());
            return;
        }
        ParentControlLogger.i(TAG, "DeactivationTimeRule insertRule.");
        ParentDeactivationTimeTable values = buildContentValues(parentId, studentId, rule);
        super.insert(values);
    }

    /**
     * 更新规则.
     *
     * @param controllingUid controlling uid
     * @param controlledUid controlled uid
     * @param rule 新规则
     */
    public void updateRule(String controllingUid, String controlledUid, DeactivationTimeRule rule) {
        // Unlike insertRule, the two uids are not checked. Whatever is passed, null included, is
        // written into the matched row's parentId and studentId. If no row has rule.getId(),
        // nothing changes.
        if (rule == null) {
            ParentControlLogger.w(TAG, "updateRule -> get null params");
            return;
        }
        if (!isValidRule(rule)) {
            ParentControlLogger.w(TAG, "updateRule -> invalid rule:" + rule.toString());
            return;
        }
        String whereCause = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(rule.getId())};
        ParentControlLogger.i(TAG, "DeactivationTimeRule updateRule.");
        ParentDeactivationTimeTable values = buildContentValues(controllingUid, controlledUid, rule);
        super.update(values, whereCause, whereArgs);
    }

    @Override
    protected ParentDeactivationTimeTable parseCursor(Cursor cursor) {
        ParentDeactivationTimeTable table = new ParentDeactivationTimeTable();
        // A null cursor yields a blank row object instead of an exception.
        if (cursor == null) {
            return table;
        }
        // Column names here must match CREATE_TABLE_SQL, because each value is looked up by name.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int startTime = cursor.getInt(cursor.getColumnIndex("startTime"));
        int endTime = cursor.getInt(cursor.getColumnIndex("endTime"));
        String days = cursor.getString(cursor.getColumnIndex("days"));
        table.setId(id);
        table.setParentId(parentId);
        table.setStudentId(studentId);
        table.setDeviceId(deviceId);
        table.setStartTime(startTime);
        table.setEndTime(endTime);
        table.setDays(days);
        return table;
    }
}
