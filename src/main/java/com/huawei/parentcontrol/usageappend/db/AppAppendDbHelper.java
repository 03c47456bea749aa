/*
 * Maps per-app, per-day usage rows to AppAppendInfo objects on top of the generic usage-stats
 * helper, which runs the actual query, update and delete calls against the store named by
 * getAuthority. Each row is identified by package name and day-of-year number and carries a JSON
 * payload in dataJson together with its format version. Callers read one day or a set of days,
 * update one app's row for a day, delete by package, and prune by passing the days to keep.
 */
package com.huawei.parentcontrol.usageappend.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.usageappend.entity.AppAppendInfo;
import com.huawei.parentcontrol.usagestats.database.UsageStatsBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.usage.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息数据库操作类
 *
 */
public class AppAppendDbHelper extends UsageStatsBaseDbHelper<AppAppendInfo> {
    /**
     * Schema of the table, created by the provider behind getAuthority.
     */
    public static final String CREATE_SQL = ACTION_CREATE + AppAppendInfo.TABLE_NAME + KUO_LEFT
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, appName TEXT, day INTEGER, version INTEGER, dataJson TEXT" + KUO_RIGHT;

    @Override
    protected Class getTableClass() {
        return AppAppendInfo.class;
    }

    @Override
    protected String getAuthority() {
        return "com.huawei.parentcontrol.sys";
    }

    @Override
    protected String getTag() {
        return "AppAppendInfoDbHelper";
    }

    /**
     * 删除包名为pkg的记录
     *
     * @param pkg app包名
     */
    public void deleteByPkg(String pkg) {
        // A null or empty package name returns early, so no delete is issued with an empty
        // argument.
        if (TextUtils.isEmpty(pkg)) {
            ParentControlLogger.logWarn(getTag(), "delete with invalid params");
            return;
        }
        super.delete("pkg=?", new String[] {pkg});
    }

    /**
     * 删除早于某天的记录, noInDays记录的是需要保留的天
     *
     * @param noInDays 需要保留的天
     */
    public void deleteBeyondDays(int[] noInDays) {
        if (noInDays == null || noInDays.length == 0) {
            ParentControlLogger.logWarn(getTag(), "deleteBeyondDay get invalid params");
            return;
        }
        // The condition comes from CommonUtils and is passed with null arguments, so the kept day
        // numbers sit inside the SQL text. Rows whose day is not in the list are removed.
        super.delete(CommonUtils.buildDayNotInCondition(noInDays), null);
    }

    /**
     * 构造day in的字符串
     *
     * @param days days
     * @return 构造出的db查询string
     */
    public String buildDayInClause(int[] days) {
        // Null or empty input yields an empty string rather than "day in ()"; queryByDays checks
        // for that string before querying.
        if (days == null || days.length == 0) {
            ParentControlLogger.logWarn(getTag(), "queryByDays get invalid params");
            return "";
        }
        StringBuilder sbDay = new StringBuilder();
        sbDay.append("day").append(" in (");
        // Values are joined with commas and no spaces, e.g. {98, 99, 100} becomes "day in
        // (98,99,100)". They are ints, so they are written straight into the clause instead of
        // being bound.
        for (int i = 0, len = days.length; i < len; i++) {
            if (i != 0) {
                sbDay.append(",");
            }
            sbDay.append(days[i]);
        }
        sbDay.append(")");
        return sbDay.toString();
    }

    @Override
    protected AppAppendInfo parseCursor(Cursor cursor) {
        // Columns are looked up by name, so the cursor must contain day, pkg, appName, dataJson
        // and version; _id is not read.
        AppAppendInfo info = new AppAppendInfo();
        info.setDay(cursor.getInt(cursor.getColumnIndex("day")));
        info.setPkgName(cursor.getString(cursor.getColumnIndex("pkg")));
        info.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
        info.setDataJson(cursor.getString(cursor.getColumnIndex("dataJson")));
        info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        return info;
    }

    /**
     * 查询day天的统计app应用使用数据
     *
     * @param day day
     * @return 查询记录集合
     */
    public List<AppAppendInfo> queryByDay(int day) {
        String whereClause = "day=?";

        // The day is bound to the placeholder as its decimal string.
        final String[] whereArgs = {String.valueOf(day)};
        return super.query(whereClause, whereArgs);
    }

    /**
     * 获取days天的统计app应用使用数据
     *
     * @param days days
     * @return 获取数据的集合
     */
    public List<AppAppendInfo> queryByDays(int[] days) {
        // Null or empty input and an empty clause both return a fresh empty list without touching
        // the store.
        if (days == null || days.length == 0) {
            ParentControlLogger.logWarn(getTag(), "queryByDays days is null");
            return new ArrayList<>(0);
        }

        String whereClause = buildDayInClause(days);
        if (TextUtils.isEmpty(whereClause)) {
            return new ArrayList<>(0);
        }
        // No arguments are bound because the day values are already embedded in the clause.
        final String[] whereArgs = null;
        return super.query(whereClause, whereArgs);
    }

    /**
     * 更新info到DB
     *
     * @param info 要更新的记录
     * @return 是否成功
     */
    public boolean updateInfo(AppAppendInfo info) {
        if (info == null) {
            ParentControlLogger.logWarn(getTag(), "update with null info");
            return false;
        }

        // Package and day are matched together, so only that app's row for that day is targeted;
        // the base helper's result is returned as is.
        String whereClause = "pkg=? and day=?";
        String[] whereArgs = {info.getPkgName(), String.valueOf(info.getDay())};
        return super.update(info, whereClause, whereArgs);
    }
}
