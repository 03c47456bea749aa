/*
 * Stores and reads each parent and child pair's daily total-time rules in the time_rules table. It
 * builds on the generic query and delete of ParentBaseDbHelper and uses DbProxy for insert and
 * update. Reads turn each row into a table record through parseCursor, then copy its id, name,
 * total time and days into a DailyTimeRule. Before an insert, isValidRule reads every stored rule
 * of the same child and drops a rule whose name, days and total time all equal a stored one.
 * Deletes match by parent, child, both, the full rule content, or nothing at all, while updates
 * match by parent, child and row id.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.remoteguard.data.ParentDailyTimeRuleTable;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 每日上网时长数据库工具类
 */
public class ParentDailyTimeRuleDbHelper extends ParentBaseDbHelper<ParentDailyTimeRuleTable> {
    private static final String TAG = "ParentDailyTimeRuleDbHelper";

    /**
     * 默认每一天都有该配置，数据库默认取值，异常场景提供
     */
    public static final String DEFAULT_DAYS = "DEFAULT '1,2,3,4,5,6,7'";

    /**
     * A space after TEXT is what separates it from DEFAULT_DAYS, giving
     * "days TEXT DEFAULT '1,2,3,4,5,6,7'". _id has no AUTOINCREMENT, so SQLite can hand out the id
     * of a deleted last row again. The statement is run by ParentDbHelper.onCreate.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
        + "time_rules" + " ("
        + "_id" + " INTEGER PRIMARY KEY,"
        + "parentId" + " TEXT,"
        + "studentId" + " TEXT,"
        + "deviceId" + " TEXT,"
        + "ruleName" + " TEXT,"
        + "totalTime" + " INTEGER NOT NULL,"
        + "days" + " TEXT " + DEFAULT_DAYS
        + " );";

    /**
     * Declared volatile so that a thread passing the unlocked check in getInstance sees a fully
     * built object, not a partly published one.
     */
    private static volatile ParentDailyTimeRuleDbHelper sDailyTimeRuleDbHelper = null;

    /**
     * Builds the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static ParentDailyTimeRuleDbHelper getInstance() {
        if (sDailyTimeRuleDbHelper == null) {
            synchronized (ParentDailyTimeRuleDbHelper.class) {
                if (sDailyTimeRuleDbHelper == null) {
                    sDailyTimeRuleDbHelper = new ParentDailyTimeRuleDbHelper();
                }
            }
        }
        return sDailyTimeRuleDbHelper;
    }

    /**
     * Leaves out _id and deviceId, so SQLite picks the row id and deviceId is stored as NULL; days
     * is put explicitly, so the column DEFAULT only applies when no value is given, which
     * isValidRule guarantees never reaches here as null.
     */
    private ContentValues buildContentValues(DailyTimeRule rule, String parentId,
        String studentId) {
        ContentValues values = new ContentValues();
        values.put("parentId", parentId);
        values.put("studentId", studentId);
        values.put("ruleName", rule.getRuleName());
        values.put("days", rule.getDays());
        values.put("totalTime", rule.getTotalTime());
        return values;
    }

