/*
 * Reads and writes daily screen-time rules through DbProxy at the rules URI, converting between
 * DailyTimeRule objects and ContentValues keyed by rule_name, days and total_time. Reads walk one
 * cursor, build one rule per row and close the cursor in every path. Writes check their input,
 * build values with an optional from_db source, and log failures instead of throwing them.
 * getControlRules maps the same rows into ControlRules under renamed keys with an empty time
 * section, while updateControlRules writes to a separate control-rules URI. Most members are
 * static; only the ControlRules methods and updateDailyRules need the lazily created singleton.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.provider.ControlRules;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.timeover.apply.ApplyDelayUse;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;

import java.util.ArrayList;
import java.util.List;

public class RulesDbHelper {
    private static final String TAG = "RulesPoviderHelper";

    /**
     * initDefaultRules reads indexes 0 to 2 of this array, in that order, as rule_name, days and
     * total_time. Here that means days 1 to 5 with a total time of 120.
     */
    private static final String[] defaultWorkdayRule = new String[]{
            "workday", "1,2,3,4,5", "120", ""};

    /**
     * Same layout as defaultWorkdayRule: days 6 and 7, also with a total time of 120.
     */
    private static final String[] defaultWeekendRule = new String[]{
            "weekend", "6,7", "120", ""};

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile RulesDbHelper instance = null;

    private RulesDbHelper() {
    }

    /**
     * 获取RulesDbHelper类的单例对象
     *
     * @return RulesDbHelper对象
     */
    public static RulesDbHelper getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (RulesDbHelper.class) {
                if (instance == null) {
                    instance = new RulesDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Carries only the three rule columns and leaves out id, so the values hold no row key.
     */
    private static ContentValues buildRuleValues(DailyTimeRule rule) {
        ContentValues cv = new ContentValues();
        cv.put("rule_name", rule.getRuleName());
        cv.put("days", rule.getDays());
        cv.put("total_time", rule.getTotalTime());
        return cv;
    }

    public static Uri getRulesUri() {
        return ParentControlUris.timeRules;
    }

    /**
     * Walks every row from the first and copies id, rule_name, days and total_time into
     * ContentValues under the same keys, from which DailyTimeRule builds itself. The finally block
     * closes the cursor, so callers must not use it afterwards. A null or empty cursor gives an
     * empty list. An exception partway through gives the rules read up to that point. The result
     * is never null.
     */
    public static ArrayList<DailyTimeRule> cursorToDailyRules(Cursor c) {
        ArrayList<DailyTimeRule> dailyTimeRules = new ArrayList<>();
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    int id = c.getInt(c.getColumnIndex("id"));
                    String name = c.getString(c.getColumnIndex("rule_name"));
                    String days = c.getString(c.getColumnIndex("days"));
                    String totalTime = c.getString(c.getColumnIndex(
                            "total_time"));
                    ContentValues cv = new ContentValues();
                    cv.put("id", id);
                    cv.put("rule_name", name);
                    cv.put("days", days);
                    cv.put("total_time", totalTime);
                    dailyTimeRules.add(new DailyTimeRule(cv));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getRules() ->> failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getRules() ->> failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getRulesEx -> Exception");
        } finally {
            CursorUtils.close(c);
        }
        return dailyTimeRules;
    }

    /**
     * from_db is added only when TextUtils.isEmpty is false, so a null or empty source leaves the
     * column out of the values entirely.
     */
    private static ContentValues buildRuleValuesWithSource(DailyTimeRule rule, String fromDb) {
        ContentValues cv = buildRuleValues(rule);
        if (!TextUtils.isEmpty(fromDb)) {
            cv.put("from_db", fromDb);
        }
        return cv;
    }

    /**
     * 获取约束规则
     *
     * @param context context
     * @return 约束规则
     */
    public static ArrayList<DailyTimeRule> getDailyRules(Context context) {
        // A null context returns an empty list rather than null, so callers can iterate the result
        // without a check.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getRulesEx() ->> update status failed. _id: ");
            return new ArrayList<>(0);
        }
        // No projection, selection or sort order, so every column of every row comes back. The
        // cursor is handed to cursorToDailyRules, which closes it.
        Cursor c = DbProxy.query(context, getRulesUri(), null, null, null, null);
        return cursorToDailyRules(c);
    }

    /**
     * 添加规则到数据库里（不带来源）
     *
     * @param context       context
     * @param dailyTimeRule 规则
     */
    public static void insertRule(Context context, DailyTimeRule dailyTimeRule) {
        // Passing a null source means buildRuleValuesWithSource omits from_db.
        insertRuleWithSource(context, dailyTimeRule, null);
    }

    /**
     * 添加规则到数据库里
     *
     * @param context     context
     * @param dailyTimeRules 规则
     * @param fromDb      fromDb
     */
    public static void insertRuleWithSource(Context context, DailyTimeRule dailyTimeRules,
                                            String fromDb) {
        if ((context == null) || (dailyTimeRules == null)) {
            ParentControlLogger.logWarn(TAG, "insertRule -> get null params");
            return;
        }

        // Rules with a null name or null days are rejected before the database is touched; total
        // time is not checked.
        if (!isValidRule(dailyTimeRules)) {
            ParentControlLogger.logWarn(TAG, "insertRule -> invalid rule:"
                    + dailyTimeRules.toString());
            return;
        }

        // Only IllegalArgumentException is caught here, so any other exception thrown by the
        // insert reaches the caller.
        try {
            DbProxy.insert(context, getRulesUri(),
                    buildRuleValuesWithSource(dailyTimeRules, fromDb));
        } catch (IllegalArgumentException iae) {
            ParentControlLogger.logWarn(TAG, "insertRule -> IllegalArgumentException");
        }
    }

    /**
     * 序列化约束规则类（把要修改的规则ID,规则名，时间段和总时长序列化成一个字符串）
     *
     * @param rules 约束规则类
     * @return 序列化后的字符串
     */
    public static String serializeRules(List<DailyTimeRule> rules) {
        // A null or empty list gives an empty string. Each rule is written as
        // id$name$daySection$totalTime followed by '^', so the result always ends with '^'. For
        // example, rules with ids 1 and 2 give "1$…$…$…^2$…$…$…^". The day field comes from
        // getDaySection, not getDays.
        if (rules == null || rules.size() == 0) {
            return "";
        }
        StringBuilder rulesBuilder = new StringBuilder(0);
        for (DailyTimeRule rule : rules) {
            rulesBuilder.append(rule.getId());
            rulesBuilder.append('$');
            rulesBuilder.append(rule.getRuleName());
            rulesBuilder.append('$');
            rulesBuilder.append(rule.getDaySection());
            rulesBuilder.append('$');
            rulesBuilder.append(rule.getTotalTime());
            rulesBuilder.append('^');
        }
        return rulesBuilder.toString();
    }

    /**
     * 初始化规则数据库
     *
     * @param context context
     */
    public static void initDefaultRules(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearAll -> get null context");
            return;
        }

        // A failure in the first insert also skips the weekend row, because both inserts share
        // this try block. Nothing here checks for existing rows before inserting.
        try {

            // One ContentValues is reused for both inserts. The second set of puts overwrites all
            // three keys, so the weekend row carries none of the workday values.
            ContentValues cv = new ContentValues();

            cv.put("rule_name", defaultWorkdayRule[0]);
            cv.put("days", defaultWorkdayRule[1]);
            cv.put("total_time", defaultWorkdayRule[2]);
            // Safe URI: Uri pushed to content provider through predefined constant.
            DbProxy.insert(context, getRulesUri(), cv);

            cv.put("rule_name", defaultWeekendRule[0]);
            cv.put("days", defaultWeekendRule[1]);
            cv.put("total_time", defaultWeekendRule[2]);
            // Safe URI: Uri pushed to content provider through predefined constant.
            DbProxy.insert(context, getRulesUri(), cv);
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "initDailyTimeRules -> SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "initDailyTimeRules -> IllegalStateException");
        }
    }

    /**
     * 从约束规则数据库删除一条记录
     *
     * @param context context
     * @param id      id
     */
    public static void deleteRule(Context context, int id) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "deleteRule -> get null context");
            return;
        }

        // The match is on the id column of the rules table. A missing id deletes nothing and
        // raises no error here.
        try {
            // Safe URI: Uri pushed to content provider through predefined constant.
            DbProxy.delete(context, getRulesUri(), "id=?",
                    new String[]{String.valueOf(id)});
        } catch (IllegalArgumentException iae) {
            ParentControlLogger.logWarn(TAG, "deleteRule -> IllegalArgumentException");
        }
    }

    /**
     * 更新约束规则
     *
     * @param context       context
     * @param controlRules  约束规则
     * @param updateColumns 更新的列表
     * @return 是否更新成功
     */
    public boolean updateControlRules(Context context, ControlRules controlRules,
                                      List<String> updateColumns) {
        // Only the columns named in updateColumns are written. The names are the control table's
        // keys (name, day, total_time, time_section), not the daily table's rule_name and days.
        if (context == null || updateColumns == null || controlRules == null) {
            ParentControlLogger.logWarn(TAG, "updateRules -> get null params");
            return false;
        }
        ContentValues contentValues = new ContentValues();
        if (updateColumns.contains("name")) {
            contentValues.put("name", controlRules.getName());
        }
        if (updateColumns.contains("day")) {
            // The day section and time sections are stored as their toString() output, so the
            // stored format is whatever those types produce.
            contentValues.put("day", controlRules.getDaySection().toString());
        }
        if (updateColumns.contains("total_time")) {
            contentValues.put("total_time", controlRules.getTotalTime());
        }
        if (updateColumns.contains("time_section")) {
            contentValues.put("time_section",
                    controlRules.getTimeSections().toString());
        }
        // The update goes through the ContentResolver directly rather than DbProxy, matching on
        // _id. The returned count is the number of rows changed, and 0 is reported as failure.
        int result = context.getContentResolver().update(getControlRulesUri(), contentValues,
                "_id=?", new String[]{String.valueOf(controlRules.getId())});
        if (result == 0) {
            ParentControlLogger.logWarn(TAG,
                    "updateRules() ->> update status failed. _id: " + controlRules.getId());
            return false;
        }
        return true;
    }

    /**
     * 从约束规则数据库删除所有规则记录
     *
     * @param context context
     */
    public static void clearAll(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "clearAll method get null context");
            return;
        }

        // A null selection with null arguments deletes every row in the rules table.
        try {
            // Safe URI: Uri pushed to content provider through predefined constant.
            DbProxy.delete(context, getRulesUri(), null, null);
        } catch (IllegalArgumentException iae) {
            ParentControlLogger.logWarn(TAG, "clearAll -> IllegalArgumentException");
        }
    }

    /**
     * 更新数据库规则
     *
     * @param context       context
     * @param dailyTimeRule 每日约束规则
     * @param updateColumns 要更新的列表
     * @return 是否更新成功
     */
    public boolean updateDailyRules(Context context, DailyTimeRule dailyTimeRule,
                                    List<String> updateColumns) {
        // Works like updateControlRules, but for the daily table: it uses the rule_name, days and
        // total_time keys and matches rows on id rather than _id.
        if (context == null || dailyTimeRule == null || updateColumns == null) {
            ParentControlLogger.logWarn(TAG, "insertRule -> get null params");
            return false;
        }
        ContentValues cv = new ContentValues();

        if (updateColumns.contains("rule_name")) {
            cv.put("rule_name", dailyTimeRule.getRuleName());
        }
        if (updateColumns.contains("days")) {
            cv.put("days", dailyTimeRule.getDays());
        }
        if (updateColumns.contains("total_time")) {
            cv.put("total_time", dailyTimeRule.getTotalTime());
        }
        // The result is the count of changed rows. An id that matches no row gives 0, and the
        // method returns false.
        int result = DbProxy.update(context, getRulesUri(), cv, "id=?",
                new String[]{String.valueOf(dailyTimeRule.getId())});
        if (result == 0) {
            ParentControlLogger.logWarn(TAG,
                    "updateRules() ->> update status failed. _id: " + dailyTimeRule.getId());
            return false;
        }
        return true;
    }

    /**
     * Requires a non-null rule with non-null name and days. Empty strings pass.
     */
    private static boolean isValidRule(DailyTimeRule rule) {
        if (rule == null) {
            return false;
        }
        if (rule.getRuleName() == null) {
            return false;
        }
        if (rule.getDays() == null) {
            return false;
        }
        return true;
    }

    /**
     * 获取更新或插入普通应用的使用情况
     *
     * @param context context
     * @param rule    每日约束规则
     * @param fromDb  fromDb
     */
    public static void updateOrInsertAppTime(Context context, DailyTimeRule rule, String fromDb) {
        // Writes the rule's values into every row at ApplyDelayUse.CONTENT_URI, because the
        // selection is null. When no row changes (updated < 1), it falls back to
        // insertRuleWithSource, which validates the rule and writes to the rules URI.
        int updated = DbProxy.update(context, ApplyDelayUse.CONTENT_URI,
                buildRuleValuesWithSource(rule, fromDb), null, null);
        if (updated < 1) {
            ParentControlLogger.logError(TAG, "updateAppTime update failed, insert it");
            insertRuleWithSource(context, rule, fromDb);
        }
    }

    /**
     * 获取约束规则
     *
     * @param context context
     * @return 约束规则
     */
    public ArrayList<ControlRules> getControlRules(Context context) {
        // This list is returned as-is on a null context, on an empty cursor and after any caught
        // exception, so the result is never null.
        ArrayList<ControlRules> ruleList = new ArrayList<>(0);
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getRules -> get null params");
            return ruleList;
        }

        Cursor c = null;
        try {
            // Reads the daily rules table, so each ControlRules gets the row's id under _id,
            // rule_name under name and days under day.
            c = DbProxy.query(context, getRulesUri(), null, null,
                    null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    // Read from the daily rules table (id, rule_name, days); it keeps no time sections.
                    int id = c.getInt(c.getColumnIndex("id"));
                    String name = c.getString(c.getColumnIndex("rule_name"));
                    String days = c.getString(c.getColumnIndex("days"));
                    String totalTime = c.getString(c.getColumnIndex(
                            "total_time"));
                    String timeSections = "";
                    ContentValues cv = new ContentValues();
                    cv.put("_id", id);
                    cv.put("name", name);
                    cv.put("day", days);
                    cv.put("total_time", totalTime);
                    cv.put("time_section", timeSections);
                    ruleList.add(new ControlRules(cv));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            ParentControlLogger.logWarn(TAG, "getRules() ->> failed : SQLException");
        } catch (IllegalStateException e) {
            ParentControlLogger.logWarn(TAG, "getRules() ->> failed : IllegalStateException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "getRules() ->> failed .");
        } finally {
            // The finally block closes the cursor whether the walk finished or threw.
            CursorUtils.close(c);
        }
        return ruleList;
    }

    /**
     * Instance method that gives updateControlRules its target URI, which differs from
     * getRulesUri.
     */
    public Uri getControlRulesUri() {
        return ParentControlUris.controlRules;
    }
}
