/*
 * Stores per-app usage statistics, one row per package and day, through the usage statistics
 * content provider. A single instance serializes its reads and writes on one lock. insertAll
 * replaces the whole table: it logs seven-day totals, deletes every row and inserts the new list
 * as one batch. Only if every insert returned a result does it record the refresh time with
 * UsageConfigDbHelper, so the cache counts as valid for today. Queries return an empty list or an
 * empty UsageStatsInfo instead of null.
 */
package com.huawei.parentcontrol.usagestats.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseLongArray;

import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用使用时长数据库
 */
public class UsageStatsDbHelper extends UsageStatsBaseDbHelper<UsageStatsInfo> {
    private static final String TAG = "UsageStatsDbHelper";

    /**
     * Guards every provider call made through this class's methods, so its queries never run
     * between deleteAll and the batch insert.
     */
    private final Object lock = new Object();

    private UsageStatsDbHelper() {
        super();
    }

    /**
     * 获取本类对象
     *
     * @return 本类单例对象
     */
    public static UsageStatsDbHelper getInstance() {
        return UsageStatsHolder.INSTANCE;
    }

    /**
     * 保存使用时长列表到数据库
     */
    private boolean replaceAll(List<UsageStatsInfo> usageStatsInfos) {
        // Returns true only when the provider gave back one result per row. Example: five infos
        // and three results logs both counts and returns false. An empty list is rejected before
        // anything is deleted, so it cannot clear the table; clearAll does that.
        Uri uri = getUri();
        if (uri == null) {
            ParentControlLogger.logWarn(getTag(), "bulkUpdate -> get null uri");
            return false;
        }
        if (usageStatsInfos.size() == 0) {
            ParentControlLogger.logError(getTag(), "bulkUpdate -> get invalid params");
            return false;
        }

        ArrayList<ContentProviderOperation> operations;
        int size = usageStatsInfos.size();
        operations = new ArrayList<>(size);
        // The operations are built outside the lock, and the list index becomes the id, so ids run
        // from 0 to size-1 after each rewrite. withYieldAllowed lets applyBatch yield its
        // transaction between rows instead of holding the database for the whole batch.
        for (int i = 0; i < size; i++) {
            ContentProviderOperation op = ContentProviderOperation.newInsert(uri)
                    .withValues(buildInsertValues(usageStatsInfos.get(i), i))
                    .withYieldAllowed(true)
                    .build();
            operations.add(op);
        }

        synchronized (lock) {
            // The delete and the batch insert run under one lock. Because the delete comes first,
            // a false return can leave the table empty or only partly filled.
            super.deleteAll();
            ContentProviderResult[] result = applyBatch(operations);
            if (result.length == 0) {
                ParentControlLogger.logError(getTag(), "bulkUpdate get empty result");
                return false;
            }
            if (result.length == size) {
                return true;
            }
            ParentControlLogger.logError(getTag(), "bulkUpdate -> data.size=" + size + ", result.len="
                    + result.length);
            return false;
        }
    }

    /**
     * Sums each of the seven day slots over all apps for the log; SparseLongArray.get returns 0
     * for an absent slot. Example: two apps with 10 and 20 in slot 0 give sevenDaysUsage[0] = 30.
     */
    private void logSevenDayData(List<UsageStatsInfo> usageStatsInfos) {
        if (usageStatsInfos == null) {
            ParentControlLogger.logError(getTag(), "log week usage stats infos. but usageStatsInfos == null");
            return;
        }

    long[] sevenDaysUsage = new long[7];
    for (int index = 0; index < 7; index++) {
        for (UsageStatsInfo usageStatsInfo :usageStatsInfos) {
            SparseLongArray usageStatsDataArray = usageStatsInfo.getSevenDayDataArray();
            sevenDaysUsage[index] += usageStatsDataArray.get(index);
        }
    }
        ParentControlLogger.logInfo(getTag(), "seven day dataArray = " + Arrays.toString(sevenDaysUsage));
    }

    private ContentValues buildInsertValues(UsageStatsInfo usageStatsInfo, int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("pkg_name", usageStatsInfo.getPkgName());
        contentValues.put("day_of_year", usageStatsInfo.getDayOfYear());
        contentValues.put("week_data", usageStatsInfo.getSevenDayDataStr());
        contentValues.put("today_hours_data", usageStatsInfo.getTodayHoursDataStr());
        contentValues.put("extend", usageStatsInfo.getExtend());
        return contentValues;
    }

    /**
     * 删除全部使用时长数据，清空缓存
     */
    public void clearAll() {
        synchronized (lock) {
            super.deleteAll();
        }
    }

