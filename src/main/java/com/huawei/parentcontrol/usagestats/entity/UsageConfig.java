/*
 * Holds one row of the usage_stats_config table: a cache state flag, a refresh date kept as an
 * int, the refresh start time in milliseconds and a free-form extend string. The DbTable and
 * DbColumn annotations tie the class and each field to the table and its columns, and name the
 * getter used to read each field. Callers set the state through setCacheValid and read it back
 * through isCacheValid.
 */
package com.huawei.parentcontrol.usagestats.entity;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * Usage stats config
 */
@DbTable(UsageConfig.TABLE_NAME)
public class UsageConfig {
    /**
     * table name
     */
    public static final String TABLE_NAME = "usage_stats_config";

    /**
     * cache state column
     */
    public static final String COLUMN_CACHE_STATE = "cache_state";

    /**
     * refresh date column
     */
    public static final String COLUMN_REFRESH_DATE = "refresh_date";

    /**
     * refresh date mills column
     */
    public static final String COLUMN_REFRESH_START_MILLS = "refresh_date_start_mills";

    /**
     * extend column
     */
    public static final String COLUMN_EXTEND = "extend";
    /**
     * state valid
     */
    private static final int STATE_VALID = 1;
    /**
     * state invalid
     */
    private static final int STATE_INVALID = 0;

    /**
     * state of db data
     */
    @DbColumn(value = COLUMN_CACHE_STATE, getterMethodName = "getCacheState")
    private int cacheState;

    /**
     * refresh date data
     */
    @DbColumn(value = COLUMN_REFRESH_DATE, getterMethodName = "getRefreshDate")
    private int refreshDate;

    /**
     * refresh mills data
     */
    @DbColumn(value = COLUMN_REFRESH_START_MILLS, getterMethodName = "getRefreshMills")
    private long refreshMills;

    /**
     * extend string
     */
    @DbColumn(COLUMN_EXTEND)
    private String extend = "";

    public int getCacheState() {
        return cacheState;
    }

    public String getExtend() {
        return extend;
    }

    public int getRefreshDate() {
        return refreshDate;
    }

    public long getRefreshMills() {
        return refreshMills;
    }

    /**
     * Only the stored value 1 counts as valid; 0 and any other number read as invalid.
     */
    public boolean isCacheValid() {
        return cacheState == STATE_VALID;
    }

    /**
     * Stores the raw value unchecked, so values other than 0 and 1 are kept and later read as
     * invalid.
     */
    public void setCacheState(int state) {
        this.cacheState = state;
    }

    /**
     * Writes 1 for true and 0 for false, the two values isCacheValid tells apart.
     */
    public void setCacheValid(boolean isValid) {
        setCacheState(isValid ? STATE_VALID : STATE_INVALID);
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setRefreshDate(int refreshDate) {
        this.refreshDate = refreshDate;
    }

    public void setRefreshMills(long refreshMills) {
        this.refreshMills = refreshMills;
    }

    @Override
    public String toString() {
        return "UsageConfig{" + "cacheState=" + cacheState + ", refreshDate=" + refreshDate + ", refreshMills=" + refreshMills + ", extend='" + extend + "'}";
    }
}
