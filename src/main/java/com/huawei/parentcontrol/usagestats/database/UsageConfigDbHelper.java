/*
 * Keeps the single usage_stats_config row that says whether cached usage statistics are usable and
 * when they were last refreshed. One instance holds the last row it loaded in config.
 * isUsageCacheValid loads that row lazily. updateRefreshState and updateCacheState re-read it,
 * change it and write it back: they insert when the table is empty and otherwise update only the
 * changed columns. UsageStatsDbHelper calls updateRefreshState after it has rewritten the usage
 * table.
 */
package com.huawei.parentcontrol.usagestats.database;

import android.database.Cursor;

import com.huawei.parentcontrol.usagestats.entity.UsageConfig;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 使用时长数据库缓存配置
 */
public class UsageConfigDbHelper extends UsageStatsBaseDbHelper<UsageConfig> {
    private static final String TAG = "UsageConfigDbHelper";

    /**
     * Holds the last row loaded or written here; it is null before the first load and while the
     * table has no row.
     */
    private UsageConfig config = null;

    private UsageConfigDbHelper() {
        super();
    }

    /**
     * 获取单例实例
     *
     * @return 应用时长配置实例
     */
    public static UsageConfigDbHelper getInstance() {
        return UsageConfigHolder.INSTANCE;
    }

    /**
     * Returns today's local midnight and, as a side effect, writes today's day-of-year into
     * config, so config must be non-null and any stored refresh date must be read before this is
     * called.
     */
    private Calendar buildRefreshCalendar() {
        Calendar refreshTime = Calendar.getInstance();
        config.setRefreshDate(refreshTime.get(Calendar.DAY_OF_YEAR));
        refreshTime.set(Calendar.HOUR_OF_DAY, 0);
        refreshTime.set(Calendar.MINUTE, 0);
        refreshTime.set(Calendar.SECOND, 0);
        refreshTime.set(Calendar.MILLISECOND, 0);
        return refreshTime;
    }

    /**
     * 判断使用时长缓存是否有效（刷新时间是否为同一天）
     *
     * @return 使用时长缓存是否有效
     */
    public boolean isUsageCacheValid() {
        if (config == null) {
            config = queryConfig();
        }

        if (config == null) {
            ParentControlLogger.logError(getTag(), "isUsageCacheValid there is no cache, return false");
            return false;
        }

        if (!config.isCacheValid()) {
            return false;
        }

        // Read before buildRefreshCalendar, because that call replaces the in-memory refresh date
        // with today's.
        int cacheDate = config.getRefreshDate();
        long cacheTime = config.getRefreshMills();
        Calendar refreshTime = buildRefreshCalendar();
        int currentDate = refreshTime.get(Calendar.DAY_OF_YEAR);
        // Both checks are needed: day-of-year alone repeats each year, while the midnight
        // timestamp fixes the exact day. Example: a row stamped at today's midnight differs by 0
        // ms and is valid; a time-zone change that moves local midnight by one hour gives
        // 3,600,000 ms and fails.
        long currTime = refreshTime.getTimeInMillis();
        // 相差在1min内才认为是有效的
        return cacheDate == currentDate && ((cacheTime - currTime < 60 * 1000L)
                && (currTime - cacheTime < 60 * 1000L));
    }

    /**
     * Stamps the row with today's midnight and marks it valid; a failed insert or update is only
     * logged, and config stays changed in memory.
     */
    void updateRefreshState() {
        boolean isInsert = false;
        config = queryConfig();
        if (config == null) {
            config = new UsageConfig();
            isInsert = true;
        }

        Calendar refreshTime = buildRefreshCalendar();
        config.setRefreshDate(refreshTime.get(Calendar.DAY_OF_YEAR));
        config.setRefreshMills(refreshTime.getTimeInMillis());
        config.setCacheValid(true);

        if (isInsert) {
            if (!super.insert(config)) {
                ParentControlLogger.logError(getTag(), "insert failed, please check");
            }
        } else {
            List<String> fields = new ArrayList<>(1);
            fields.add("refresh_date");
            fields.add("refresh_date_start_mills");
            fields.add("cache_state");
            if (!super.updateGlobal(config, fields)) {
                ParentControlLogger.logError(getTag(), "update failed, please check");
            }
        }
    }

    @Override
    protected UsageConfig parseCursor(Cursor cursor) {
        UsageConfig usageConfig = new UsageConfig();
        usageConfig.setCacheState(cursor.getInt(cursor.getColumnIndex(
                "cache_state")));
        usageConfig.setRefreshDate(cursor.getInt(cursor.getColumnIndex(
                "refresh_date")));
        usageConfig.setRefreshMills(cursor.getLong(cursor.getColumnIndex(
                "refresh_date_start_mills")));
        usageConfig.setExtend(cursor.getString(cursor.getColumnIndex(
                "extend")));
        return usageConfig;
    }

    /**
     * 查询表中唯一的一条使用时长配置，如果查询到多条，只返回第一条。
     *
     * @return 查到的首条时长配置，或者null（查不到符合条件的时长配置）
     */
    public UsageConfig queryConfig() {
        // Null selection and arguments fetch every row; any rows after the first are ignored.
        List<UsageConfig> configs = super.query(null, null);
        if (configs.size() <= 0) {
            return null;
        }
        return configs.get(0);
    }

    /**
     * 更新数据库缓存状态
     * 设置数据库缓存的是否有效状态
     *
     * @param isCacheValid 是否有效
     */
    public void updateCacheState(boolean isCacheValid) {
        // Changes only cache_state and keeps the refresh timestamps, so passing true makes
        // isUsageCacheValid succeed only if the stored midnight still matches today.
        boolean isNew = false;
        config = queryConfig();
        if (config == null) {
            config = new UsageConfig();
            isNew = true;
        }

        config.setCacheValid(isCacheValid);
        if (isNew) {
            super.insert(config);
        } else {
            List<String> fields = new ArrayList<>(1);
            fields.add("cache_state");
            super.updateGlobal(config, fields);
        }
    }

    @Override
    protected Class getTableClass() {
        return UsageConfig.class;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * The JVM builds INSTANCE once, when getInstance first loads this class.
     */
    private static final class UsageConfigHolder {
        private static final UsageConfigDbHelper INSTANCE = new UsageConfigDbHelper();
    }

}
