/*
 * Gives the usage statistics helpers, UsageStatsDbHelper and UsageConfigDbHelper, one shared
 * content provider authority through the getAuthority override of BaseDao.
 */
package com.huawei.parentcontrol.usagestats.database;

import com.huawei.parentcontrol.database.BaseDao;

/**
 * 使用时长数据库操作基类
 *
 * @param <T> 使用时长Model,可以是{@link com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo}类，
 *            也可以是{@link com.huawei.parentcontrol.usagestats.entity.UsageConfig}类
 */
public abstract class UsageStatsBaseDbHelper<T> extends BaseDao<T> {
    @Override
    protected String getAuthority() {
        return "com.huawei.parentcontrol.usagestats";
    }
}
