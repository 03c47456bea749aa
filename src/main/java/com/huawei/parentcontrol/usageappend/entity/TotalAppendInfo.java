package com.huawei.parentcontrol.usageappend.entity;

import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;

/**
 * database info for total usage detail
 *
 */
@DbTable(TotalAppendInfo.TABLE_NAME)
public class TotalAppendInfo {
    /**
     * the version for total append data
     */
    public static final int LATEST_VERSION = 1;
    /**
     * the first version
     */
    public static final int DATA_VERSION_FIRST = 1;

    /**
     * table name
     */
    public static final String TABLE_NAME = "total_append";

    /**
     * data column
     */
    public static final String COLUMN_DATA = "dataJson";

    /**
     * day of year column
     */
    public static final String COLUMN_DAY_OF_YEAR = "day";

    /**
     * version column
     */
    public static final String COLUMN_VERSION = "version";

    /**
     * which day of year
     */
    @DbColumn(COLUMN_DAY_OF_YEAR)
    private int day;

    /**
     * data's version
     */
    @DbColumn(COLUMN_VERSION)
    private int version;

    /**
     * data record of usage detail
     */
    @DbColumn(COLUMN_DATA)
    private String dataJson = "";

    public String getDataJson() {
        return dataJson;
    }

    public int getDay() {
        return day;
    }

    public int getVersion() {
        return version;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