    /**
     * 根据包名删除数据
     *
     * @param pkgName 被删除的应用包名
     */
    public void deleteByPkgName(String pkgName) {
        // An empty name returns early; otherwise every row for the package is removed, across all
        // days.
        if (TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logInfo(getTag(), "delete pkgName is null");
            return;
        }
        synchronized (lock) {
            boolean isDeleted = super.delete("pkg_name" + "=?", new String[]{pkgName});
            ParentControlLogger.logInfo(getTag(), "delete removed pkg " + isDeleted);
        }
    }

    /**
     * 更新使用时长数据库
     *
     * 此方案直接删除旧数据，批量保存新数据
     *
     * @param usageStatsInfos 最新的使用时长信息列表
     */
    public void insertAll(List<UsageStatsInfo> usageStatsInfos) {
        // Runs before the null check because it handles null itself.
        logSevenDayData(usageStatsInfos);
        if (usageStatsInfos == null) {
            ParentControlLogger.logWarn(getTag(), " with null info");
            return;
        }
        ParentControlLogger.logInfo(getTag(), "insertAll begin");
        long startTime = System.currentTimeMillis();

        boolean result = replaceAll(usageStatsInfos);

        ParentControlLogger.logInfo(getTag(), "insertAll result=" + (result ? "successful" : "failed"));
        // Only a full write marks the cache refreshed; a failed one leaves the config row as it
        // was.
        if (result) {
            UsageConfigDbHelper.getInstance().updateRefreshState();
        }

        long costTime = System.currentTimeMillis() - startTime;
        ParentControlLogger.logInfo(getTag(), "insertAll end, cost: " + costTime + " ms");
    }

    @Override
    protected Class getTableClass() {
        return UsageStatsInfo.class;
    }

    @Override
    protected ContentValues makeUpdateContentValues(UsageStatsInfo entry) {
        // The update values cover only the data columns; id, pkg_name and day_of_year are not
        // written, so an update keeps the row's identity.
        ContentValues contentValues = new ContentValues();
        contentValues.put("week_data", entry.getSevenDayDataStr());
        contentValues.put("today_hours_data", entry.getTodayHoursDataStr());
        contentValues.put("extend", entry.getExtend());
        return contentValues;
    }

    @Override
    protected UsageStatsInfo parseCursor(Cursor cursor) {
        // The id column is not read; rows are identified by package and day.
        UsageStatsInfo usageStatsInfo = new UsageStatsInfo();
        usageStatsInfo.setPkgName(cursor.getString(cursor.getColumnIndex(
                "pkg_name")));
        usageStatsInfo.setSevenDayDataArray(cursor.getString(cursor.getColumnIndex(
                "week_data")));
        usageStatsInfo.setTodayHoursDataArray(cursor.getString(cursor.getColumnIndex(
                "today_hours_data")));
        usageStatsInfo.setExtend(cursor.getString(cursor.getColumnIndex(
                "extend")));
        usageStatsInfo.setDayOfYear(cursor.getInt(cursor.getColumnIndex(
                "day_of_year")));
        return usageStatsInfo;
    }

    /**
     * 通过某天查询应用使用时长数据
     *
     * @param dayOfYear 某天（一年中的第几天）
     * @return 查询到的使用时长信息列表
     */
    public List<UsageStatsInfo> queryByDayOfYear(int dayOfYear) {
        synchronized (lock) {
            List<UsageStatsInfo> infos = super.query("day_of_year" + "=?",
                    new String[]{String.valueOf(dayOfYear)});
            if (infos.size() == 0) {
                return new ArrayList<>();
            }
            return infos;
        }
    }

    /**
     * 通过某天和包名查询单个应用使用时长信息
     *
     * @param dayOfYear 某天
     * @param pkgName   某应用的包名
     * @return 一个或零个查询结果，如果查询结果大于一个，会取第一个
     */
    public UsageStatsInfo queryByPkgAndDay(String pkgName, int dayOfYear) {
        // An empty name skips the query, and both it and a miss return a blank UsageStatsInfo
        // rather than null.
        if (TextUtils.isEmpty(pkgName)) {
            return new UsageStatsInfo();
        }
        synchronized (lock) {
            List<UsageStatsInfo> usageStatsInfos = super.query("pkg_name" + "=?"
                    + " and " + "day_of_year" + "=?",
                    new String[]{pkgName, String.valueOf(dayOfYear)});
            if (usageStatsInfos.size() == 0) {
                return new UsageStatsInfo();
            }
            return usageStatsInfos.get(0);
        }
    }

    /**
     * 查询使用时长表中的所有数据，慎用
     *
     * @return 使用时长列表
     */
    public List<UsageStatsInfo> queryAll() {
        synchronized (lock) {
            return super.query(null, null);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private static final class UsageStatsHolder {
        /**
         * Created once, when the first getInstance call loads this holder class.
         */
        private static final UsageStatsDbHelper INSTANCE = new UsageStatsDbHelper();
    }
}
