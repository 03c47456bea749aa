/*
 * Reads and writes periodic deactivation rules (start minute, end minute, days) through DbProxy at
 * DeactivationTimeTable.URI, and answers whether the current minute of the week falls inside one
 * of them. Every read goes through getRules, which queries the whole table and hands the cursor to
 * cursorToRules. That method drops rows failing isValidRule, sorts the rest and closes the cursor.
 * The three text getters and isInDeactivationTimeNow each scan that sorted list and act on the
 * first rule whose isTimeInRule accepts TimeUtils.getMinutesOfWeek(). Inserts and updates pass the
 * same isValidRule check before writing, so stored rules and rules read back obey one range rule.
 */
package com.huawei.parentcontrol.helper.binding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeTable;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能描述 周期性停用规则表对应的数据库相关操作的辅助类
 */
public class DeactivationTimeHelper {

    /**
     * Maps a rule onto the start_time, end_time and days columns. The id is not written;
     * updateRuleWithSource uses it only in its where clause.
     */
    private static ContentValues toContentValues(DeactivationTimeRule rule) {
        ContentValues values = new ContentValues();
        values.put("start_time", rule.getStart());
        values.put("end_time", rule.getEnd());
        values.put("days", rule.getDays());
        return values;
    }

    private static ContentValues toContentValuesWithSource(DeactivationTimeRule rule, String source) {
        ContentValues contentValues = toContentValues(rule);
        // A null or empty source adds no from_db column, so an update leaves the row's existing
        // from_db value as it was.
        if (!TextUtils.isEmpty(source)) {
            contentValues.put("from_db", source);
        }
        return contentValues;
    }

    /**
     * 清除所有规则表记录
     *
     * @param context 上下文
     */
    public static void clearAllRules(Context context) {
        clearAll(context, true);
    }

