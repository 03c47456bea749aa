/*
 * Keeps whole-device daily usage totals: one row per day-of-year with a versioned JSON payload and
 * no package column. Reads, updates and pruning go through the generic usage-stats helper, and
 * every where clause here filters on day only.
 */
package com.huawei.parentcontrol.usageappend.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.usageappend.entity.TotalAppendInfo;
import com.huawei.parentcontrol.usagestats.database.UsageStatsBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.usage.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机使用时间相关数据DbHelper
 *
 */
public class TotalAppendDbHelper extends UsageStatsBaseDbHelper<TotalAppendInfo> {
    /**
     * Schema of the table, created by the provider behind getAuthority.
     */
    public static final String CREATE_SQL = ACTION_CREATE + TotalAppendInfo.TABLE_NAME + KUO_LEFT
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, day INTEGER, version INTEGER, dataJson TEXT" + KUO_RIGHT;

    @Override
    protected Class getTableClass() {
        return TotalAppendInfo.class;
    }

    @Override
    protected String getAuthority() {
        return "com.huawei.parentcontrol.sys";
    }

    @Override
    protected String getTag() {
        return "TotalAppendDbHelper";
    }

    /**
     * 删除早于某天的记录, noInDays记录的是需要保留的天
     *
     * @param noInDays 需要保留的天
     */
    public void deleteBeyondDays(int[] noInDays) {
        // Null or an empty keep-list returns early; otherwise the NOT IN condition from
        // CommonUtils deletes every row whose day is not listed, with no bound arguments.
        if (noInDays == null || noInDays.length == 0) {
            ParentControlLogger.logWarn(getTag(), "deleteBeyondDay get invalid params");
            return;
        }
        super.delete(CommonUtils.buildDayNotInCondition(noInDays), null);
    }

    /**
     * 获取day In的字符串
     *
     * @param days days
     * @return day In的字符串
     */
    public String buildDayInClause(int[] days) {
        // An empty string signals bad input; queryByDays turns it into an empty result.
        if (days == null || days.length == 0) {
            ParentControlLogger.logWarn(getTag(), "queryByDays get invalid params");
            return "";
        }
        StringBuilder sbDay = new StringBuilder();
        sbDay.append("day").append(" in (");
        // Produces e.g. "day in (1,2,3)" for {1, 2, 3}; the ints are inlined, not bound.
        for (int i = 0, length = days.length; i < length; i++) {
            if (i != 0) {
                sbDay.append(",");
            }
            sbDay.append(days[i]);
        }
        sbDay.append(")");
        return sbDay.toString();
    }

    @Override
    protected TotalAppendInfo parseCursor(Cursor cursor) {
        // Only day, dataJson and version are read, so those columns must be present in the cursor.
        TotalAppendInfo info = new TotalAppendInfo();
        info.setDay(cursor.getInt(cursor.getColumnIndex("day")));
        info.setDataJson(cursor.getString(cursor.getColumnIndex("dataJson")));
        info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        return info;
    }

    /**
     * 查询days天的用户使用总时间信息
     *
     * @param days days
     * @return List<TotalAppendInfo>
     */
    public List<TotalAppendInfo> queryByDays(int[] days) {
        // Null or empty input returns a new empty list without a query.
        if (days == null || days.length == 0) {
            ParentControlLogger.logWarn(getTag(), "queryByDays days is null");
            return new ArrayList<>(0);
        }

        String whereClause = buildDayInClause(days);
        if (TextUtils.isEmpty(whereClause)) {
            return new ArrayList<>(0);
        }
        // Arguments are null because the day numbers are already in the clause text.
        final String[] whereArgs = null;
        return super.query(whereClause, whereArgs);
    }

    /**
     * 更新info记录
     *
     * @param info 更新的数据
     * @return 更新成功与否
     */
    public boolean updateInfo(TotalAppendInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn(getTag(), "update with null info");
            return false;
        }

        // Rows are matched on day alone, so each day's total is treated as a single row.
        String whereClause = "day=?";
        String[] whereArgs = {String.valueOf(info.getDay())};
        return super.update(info, whereClause, whereArgs);
    }
}