    /**
     * 判断规则是否有效。
     * <ul>
     * <li>规则为null时无效</li>
     * <li>规则名为null时无效</li>
     * <li>规则生效日期为null时无效</li>
     * <li>规则的规则名、规则生效日期、规则总使用时长值都和curRule对应相同，认为是已经存在的</li>
     * <li>只有当规则不存在时，认为该规则有效</li>
     * </ul>
     *
     * @param studentId 孩子id
     * @param curRule 待校验的规则
     * @return true：规则有效，false：规则无效
     */
    private boolean isValidRule(String studentId, DailyTimeRule curRule) {
        if (curRule == null) {
            return false;
        }
        if (curRule.getRuleName() == null) {
            return false;
        }
        if (curRule.getDays() == null) {
            return false;
        }
        // Duplicates are looked up by child only, so a matching rule stored under a different
        // parent for the same child still blocks the insert.
        List<DailyTimeRule> existingRules = getRuleTimeByStudentId(studentId);
        if ((existingRules != null) && !existingRules.isEmpty()) {
            for (DailyTimeRule existingRule : existingRules) {
                // All three fields must match, and days compares as whole strings: with a stored
                // rule "school", "1,2,3,4,5", 60, a new "school", "1,2,3,4,5", 60 is rejected, but
                // "school", "1,2,3,4,5,6", 60 is accepted.
                if (curRule.getRuleName().equals(existingRule.getRuleName()) && curRule.getDays()
                    .equals(existingRule.getDays()) && (curRule.getTotalTime()
                    == existingRule.getTotalTime())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 删除全部规则
     *
     * @return true：删除成功，false：删除失败
     */
    public boolean deleteAllRuleTime() {
        // A null selection with null arguments matches every row, so this clears the rules of all
        // parents and children at once.
        return super.delete(null, null);
    }

    /**
     * 根据规则删除数据库中的
     *
     * @param parentUid 父亲id
     * @param studentUid 孩子id
     * @param rule 规则
     * @return true：删除成功，false：删除失败
     */
    public boolean deleteRuleTime(String parentUid, String studentUid, DailyTimeRule rule) {
        if (TextUtils.isEmpty(parentUid) || TextUtils.isEmpty(studentUid) || (rule == null)) {
            ParentControlLogger.warn(TAG, "deleteRuleTime -> null parameter");
            return false;
        }
        // The id is only logged; the selection below matches on content, so every row with the
        // same parent, child, name, days and total time is removed, whatever its _id.
        ParentControlLogger.info(TAG, "deleteRuleTime -> id is " + rule.getId());
        String selection = "parentId" + "=? and "
            + "studentId" + "=? and "
            + "ruleName" + "=? and "
            + "days" + "=? and "
            + "totalTime" + "=?";
        // totalTime is bound as text, and because the column has INTEGER affinity SQLite converts
        // an argument like "60" to the number 60 before comparing.
        String[] selectionArgs = new String[]{parentUid, studentUid, rule.getRuleName(),
            rule.getDays(), String.valueOf(rule.getTotalTime())};
        return super.delete(selection, selectionArgs);
    }

    /**
     * 根据用户id删除数据库中上网时长规则
     *
     * @param parentUid 家长id
     * @return true：删除成功，false：删除失败
     */
    public boolean deleteRuleTimeByParentUid(String parentUid) {
        if (TextUtils.isEmpty(parentUid)) {
            ParentControlLogger.warn(TAG, "deleteRuleTimeByParentUid -> null parameter");
            return false;
        }
        String selection = "parentId" + "=?";
        String[] selectionArgs = {parentUid};
        return super.delete(selection, selectionArgs);
    }

    /**
     * 根据用户id删除数据库中上网时长规则
     *
     * @param studentId 孩子id
     * @return true：删除成功，false：删除失败
     */
    public boolean deleteRuleTimeByStudentUid(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.warn(TAG, "deleteRuleTimeByParentUid -> null parameter");
            return false;
        }
        String selection = "studentId" + "=?";
        String[] selectionArgs = {studentId};
        return super.delete(selection, selectionArgs);
    }

    /**
     * 根据家长id和孩子id删除数据中的数据
     *
     * @param parentId 父亲id
     * @param studentId 孩子id
     * @return true：删除成功，false：删除失败
     */
    public boolean deleteRuleTimeByUid(String parentId, String studentId) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.warn(TAG, "deleteRuleTimeByUid -> null parameter");
            return false;
        }
        ParentControlLogger.info(TAG, "deleteRuleTimeByUid -> begin");
        String selection = "parentId" + "=? and "
            + "studentId" + "=?";
        String[] selectionArgs = {parentId, studentId};
        return super.delete(selection, selectionArgs);
    }

    /**
     * 删除不属于该家长id的上网时长规则
     *
     * @param parentUid 家长id
     * @return true：删除成功，false：删除失败
     */
    public boolean deleteRuleTimeNotParentUid(String parentUid) {
        if (TextUtils.isEmpty(parentUid)) {
            ParentControlLogger.warn(TAG, "deleteRuleTimeNotParentUid -> null parameter");
            return false;
        }
        // In SQL, NULL <> value is not true, so rows whose parentId is NULL survive this delete.
        String selection = "parentId" + "<>?";
        String[] selectionArgs = {parentUid};
        return super.delete(selection, selectionArgs);
    }

    /**
     * 根据家长id和孩子id查询数据库中的规则
     *
     * @param parentUid 家长id
     * @param studentUid 孩子id
     * @return 查到的数据库中上网时长数据
     */
    public List<DailyTimeRule> getRuleTime(String parentUid, String studentUid) {
        if (TextUtils.isEmpty(parentUid) || TextUtils.isEmpty(studentUid)) {
            ParentControlLogger.error(TAG, "getRuleTime -> get null params");
            // Returns a new mutable list here, whereas getRuleTimeByStudentId returns the
            // immutable Collections.emptyList, so only this method's empty result can be added to
            // by callers.
            return new ArrayList<>(0);
        }
        String selection = "parentId" + "=? and "
            + "studentId" + "=?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = parentUid;
        selectionArgs[1] = studentUid;
        List<ParentDailyTimeRuleTable> records = super.query(selection, selectionArgs);
        List<DailyTimeRule> result = new ArrayList<>(0);
        if (records == null || records.isEmpty()) {
            ParentControlLogger.warn(TAG, "getRuleTime -> query no ruleTime");
            return result;
        }
        for (ParentDailyTimeRuleTable record : records) {
            // parentId, studentId and deviceId from the record are dropped; the DailyTimeRule
            // carries only id, name, total time and days.
            DailyTimeRule rule = new DailyTimeRule(record.getId(), record.getRuleName(),
                record.getTotalTime(), record.getDays());
            result.add(rule);
        }
        return result;
    }

    /**
     * 通过孩子id查询规则数据
     *
     * @param studentId 孩子id
     * @return 通过孩子id查询到的规则
     */
    public List<DailyTimeRule> getRuleTimeByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.error(TAG, "getRuleTimeByStudentId -> get null params");
            return Collections.emptyList();
        }
        String selection = "studentId" + " = ?";
        String[] selectionArgs = {studentId};
        // Uses " = ?" with spaces, which SQLite treats the same as "=?" in the other selections.
        List<ParentDailyTimeRuleTable> records = super.query(selection, selectionArgs);
        if (records == null || records.isEmpty()) {
            ParentControlLogger.error(TAG, "getRuleTimeByStudentId -> query no ruleTime");
            return Collections.emptyList();
        }
        List<DailyTimeRule> result = new ArrayList<>();
        for (ParentDailyTimeRuleTable record : records) {
            DailyTimeRule rule = new DailyTimeRule(record.getId(), record.getRuleName(),
                record.getTotalTime(), record.getDays());
            result.add(rule);
        }
        return result;
    }

    @Override
    protected Class getTableClass() {
        return ParentDailyTimeRuleTable.class;
    }

    @Override
    protected ParentDailyTimeRuleTable parseCursor(Cursor cursor) {
        // On a null cursor this returns a record from the no-argument constructor instead of null,
        // so callers never have to null-check the row.
        ParentDailyTimeRuleTable result = new ParentDailyTimeRuleTable();
        if (cursor == null) {
            return result;
        }
        // 规则表的id
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // getColumnIndex returns -1 for a column the cursor lacks, and reading index -1 throws, so
        // the query behind this cursor must return every column read here; all of them are in
        // CREATE_TABLE_SQL.
        String parentId = cursor
            .getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor
            .getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor
            .getString(cursor.getColumnIndex("deviceId"));
        String ruleName = cursor
            .getString(cursor.getColumnIndex("ruleName"));
        int totalTime = cursor
            .getInt(cursor.getColumnIndex("totalTime"));

        // 生效日期
        String days = cursor.getString(cursor.getColumnIndex("days"));
        result.setId(id);
        result.setParentId(parentId);
        result.setStudentId(studentId);
        result.setDeviceId(deviceId);
        result.setRuleName(ruleName);
        result.setTotalTime(totalTime);
        result.setDays(days);
        return result;
    }

    /**
     * 新增数据到数据库。<br/>
     * 1、判断规则是否有效 <br/>
     * 2、将规则插入数据库 <br/>
     *
     * @param rule 要插入的规则
     */
    public void insertRuleTime(Context context, DailyTimeRule rule, String parentUid,
        String studentUid) {
        if ((rule == null) || TextUtils.isEmpty(parentUid) || TextUtils.isEmpty(studentUid)) {
            ParentControlLogger.error(TAG, "insertRule -> get null params");
            return;
        }
        // The check costs one query of all the child's rules per insert; a rejected rule is only
        // logged, and the method returns nothing, so callers cannot tell a rejection from a
        // successful insert.
        if (!isValidRule(studentUid, rule)) {
            ParentControlLogger.error(TAG, "insertRule -> invalid rule:" + rule.toString());
            return;
        }
        // The row goes through DbProxy at the base class URI rather than through the base helper's
        // own methods.
        DbProxy.insert(context, getUri(), buildContentValues(rule, parentUid, studentUid));
    }

    /**
     * 使用curRule规则，更新以parentUid,studentUid,curRuleId为条件的数据的时间
     *
     * @param parentUid 家长id
     * @param studentUid 孩子id
     * @param curRule 获取数据库中该规则的id
     */
    public void updateRulesTime(Context context, String parentUid, String studentUid,
        DailyTimeRule curRule) {
        if ((curRule == null) || TextUtils.isEmpty(parentUid) || TextUtils.isEmpty(studentUid)) {
            ParentControlLogger.warn(TAG, "updateRulesTime -> get null params");
            return;
        }
        // Only name, days and total time change; parentId, studentId and deviceId stay as stored.
        ContentValues values = new ContentValues();
        values.put("ruleName", curRule.getRuleName());
        values.put("days", curRule.getDays());
        values.put("totalTime", curRule.getTotalTime());
        String selection = "parentId" + "=? and "
            + "studentId" + "=? and "
            + "_id" + "=?";
        // curRule.getId() must be a _id read earlier, for example via getRuleTime; if no row has
        // that id under this parent and child, nothing changes. No isValidRule check runs, so an
        // update can make two rows identical in content.
        String[] selectionArgs = {parentUid, studentUid, String.valueOf(curRule.getId())};
        DbProxy.update(context, getUri(), values, selection, selectionArgs);
    }

}