    /**
     * 清空所有规则
     *
     * @param context 上下文
     * @param relay 透传给删除操作的标志
     */
    public static void clearAll(Context context, boolean relay) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "clearAll -> get null context");
            return;
        }
        try {
            // A null selection and null args remove every row at the table URI. The relay flag is
            // passed unchanged to DbProxy's system-authority delete.
            DbProxy.deleteWithSystemAuthority(context, getUri(), null, null, relay);
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "clearAll -> IllegalArgumentException");
        }
    }

    /**
     * 删除指定id的记录
     *
     * @param context 上下文
     * @param id 规则id
     */
    public static void deleteRule(Context context, int id) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "deleteRule -> get null context");
            return;
        }
        String[] selectArgs = new String[] {
            String.valueOf(id)
        };
        try {
            // The id is bound as a selection argument rather than concatenated into the where
            // clause.
            DbProxy.delete(context, getUri(), "id=?", selectArgs);
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "deleteRule -> IllegalArgumentException");
        }
    }

    /**
     * 返回当前规则结束时间交给alarm
     *
     * @param context 上下文
     * @return 禁用时间结束的提示文本
     */
    public static String getAlarmDeactEndTime(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "getAlarmDeactEndTimeString -> get null context");
            return "";
        }
        // Both values are minutes of the week as TimeUtils and DeactivationTimeRule count them.
        // The first match in getRules' sorted order wins, so when rules overlap, the one earliest
        // in that order supplies the end time.
        int minutesOfWeekNow = TimeUtils.getMinutesOfWeek();
        List<DeactivationTimeRule> dataList = getRules(context);
        for (DeactivationTimeRule rule : dataList) {
            if (rule != null && rule.isTimeInRule(minutesOfWeekNow)) {
                return rule.getDeactivationEndTimeString(context);
            }
        }
        // Reached when no rule covers now, including an empty table or a failed read. Callers get
        // an empty string, not null.
        ParentControlLogger.logError("DeactivationTimeProviderHelper", "getAlarmDeactEndTimeString -> not found the end rule matched the time now.");
        return "";
    }

    /**
     * 返回当前规则结束时间文本
     *
     * @param context 上下文
     * @return 周期性禁用结束的提示文本
     */
    public static String getNextEndTime(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "getNextEndTimeString -> get null context");
            return "";
        }
        // Same scan as getAlarmDeactEndTime, but the text comes from getEndTimeString instead of
        // getDeactivationEndTimeString.
        int minutesOfWeekNow = TimeUtils.getMinutesOfWeek();
        List<DeactivationTimeRule> dataList = getRules(context);
        for (DeactivationTimeRule rule : dataList) {
            if (rule != null && rule.isTimeInRule(minutesOfWeekNow)) {
                return rule.getEndTimeString(context);
            }
        }
        ParentControlLogger.logError("DeactivationTimeProviderHelper", "getNextEndTimeString -> not found the end rule matched the time now.");
        return "";
    }

    /**
     * 返回当前生效的禁用时间段文本，如"23:00-07:00"
     *
     * @param context 上下文
     * @return 禁用时间段文本，没有生效规则时为空串
     */
    public static String getDeactivationTimeText(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "getDeactivationTimeText -> get null context");
            return "";
        }
        int minutesOfWeekNow = TimeUtils.getMinutesOfWeek();
        // Unlike the two end-time getters, finding no matching rule is treated as normal here and
        // is not logged.
        for (DeactivationTimeRule rule : getRules(context)) {
            if (rule != null && rule.isTimeInRule(minutesOfWeekNow)) {
                return rule.getSectionString(context);
            }
        }
        return "";
    }

    /**
     * 获取周期禁用时间规则
     *
     * @param context 上下文
     * @return 禁用时间规则列表
     */
    public static List<DeactivationTimeRule> getRules(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "getRules -> get null context");
            // A null context yields an empty mutable list instead of null, so callers can iterate
            // without checks.
            return new ArrayList<>(0);
        }
        // No projection, selection or sort order is given, so all rows are fetched and ordering
        // comes only from the in-memory sort in cursorToRules.
        return cursorToRules(DbProxy.query(context, getUri(), null, null, null, null));
    }

    private static Uri getUri() {
        return DeactivationTimeTable.URI;
    }

    /**
     * 插入一条新的规则记录
     *
     * @param context 上下文
     * @param rule 规则
     */
    public static void insertRule(Context context, DeactivationTimeRule rule) {
        insertRuleWithSource(context, rule, null);
    }

    /**
     * 插入一条新的规则记录，带source
     *
     * @param context 上下文
     * @param rule 规则
     * @param source 数据来源
     */
    public static void insertRuleWithSource(Context context, DeactivationTimeRule rule, String source) {
        if (context == null || rule == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "insertRule -> get null params");
            return;
        }
        // Invalid rules are rejected before the database is touched. Example: start 1380 with end
        // 420 fails because end must exceed start, while start 1380 with end 1860 (480 minutes)
        // passes.
        if (!isValidRule(rule)) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "insertRule -> invalid rule:" + rule.toString());
            return;
        }
        try {
            // The uri returned by DbProxy.insert is not used, so callers receive no success result
            // or new row id.
            DbProxy.insert(context, getUri(), toContentValuesWithSource(rule, source));
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "insertRule -> IllegalArgumentException");
        }
    }

    /**
     * 规则是否生效中
     *
     * @param context 上下文
     * @return 是否生效
     */
    public static boolean isInDeactivationTimeNow(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "isInDeactivationTimeNow -> get null context");
            return false;
        }
        // Returns true on the first rule that covers the current minute of the week. An empty or
        // unreadable table gives false.
        int weekMinutes = TimeUtils.getMinutesOfWeek();
        List<DeactivationTimeRule> rules = getRules(context);
        ParentControlLogger.logDebug("DeactivationTimeProviderHelper", "isInDeactivationTimeNow -> weekMinutes="
                + weekMinutes + ", rules.size=" + rules.size());
        for (DeactivationTimeRule rule : rules) {
            if (rule != null && rule.isTimeInRule(weekMinutes)) {
                ParentControlLogger.logDebug("DeactivationTimeProviderHelper", "isInDeactivationTimeNow -> in deactivation time now");
                return rule.isTimeInRule(weekMinutes);
            }
        }
        ParentControlLogger.logDebug("DeactivationTimeProviderHelper", "isInDeactivationTimeNow -> not in deactivation time");
        return false;
    }

    /**
     * 解析查询记录，解析完成后关闭游标
     *
     * @param cursor 查询结果游标
     * @return 禁用时间规则列表
     */
    public static List<DeactivationTimeRule> cursorToRules(Cursor cursor) {
        // Rows parsed before an exception stay in this list and are still sorted and returned.
        List<DeactivationTimeRule> dataList = new ArrayList<>();
        try {
            // moveToFirst returning false means an empty result. Both that case and a null cursor
            // are logged as errors and give an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name on every row, so their order in the table does
                    // not matter.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int start = cursor.getInt(cursor.getColumnIndex("start_time"));
                    int end = cursor.getInt(cursor.getColumnIndex("end_time"));
                    String days = cursor.getString(cursor.getColumnIndex("days"));
                    DeactivationTimeRule record = new DeactivationTimeRule(id, start, end, days);
                    // A row failing the same range check used on insert is skipped, and reading
                    // continues with the next row.
                    if (isValidRule(record)) {
                        dataList.add(record);
                    } else {
                        ParentControlLogger.logError("DeactivationTimeProviderHelper", "getRules -> Error -> find invalid rule data.");
                    }
                } while (cursor.moveToNext());
            } else {
                ParentControlLogger.logError("DeactivationTimeProviderHelper", "getRules -> cursor is null or empty data");
            }
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "getRules -> IllegalArgumentException");
        } catch (SQLiteException e) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "getRules -> SQLiteException");
        } catch (Exception e) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "getRules -> Exception");
        } finally {
            // The cursor is closed on every path, so a caller must not use it after passing it to
            // cursorToRules.
            CursorUtils.close(cursor);
        }
        // Sorting uses DeactivationTimeRule's natural order, which decides which rule the
        // first-match scans above pick.
        Collections.sort(dataList);
        return dataList;
    }

    // 开始时间需在0~1440分钟内，结束时间需晚于开始时间且时长不超过1440分钟
    private static boolean isValidRule(DeactivationTimeRule rule) {
        // Example: start 0 with end 1440 passes (length exactly 1440), start 600 with end 600
        // fails on end <= start, and start 1441 fails whatever the end. End has no separate upper
        // bound; start <= 1440 plus the 1440-minute length limit caps it at 2880.
        if (rule.getEnd() <= rule.getStart()
                || rule.getStart() < 0
                || rule.getStart() > 1440
                || rule.getEnd() < 0
                || rule.getEnd() - rule.getStart() > 1440) {
            return false;
        }
        return true;
    }

    /**
     * 修改记录
     *
     * @param context 上下文
     * @param rule 新的规则
     * @return 更新成功条数，失败返回-1
     */
    public static int updateRule(Context context, DeactivationTimeRule rule) {
        return updateRuleWithSource(context, rule, null);
    }

    /**
     * 修改记录
     *
     * @param context 上下文
     * @param rule 新的规则
     * @param source 数据源
     * @return 更新成功条数，失败返回-1
     */
    public static int updateRuleWithSource(Context context, DeactivationTimeRule rule, String source) {
        if (context == null || rule == null) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "updateRule -> get null params");
            return -1;
        }
        if (!isValidRule(rule)) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "updateRule -> invalid rule:" + rule.toString());
            return -1;
        }
        // The rule's own id picks the row. Start, end, days and an optional from_db are
        // overwritten; the id itself is not.
        String[] whereArgs = new String[] {
                String.valueOf(rule.getId())
        };
        try {
            // Returns the count from update. -1 is kept for null input, an invalid rule or an
            // IllegalArgumentException.
            return DbProxy.update(context, getUri(), toContentValuesWithSource(rule, source), "id=?", whereArgs);
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("DeactivationTimeProviderHelper", "updateRule -> IllegalArgumentException");
            return -1;
        }
    }
}
